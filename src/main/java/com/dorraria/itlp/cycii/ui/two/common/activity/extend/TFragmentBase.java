/*
 * Base fragment that carries a TResPath, given through arguments made by newBundle and kept across
 * recreation in saved state. onCreate reads the path from the arguments on a fresh start and from
 * saved state afterwards; saveModelState writes it back. Activity results with RESULT_OK, such as
 * those set by TActivityBase, are passed to onActivityResultRefresh for subclasses to reload.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity.extend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorraria.itlp.cycii.business.type.TResPath;

public class TFragmentBase extends Fragment implements IResPathContainer {

	/**
	 * Prefix for the Bundle key, giving " F_ResPath", distinct from the activity's key.
	 */
	private static final String F_ = " F_";

	// ================================================================================
	// 模式信息
	// ================================================================================
	private static final String CONST_RESPATH = F_ + "ResPath";
	private TResPath FResPath;

	/**
	 * Throws a ClassCastException if the host is not a TActivityBase, and returns null while the
	 * fragment is not attached.
	 */
	public TActivityBase getAttachActivity() {
		return (TActivityBase) getActivity();
	}

	@Override public TResPath getResPath() {
		return FResPath;
	}

	// ================================================================================
	// 状态管理
	// ================================================================================
	@Override public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( savedInstanceState == null ) {
			// Arguments and saved state use the same key, so one restore method covers both;
			// getArguments() is null when none were set, which restoreModelState ignores.
			restoreModelState( getArguments() );
		} else {
			restoreModelState( savedInstanceState );
		}
	}

	@Override public void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState( aOutState );
		saveModelState( aOutState );
	}

	protected void restoreModelState( Bundle aSavedState ) {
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
	public static Bundle newBundle( TResPath mPath ) {
		Bundle mArgs = new Bundle();
		mArgs.putString( CONST_RESPATH, TResPath.encodeToString( mPath ) );
		return mArgs;
	}

	@Override public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Cancelled or other result codes are dropped here and never reach the refresh hook.
		if ( resultCode == Activity.RESULT_OK ) { // 判断是否可以返回数据
			onActivityResultRefresh( requestCode, data );
		}
	}
	/**
	 * Empty hook; override to refresh after an activity started for a result returns RESULT_OK.
	 */
	public void onActivityResultRefresh( int requestCode, Intent data ) {
	}

}
