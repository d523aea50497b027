/*
 * Shows one mail in a single fragment hosted by this activity, which keeps the shared TUiData
 * model that the fragment reads and fills. A caller builds the launch intent with newIntent, which
 * stores the mail path as a string extra. On first creation, onCreate decodes that path,
 * initialises the model and adds the fragment. On recreation it only rebuilds the model from the
 * saved bundle. The fragment reaches the model through uiData() and changes the title through
 * setActivityTitle.
 */
package com.dorraria.itlp.cycii.ui.one.mail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.mail.view.fragment.IViewMailActivity;
import com.dorraria.itlp.cycii.ui.one.mail.view.fragment.TViewMailFragment;

public class TViewMailActivity extends TFragmentActivity implements
		IViewMailActivity {

	/**
	 * Single model instance shared with the fragment; TUiData resolves without an import because
	 * it is a member type of the implemented IViewMailActivity interface.
	 */
	private TUiData FUiData = new TUiData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_empty_for_fragment);

		setTitle("邮件");

		// The fragment manager re-adds previously attached fragments on recreation, so only the
		// first creation adds the fragment; otherwise a second copy would be stacked in the
		// container.
		if (savedInstanceState == null) {
			displayMailBox();
		} else {
			restoreModelState(savedInstanceState);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		// Only the mail path is written here, so the model is re-read from local storage on
		// restore.
		saveModelState(aOutState);
	}

	// ------------------------------------------------------------------ //
	// IViewMailActivity implement
	// ------------------------------------------------------------------ //

	@Override
	public TUiData uiData() {
		return FUiData;
	}

	// ------------------------------------------------------------------ //
	// IViewMailActivity implement
	// ------------------------------------------------------------------ //

	@Override
	public void setActivityTitle(String aTitle) {
		setTitle(aTitle);
	}
	
	// ------------------------------------------------------------------ //
	// Private
	// ------------------------------------------------------------------ //

	private void displayMailBox() {
		// The "MailPath" extra holds the string produced by TResPath.encodeToString in newIntent,
		// so the two keys must stay identical.
		TResPath mPath = TResPath.decodeFromString(getIntent().getStringExtra("MailPath"));
		// The model is initialised before the fragment is added, so the fragment's first header
		// update already finds the locally stored Mail.
		uiData().init(mPath);

		TViewMailFragment mFragment = TViewMailFragment.newInstance();

		// fragment manager
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.add(R.id.container, mFragment);
		mFt.commit();
		
	}

	private void restoreModelState(Bundle aSavedState) {
		uiData().restoreState(aSavedState);
	}

	private void saveModelState(Bundle aOutState) {
		uiData().saveState(aOutState);
	}

	// ------------------------------------------------------------------ //
	// Public static method
	// ------------------------------------------------------------------ //
	public static Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TViewMailActivity.class);
        // The path travels as an encoded string and is decoded again in displayMailBox.
        mIntent.putExtra("MailPath", TResPath.encodeToString(aPath));
		return mIntent;
	}
}
