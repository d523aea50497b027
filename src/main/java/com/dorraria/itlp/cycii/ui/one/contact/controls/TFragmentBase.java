/*
 * Restores a TResPath from the fragment arguments on first creation, or from saved state
 * afterwards, and saves it back when state is saved. Keeps a typed reference to the host activity
 * when that activity is a TActivityBase.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public class TFragmentBase extends Fragment implements IResPathContainer{
	
	/**
	 * Stays null when the host activity is not a TActivityBase.
	 */
	private TActivityBase AttachActivity;

	public TActivityBase getAttachActivity()
	{
		return AttachActivity;
	}
	
	/**
	 * Fragment arguments and saved state must use this key for the path to be picked up.
	 */
	private static final String CONST_RESPATH = " F_ResPath";
	
	private TResPath FResPath;

	@Override
	public TResPath getResPath() {
		return FResPath;
	}
	
	@Override
	public void onAttach(Activity aActivity) {
		if (aActivity instanceof TActivityBase)
			AttachActivity=(TActivityBase)aActivity;
		super.onAttach(aActivity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null when no arguments were set, which restoreModelState tolerates.
		if (savedInstanceState == null) {
			restoreModelState(getArguments());
		} else {
			restoreModelState(savedInstanceState);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}
	
	private void restoreModelState(Bundle aSavedState) {
		if (aSavedState != null) {
			if (aSavedState.containsKey(CONST_RESPATH)) {
				FResPath = TResPath.decodeFromString(aSavedState.getString(CONST_RESPATH));
			}
		}
	}

	private void saveModelState(Bundle aOutState) {
		if (aOutState != null) {
			if (FResPath != null) {
				aOutState.putString(CONST_RESPATH, TResPath.encodeToString(FResPath));
			}
		}
	}
}
