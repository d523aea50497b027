/*
 * First step of a two-step promote template editor: it fills the name and remark fields from the
 * hosting activity's template and installs a "next" right button. On click, the name is validated,
 * both field values are written back into that shared template, and the activity is asked to show
 * step two.
 */
package com.dorraria.itlp.cycii.ui.two.promote.edit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentBase;
import com.dorraria.itlp.cycii.ui.two.promote.edit.TPromoteTemplateEditActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtilsEx;

public class TPromoteTemplateEditOneFragment extends TFragmentBase {
	
	private EditText etName;
	private EditText etReamrk;
	private TPromoteTemplateEditActivity parentActivity;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = aInflater.inflate(R.layout.two_control_promote_template_edit_one, aContainer, false);
		etName = (EditText) view.findViewById(R.id.two_control_promote_template_edit_etName);
		etReamrk = (EditText) view.findViewById(R.id.two_control_promote_template_edit_etRemark);
		
		// right button
		this.getAttachActivity().setActivityRightButton(new TIosButton("下一步", false, new TIosButton.IOnClickListener() {
			
			@Override
			public void onClick(TIosButton aSender) {
				// The listener reads parentActivity only at click time, so it works even though
				// that field is assigned after the button is installed.
				if(ctrl_checkInput()){
					parentActivity.getPromoteTemplate().Name = etName.getText().toString();
					parentActivity.getPromoteTemplate().Presentation = etReamrk.getText().toString();
					parentActivity.displayStepTwoPromoteTemplate();
				}
			}
		}));
		
		// This cast throws ClassCastException if the fragment is hosted by any other activity.
		parentActivity = (TPromoteTemplateEditActivity) this.getActivity();
		parentActivity.setTitle();

		// display
		etName.setText(this.parentActivity.getPromoteTemplate().Name);
		etReamrk.setText(this.parentActivity.getPromoteTemplate().Presentation);
		
		return view;
	}
	
	private boolean ctrl_checkInput(){
		boolean result = true;
		
		// Only the name is required. An empty remark passes, while an empty name shows a toast and
		// keeps the user on this step.
		if(TBizUtils.isEmptyString(etName.getText().toString())){
			result = false;
			TUiUtilsEx.toastMessage(this.getActivity(), "推广模板名称不能为空");
		}
		
		return result;
	}
}
