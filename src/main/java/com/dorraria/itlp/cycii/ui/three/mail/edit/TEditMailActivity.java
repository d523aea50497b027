/*
 * Hosts the mail editing screen. newIntent packs a resource path and an action code into an
 * Intent, and displayFirstFragment unpacks them into the shared TUiData before adding a
 * TEditMailFragment. The fragment reaches this activity through IEditMailActivity and installs its
 * send handler with setActivitySendButton, which puts the send button created in onInitField into
 * the right-hand slot.
 */
package com.dorraria.itlp.cycii.ui.three.mail.edit;

import android.content.Context;
import android.content.Intent;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TModifyActivity;
import com.dorraria.itlp.cycii.ui.three.mail.edit.fragment.IEditMailActivity;
import com.dorraria.itlp.cycii.ui.three.mail.edit.fragment.TEditMailFragment;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public class TEditMailActivity extends TModifyActivity<IEditMailActivity.TUiData>
		implements IEditMailActivity {
	
	private TIosButton FCtlSendButton;	//!< 发送按钮
	
	@Override
	protected void onInitField() {
		super.onInitField();
		setUiData(new TUiData());
		FCtlSendButton = new TIosButton(getString(R.string.three_send), false, null);
	}

	@Override
	protected void displayFirstFragment() {
		Intent mIntent = getIntent();
		// The extra keys must match those written in newIntent.
		TResPath mPath = TResPath.decodeFromString(mIntent.getStringExtra("Path"));
		// An Intent without Action yields 0, which initOne treats as a new mail with no original
		// message, saved to the account path.
		int mAction = mIntent.getIntExtra("Action", 0);
		// initOne runs on the TUiData installed in onInitField, so that method must have run
		// first.
		uiData().initOne(mPath, mAction);
		
		TEditMailFragment mFragment = TEditMailFragment.newInstance();
		addFragment(mFragment);
	}
	
	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//################################################################################################

	@Override
	public void setActivitySendButton(TIosButton.IOnClickListener aListener) {
		// Assigning the field replaces any listener set by an earlier call on the same button.
		FCtlSendButton.OnClickListener = aListener;
		setRightButton(FCtlSendButton);
	}
	
	//################################################################################################
	
	/**
	 * 创建intent
	 */
	public static Intent newIntent(Context aContext , TResPath aPath , int aAction){
		Intent mIntent = new Intent(aContext, TEditMailActivity.class);
		mIntent.putExtra("Path", TResPath.encodeToString(aPath));
		mIntent.putExtra("Action", aAction);
		return mIntent;
	}

	

	
}
