/*
 * Hosts the list of promotion templates for one account. The account path arrives as an Intent
 * extra and is handed to TPromoteTemplateListFragment.newInstance, which resolves the template
 * folder from it. When a row is tapped, the fragment calls displayViewPromoteTemplate, and this
 * activity starts TViewPromoteTemplateActivity for that template's path.
 */
package com.dorraria.itlp.cycii.ui.one.promote.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.promote.list.fragment.IPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.one.promote.list.fragment.TPromoteTemplateListFragment;
import com.dorraria.itlp.cycii.ui.one.promote.view.TViewPromoteTemplateActivity;

public class TPromoteTemplateListActivity extends TFragmentActivity implements IPromoteTemplateListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_for_fragment);

		// Init title
		setTitle("推广");
		// Init fragment
		if (savedInstanceState == null) {
			// The list fragment is added only on a fresh start. After recreation the
			// FragmentManager restores it together with its arguments and saved state.
			displaypPromoteTemplateList();
		}
		else {
			restoreModelState(savedInstanceState);
		}//if
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	private void restoreModelState(Bundle aSavedState) {

	}

	private void saveModelState(Bundle aOutState) {

	}

	/**
	 * @see com.dorraria.itlp.cycii.ui.one.promote.list.fragment.IPromoteTemplateListActivity#setActivityTitle(java.lang.String)
	 */
	@Override
	public void setActivityTitle(String aTitle) {
		setTitle(aTitle);
	}

	@Override
	public void displayViewPromoteTemplate(TResPath aPath) {
		// The path is the one the fragment resolved from the tapped row.
		Intent mIntent = TViewPromoteTemplateActivity.newIntent(this, aPath);
		startActivity(mIntent);
	}

	private void displaypPromoteTemplateList() {
		// Decodes the "AccountPath" extra written by newIntent; the fragment maps it to the
		// account's template folder.
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("AccountPath"));
		TPromoteTemplateListFragment mFragment = TPromoteTemplateListFragment.newInstance(mPath);

		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.add(R.id.container, mFragment);
		mFt.commit();
	}

	//~ Intent builders ------------------------

	public static Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TPromoteTemplateListActivity.class);
		// Same key that displaypPromoteTemplateList reads back.
		mIntent.putExtra("AccountPath", TResPath.encodeToString(aPath));
		return mIntent;
	}

}
