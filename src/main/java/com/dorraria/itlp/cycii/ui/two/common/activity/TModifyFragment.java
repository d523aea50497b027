/*
 * Base for fragments that live inside an IModifyActivity and share its UI data object. The host is
 * captured in onAttach and released in onDetach, so activity() and uiData() only work between
 * those two calls. onCreate runs onInitField, then either restoreModelState with the saved Bundle
 * or noneModelState on a fresh start; saveModelState writes state back. All three are empty hooks
 * for subclasses.
 */
package com.dorraria.itlp.cycii.ui.two.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public abstract class TModifyFragment< IActivity extends IModifyActivity< TUiData >, TUiData extends TModifyUiData > extends TScrollLinearLayoutFragment {

	// ================================================================================
	// API Activity
	// ================================================================================
	private IActivity FActivity;

	@SuppressWarnings( "unchecked" ) //
	@Override public void onAttach( Activity aActivity ) {
		// Generic arguments are erased at run time, so only the raw interface can be checked; the
		// cast to IActivity is unchecked, hence the suppression.
		if ( aActivity instanceof IModifyActivity< ? > ) {
			FActivity = (IActivity) aActivity;
		} else {
			// Failing here, before super.onAttach, stops a fragment from running in a host that
			// lacks the interface.
			throw new IllegalStateException( this.getClass().getSimpleName() + " 必须继承自 IModifyActivity 的子孙." );
		}
		super.onAttach( aActivity );
	}

	protected final IActivity activity() {
		return FActivity;
	}


	// ================================================================================
	// update overrides from Fragment
	// ================================================================================

	@Override public void onCreate( Bundle aSavedInstanceState ) {
		super.onCreate( aSavedInstanceState );
		// Fields are initialised before either state hook runs, so the hooks can use them.
		onInitField();
		if ( aSavedInstanceState != null ) {
			restoreModelState( aSavedInstanceState );
		} else {
			noneModelState();
		}
	}
	protected void onInitField() {}

	@Override public void onDetach() {
		// Dropping the reference keeps a detached fragment from holding its old activity; uiData()
		// after this throws a NullPointerException.
		FActivity = null;
		super.onDetach();
	}

	@Override public void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState( aOutState );
		saveModelState( aOutState );
	}

	// ================================================================================
	// 数据模型
	// ================================================================================

	protected final TUiData uiData() {
		// Reads through the host on each call, so every fragment of one activity sees the same
		// data object.
		return FActivity.uiData();
	}

	// ================================================================================
	// 实现
	// ================================================================================

	protected void noneModelState() {}
	protected void restoreModelState( Bundle aSavedInstanceState ) {}
	protected void saveModelState( Bundle aOutState ) {}


	// ================================================================================
	// 消息提示
	// ================================================================================
	protected final void toastMessage( String aMessage ) {
		// Uses getActivity() rather than the stored host, as the helpers need the activity as a
		// context.
		TUiUtils.toastMessage( getActivity(), aMessage );
	}

	protected final void toastMessage( String aMessage, Object... aAgv ) {
		TUiUtils.toastMessage( getActivity(), aMessage, aAgv );
	}

	protected final void alertFailMessage( String aMessage ) {
		TUiUtils.alertFailMessage( getActivity(), aMessage );
	}

	protected final void alertFailMessage( String aMessage, Object... aAgv ) {
		TUiUtils.alertFailMessage( getActivity(), aMessage, aAgv );
	}
}
