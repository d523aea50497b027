/*
 * Carries a TResPath across launches and recreation: newIntent encodes it into the start intent,
 * onCreate decodes it from the intent extras or the saved state, and onSaveInstanceState writes it
 * back under the same key. The window's title feature is removed during creation.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;

public abstract class TActivityBase extends TFragmentActivity implements
		IResPathContainer {

	private static final String CONST_RESPATH = " A_ResPath";
	
	protected TResPath FResPath;

	@Override
	public TResPath getResPath() {
		return FResPath;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses should call
		// setContentView only after this super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题 
		// A null bundle means a fresh launch, so the path comes from the launching intent;
		// otherwise the saved copy is used.
		if (savedInstanceState == null) {
			restoreModelState(getIntent().getExtras());
		} else {
			restoreModelState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
		Log.d("onSaveInstanceState", "BASE onSaveInstanceState");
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
	
	/**
	 * 创建传递参数的Intent
	 * 
	 * @param aContext
	 * @param cls
	 * @param aPath
	 */
	public static Intent newIntent(Context aContext,
			Class<? extends TActionBarActivity> cls, TResPath aPath) {
		Intent mIntent = new Intent(aContext, cls);
		mIntent.putExtra(CONST_RESPATH, TResPath.encodeToString(aPath));

		return mIntent;
	}
}
