/*
 * Shows one promote template, picked by a TResPath that arrives in the launching Intent as an
 * encoded string under the "PromoteTemplatePath" key. newIntent builds that Intent. On a fresh
 * start onCreate decodes the path, loads the template into the shared TUiData and adds the
 * fragment. After the activity is recreated it rebuilds TUiData from the saved Bundle instead. The
 * fragment reads the template from TUiData and sets the title through the
 * IViewPromoteTemplateActivity methods this class implements.
 */
package com.dorraria.itlp.cycii.ui.one.promote.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.promote.view.fragment.IViewPromoteTemplateActivity;
import com.dorraria.itlp.cycii.ui.one.promote.view.fragment.TViewPromoteTemplateFragment;

public class TViewPromoteTemplateActivity extends TFragmentActivity implements IViewPromoteTemplateActivity
{
	/************************************************************************/
	/* 变量与常量                                                           */
	/************************************************************************/
	private TUiData		FUiData				 = new TUiData();

	/************************************************************************/
	/* IViewPromoteTemplateActivity                                            */
	/************************************************************************/
	@Override
	public TUiData uiData()
	{
		return FUiData;
	}

	@Override
	public void setActivityTitle(String aTitle)
	{
		setTitle(aTitle);
	}

	/************************************************************************/
	/* 构造，初始化，销毁                                                   */
	/************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_for_fragment);
		// This initial title is later replaced by the fragment with the template name, which is
		// null when no template was loaded.
		setTitle("模板列表");

		// Only a fresh start adds the fragment, because on recreation the fragment manager puts
		// the saved fragment back itself and adding here would stack a second copy. TUiData is not
		// kept across recreation, so it is rebuilt from the Bundle.
		if (savedInstanceState == null)
			displayProduct();
		else
			restoreModelState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState)
	{
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}
	
	/************************************************************************/
	/* 内部函数                                                             */
	/************************************************************************/
	private void displayProduct()
	{
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("PromoteTemplatePath"));
		// Runs before the fragment is added so the template is already loaded when the fragment
		// first reads uiData().
		uiData().init(mPath);
		
		TViewPromoteTemplateFragment mFragment = TViewPromoteTemplateFragment.newInstance();
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.add(R.id.container, mFragment);
		mFt.commit();
	}

	private void restoreModelState(Bundle aSavedState)
	{
		uiData().restoreState(aSavedState);
	}

	private void saveModelState(Bundle aOutState)
	{
		uiData().saveState(aOutState);
	}
	
	/************************************************************************/
	/* 构造定制的Intent                                                     */
	/************************************************************************/
	public static Intent newIntent(Context aContext, TResPath aPath)
	{

		Intent				mIntent = new Intent(aContext,
				TViewPromoteTemplateActivity.class);
		// The key must match the one read in displayProduct.
		mIntent.putExtra("PromoteTemplatePath", TResPath.encodeToString(aPath));
		return mIntent;
	}
}
