/*
 * Base activity for list screens. It hosts fragments that drive its title bar through the
 * list-activity interface: a title setter, a left cancel button and a right edit button, each with
 * a click listener the fragment supplies. The first fragment is shown only on a fresh start. On
 * recreation subclasses get their bundle back through restoreModelState, and saveModelState writes
 * it on every save.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.os.Bundle;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TListActivity extends TIosActivity implements IListActivity {

	/**
	 * Built once in onInitField and reused; only their listeners change between fragments.
	 */
	private TIosButton FCtlEditButton;
	private TIosButton FCtlCancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null bundle means a fresh start, so the first fragment is shown; otherwise only the
		// subclass model state is read back.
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
		FCtlCancelButton = new TIosButton(getString(R.string.three_cancel), true, null);
	}
	
	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();
		// Dropping the listeners left by an earlier fragment keeps a reused button from calling a
		// stale handler.
		FCtlEditButton.OnClickListener = null;
		FCtlCancelButton.OnClickListener = null;
	}
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		
		saveModelState(aOutState);
	}
	
	@Override
	public void setActivityTitle(String aTitle) {
		setMiddleText(aTitle);
	}
	@Override
	public void setActivityButtonsDefault() {
		setTopBottomDefault();
	}
	@Override
	public void setActivityCancelButton(TIosButton.IOnClickListener aListener) {
		FCtlCancelButton.OnClickListener = aListener;
		setLeftButton(FCtlCancelButton);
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
	
	protected void restoreModelState(Bundle aSavedState) {
	}
	
	protected void saveModelState(Bundle aOutState) {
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
