/*
 * Base fragment for editing screens. It binds to a modify activity while attached and reaches the
 * activity-owned edit model through uiData(). Its own state hooks run in onCreate: from the saved
 * bundle when one exists, otherwise through noneModelState. Creation arguments are not read.
 */
package com.dorraria.itlp.cycii.ui.three.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TModifyFragment<IActivity extends IModifyActivity<TUiData>, TUiData extends TModifyUiData>
extends TScrollLinearLayoutFragment
{
	/**
	 * Null outside the span from onAttach to onDetach, so activity() and uiData() work only while
	 * attached.
	 */
	private IActivity FActivity;
	
	@Override
	public void onAttach(Activity aActivity) {
		
		// The host must implement IModifyActivity; the message starts with this class's simple
		// name.
		if (!(aActivity instanceof IModifyActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() + I18n.i18n(" 必须继承自 IModifyActivity 的子孙."));
		}
		
		FActivity = (IActivity)aActivity;
		super.onAttach(aActivity);
	}
	
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		onInitField();
		
		if (null != aSavedInstanceState) {
			restoreModelState(aSavedInstanceState);
		} else {
			noneModelState();
		}
	}

	@Override
	public void onDetach() {
		FActivity = null;
		super.onDetach();
	}
	
	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		
		saveModelState(aOutState);
	}
	
	protected final IActivity activity() {
		return FActivity;
	}
	
	protected final TUiData uiData() {
		// Returns the model the activity saves and restores; the fragment only reads and changes
		// it and keeps no copy.
		return FActivity.uiData();
	}
	
	protected final void toastMessage(String aMessage) {
		TUiUtils.toastMessage(this.getActivity(), aMessage);
	}
	protected final void toastMessage(String aMessage, Object ...aAgv) {
		TUiUtils.toastMessage(this.getActivity(), aMessage, aAgv);
	}
	
	protected final void alertFailMessage(String aMessage) {
		TUiUtils.alertFailMessage(getActivity(), aMessage);
	}
	protected final void alertFailMessage(String aMessage, Object ...aAgv) {
		TUiUtils.alertFailMessage(getActivity(), aMessage, aAgv);
	}
	
	protected void onInitField() {
	}
	
	protected void noneModelState() { 
	}
	protected void restoreModelState(Bundle aSavedState) { 
	}
	
	protected void saveModelState(Bundle aOutState) { 
	}
}
