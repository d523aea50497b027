/*
 * Hosts the two-step editor for a promote template; fragments read the template through
 * getPromoteTemplate. On a fresh start, an existing template is loaded in the background when the
 * resource path points at one; otherwise an empty template is created. Only then is the first step
 * fragment added, and displayStepTwoPromoteTemplate later pushes the second step. On recreation
 * the template comes back from saved state as a Serializable instead of being reloaded.
 */
package com.dorraria.itlp.cycii.ui.two.promote.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.promote.TPromoteTemplate;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.promote.edit.fragment.TPromoteTemplateEditOneFragment;
import com.dorraria.itlp.cycii.ui.two.promote.edit.fragment.TPromoteTemplateEditTwoFragment;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

public class TPromoteTemplateEditActivity extends TFragmentActivityBase {

	private TPromoteTemplate FPromoteTemplate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle();		
		
		// On recreation the fragments and the template are restored, so loading again or adding
		// the first fragment would duplicate them.
		if (savedInstanceState != null)
			return;
		if (TResPathUtils.isPromoteTemplatePath(getResPath()))
			loadPromoteTemplate();
		else {
			FPromoteTemplate = new TPromoteTemplate();
			displayFirstFragment();
		}
			
	}
	
	private void loadPromoteTemplate() {
		
		TUiUtilsEx.progressHudInBackground(
				this, 
				"正在加载推广模板信息", 
				new TUiUtilsEx.IProgressEx<TPromoteTemplate>() {
					
					
					@Override
					public TPromoteTemplate executing(TError FError) {
						return TPromoteManager.instance().getPromoteTemplate(getResPath(), FError);
					}
					
					@Override
					public void completion(TPromoteTemplate result, TError error) {
						// A null result means the load failed. The error is shown in a toast and
						// the screen closes, because the editor cannot run without a template.
						if (result != null) {
							FPromoteTemplate = result;
							displayFirstFragment();
						} else {
							TUiUtilsEx.toastMessage(TPromoteTemplateEditActivity.this, "加载推广模板信息失败：", error);
							finish();
						}
					}
				});
	}	
	
	@Override
	protected void restoreModelState(Bundle aSavedState)
	{
		super.restoreModelState(aSavedState);
		if (aSavedState != null && aSavedState.containsKey("FPromoteTemplate"))
		{
			FPromoteTemplate = (TPromoteTemplate) aSavedState.getSerializable("FPromoteTemplate");
		}
	}
	
	@Override
	protected void saveModelState(Bundle aOutState)
	{
		super.saveModelState(aOutState);
		// A null template, for example while the load is still running, is not saved.
		// restoreModelState's containsKey check then leaves the field null.
		if (aOutState != null && FPromoteTemplate != null)
		{
			aOutState.putSerializable("FPromoteTemplate", FPromoteTemplate);
		}
	}		

	public void setTitle() {
		if (TResPathUtils.isPromoteTemplatePath(getResPath()))
			this.setActivityTitle("编辑推广模板");
		else
			this.setActivityTitle("新建推广模板");
	}
	

	protected void displayFirstFragment() {		
		TPromoteTemplateEditOneFragment fragment = new TPromoteTemplateEditOneFragment();
		fragment.setArguments(TPromoteTemplateEditOneFragment.newBundle(getResPath()));
		addFragment(fragment);
	}
	
	public void displayStepTwoPromoteTemplate() {

		TPromoteTemplateEditTwoFragment fragment = new TPromoteTemplateEditTwoFragment();
		fragment.setArguments(TPromoteTemplateEditTwoFragment.newBundle(getResPath()));
		
		pushFragment(fragment, null);
	}
	
	public TPromoteTemplate getPromoteTemplate() {
		return FPromoteTemplate;
	}


	public static Intent newIntent(Context aContext, TResPath aPath)
	{
		
		// The intent is built through the base class's helper from the account's root folder path,
		// not from aPath itself.
		return newIntent(aContext, TPromoteTemplateEditActivity.class, TPromoteManager.instance().getRootFolderPathByAccountPath(aPath));
	}
	
	
}
