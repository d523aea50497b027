/*
 * Opens a screen that shows one information item. newIntent stores a resource path in the
 * launching intent as an encoded string. On start the activity decodes that string, initialises
 * its shared TUiData with the path and adds a TViewInformationFragment that renders the item.
 */
package com.dorraria.itlp.cycii.ui.three.information.view;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.three.information.view.fragment.IViewInformationActivity;
import com.dorraria.itlp.cycii.ui.three.information.view.fragment.TViewInformationFragment;

public class TViewInformationActivity extends TModifyActivity<IViewInformationActivity.TUiData> implements IViewInformationActivity {

	@Override
	protected void onInitField() {
		super.onInitField();
		// displayFirstFragment calls init on this same object, and the fragment reads it, so the
		// object has to exist by then.
		setUiData(new IViewInformationActivity.TUiData());
	}


	@Override
	protected void displayFirstFragment() {
		// ui data
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("Path"));
		uiData().init(mPath);
		TViewInformationFragment mFragment = TViewInformationFragment.newInstance();
		addFragment(mFragment);
	}


	public static Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TViewInformationActivity.class);
		mIntent.putExtra("Path", TResPath.encodeToString(aPath));
		return mIntent;
	}


}
