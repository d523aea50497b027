/*
 * Base activity for editing screens. It sets an empty container layout, shows the first fragment
 * on a fresh start and owns one TModifyUiData object that its fragments read through uiData().
 * That object is saved into and restored from the activity bundle, so subclasses must call
 * setUiData before onCreate reaches restoreModelState or onSaveInstanceState calls saveModelState.
 * Fragments drive the title, the edit and save buttons, soft input and back navigation through the
 * modify-activity interface.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.os.Bundle;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TModifyActivity<TUiData extends TModifyUiData>
extends TIosActivity
implements IModifyActivity<TUiData>
{
	private TIosButton FCtlEditButton;
	private TIosButton FCtlSaveButton;
	
	/**
	 * Shared edit model; stays null until setUiData is called.
	 */
	private TUiData FUiData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_empty_for_fragment);
		
		if (null == savedInstanceState) {
			displayFirstFragment();
		} else {
			restoreModelState(savedInstanceState);
		}
	}
	
	@Override
	protected void onInitField() {
		super.onInitField();
		
		FCtlEditButton = new TIosButton(getString(R.string.three_edit), false, null);
		FCtlSaveButton = new TIosButton(getString(R.string.three_save), false, null);
	}
	
	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();
		// Clears the listeners so a reused button cannot call a handler left by an earlier
		// fragment.
		FCtlEditButton.OnClickListener = null;
		FCtlSaveButton.OnClickListener = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		
		saveModelState(aOutState);
	}
	
	@Override
	public TUiData uiData() {
		return FUiData;
	}
	
	@Override
	public void setActivityTitle(String aTitle) {
		setMiddleText(aTitle);
	}
	@Override
	public void setActivityButtonsDefault() {
		setTopBottomDefault();
	}
	/**
	 * Save and edit both use the right slot, so whichever is set last is the one shown.
	 */
	@Override
	public void setActivitySaveButton(TIosButton.IOnClickListener aListener) {
		FCtlSaveButton.OnClickListener = aListener;
		setRightButton(FCtlSaveButton);
	}
	@Override
	public void setActivityEditButton(TIosButton.IOnClickListener aListener) {
		FCtlEditButton.OnClickListener = aListener;
		setRightButton(FCtlEditButton);
	}
	@Override
	public void activityPopupMenu(Object aAnchor, TIosButton... aButtons) {
		popupMenu(aAnchor, aButtons);
	}
	@Override
	public void activityHideSoftInput() {
		hideSoftInput();
	}
	@Override
	public void activitypopBackOrFinish() {
		popBackOrFinish();
	}
	
	private void restoreModelState(Bundle aSavedState) {
		// Requires setUiData to have run; the saved state is read back into the existing model
		// rather than into a new one.
		uiData().restoreState(aSavedState);
	}
	
	private void saveModelState(Bundle aOutState) {
		uiData().saveState(aOutState);
	} 
	
	protected void setUiData(TUiData aUiData) {
		FUiData = aUiData;
	}
	
	protected abstract void displayFirstFragment();
	
	@Override
	public void finishActivity() {
		finish();
	}
	
	protected final void toastMessage(String aMessage) {
		TUiUtils.toastMessage(this, aMessage);
	}
	protected final void toastMessage(String aMessage, Object ...aAgv) {
		TUiUtils.toastMessage(this, aMessage, aAgv);
	}
	
	protected final void alertFailMessage(String aMessage) {
		TUiUtils.alertFailMessage(this, aMessage);
	}
	protected final void alertFailMessage(String aMessage, Object ...aAgv) {
		TUiUtils.alertFailMessage(this, aMessage, aAgv);
	}

}
