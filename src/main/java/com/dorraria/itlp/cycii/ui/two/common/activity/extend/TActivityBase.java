/*
 * Base activity that carries a TResPath from its launch intent through instance-state saves and
 * offers helpers for bar buttons and back navigation. newIntent stores the encoded path as an
 * extra; onCreate reads it from the extras on a fresh start or from saved state on recreation, and
 * saveModelState writes it back. The public TResult flag decides whether finishing from
 * popBackOrFinish reports RESULT_OK to the caller.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity.extend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public abstract class TActivityBase extends TIosActivity implements IResPathContainer {

	/**
	 * Prefix for the Bundle key, giving " A_ResPath", which differs from the key TFragmentBase
	 * uses.
	 */
	private static final String AAA = " A_";

	// ================================================================================
	// 模式信息
	// ================================================================================
	private static final String CONST_RESPATH = AAA + "ResPath";
	private TResPath FResPath;
	/**
	 * Defaults to false; once true, every later finish through popBackOrFinish sets RESULT_OK.
	 */
	public boolean TResult;

	@Override public TResPath getResPath() {
		return FResPath;
	}

	// ================================================================================
	// 状态管理
	// ================================================================================
	@Override protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( savedInstanceState == null ) {
			// Launch extras and saved state share the same key, so one restore method handles
			// both; getExtras() may return null, which restoreModelState ignores.
			restoreModelState( getIntent().getExtras() );
		} else {
			restoreModelState( savedInstanceState );
		}
	}

	@Override protected void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState( aOutState );
		saveModelState( aOutState );
		Log.d( "onSaveInstanceState", "BASE onSaveInstanceState" );
	}

	protected void restoreModelState( Bundle aSavedState ) {
		// FResPath is only overwritten when the key is present, so an absent key keeps the current
		// value.
		if ( aSavedState != null ) {
			// ResPath
			if ( aSavedState.containsKey( CONST_RESPATH ) ) {
				FResPath = TResPath.decodeFromString( aSavedState.getString( CONST_RESPATH ) );
			}
		}
	}

	protected void saveModelState( Bundle aOutState ) {
		if ( aOutState != null ) {
			// ResPath
			if ( FResPath != null ) {
				aOutState.putString( CONST_RESPATH, TResPath.encodeToString( FResPath ) );
			}
		}
	}

	// ================================================================================
	// 启动
	// ================================================================================
	public static Intent newIntent( Context aContext, Class< ? extends TIosActivity > aClz, TResPath aPath ) {
		Intent mIntent = new Intent( aContext, aClz );
		mIntent.putExtra( CONST_RESPATH, TResPath.encodeToString( aPath ) );
		return mIntent;
	}

	// ================================================================================
	// Activity 布局, 导航
	// ================================================================================
	public void setActivityTitle( String aTitle ) {
		setMiddleText( aTitle );
	}

	public void setActivityLeftButton( TIosButton... aButtons ) {
		// With no buttons given, for example a call with no arguments, the default return button
		// is shown instead.
		if ( aButtons == null || aButtons.length == 0 ) {
			setLeftReturnButton();
		} else {
			setLeftButton( aButtons );
		}
	}

	public void setActivityRightButton( TIosButton... aButtons ) {
		setRightButton( aButtons );
	}

	public void setActivityToolButton( TIosButton... aButtons ) {
		setBottomButton( aButtons );
	}

	@Override protected void popBackOrFinish() {
		FragmentManager mFm = this.getSupportFragmentManager();
		int mBackCount = mFm.getBackStackEntryCount();
		// With two pushed fragments the count is 2 and back pops one; only at 0 does the activity
		// finish.
		if ( mBackCount > 0 ) {
			// 返回
			mFm.popBackStack();
		} else {
			// 如果是: 需要 "保存并返回" : 由 子/孙 fragment 设置返回值
			if ( TResult ) {
				Intent intent = new Intent();
				setResult( RESULT_OK, intent );
			}
			finish();
		}
	}

	/**
	 * If the back stack is not empty this only pops, but TResult stays true, so the finish that
	 * eventually follows still reports RESULT_OK.
	 */
	public void saveAndClose() {
		TResult = true;
		popBackOrFinish();
	}

	/**
	 * Skips the back stack and finishes at once with RESULT_OK and an empty result intent.
	 */
	public void saveAndCloseActivity() {
		TResult = true;
		Intent intent = new Intent();
		setResult( RESULT_OK, intent );
		finish();
	}

}
