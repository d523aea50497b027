/*
 * Gives each step of the account flow its shared plumbing: a typed link to the hosting
 * IAddAccountActivity, the shared model through uiData(), and its own current and previous step
 * numbers. newInstance sets those numbers on a fresh fragment. The fragment's saved state carries
 * them across recreation, where onCreate reads them back. Subclasses override initModelData and
 * nextStep, and the listener from nextStepClickListener forwards clicks to nextStep.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;

import java.util.Locale;

public class TStepBaseFragment extends TScrollLinearLayoutFragment {

	
	@Override
	public void onAttach( Activity aActivity ) {
		// Attaching to any other activity fails at once and names the fragment class, so
		// activity() can be used through the interface.
		if( !(aActivity instanceof IAddAccountActivity) ) {
			throw new IllegalStateException(
				getClass().getSimpleName() + " must implement IAddAccountActivity.");
		}

		FActivity = ((IAddAccountActivity) aActivity);

		super.onAttach(aActivity);
	}
	
	@Override
	public void onCreate( Bundle aSavedInstanceState ) {
		super.onCreate(aSavedInstanceState);

		// newInstance sets the step fields directly and adds no arguments, so a fresh step takes
		// the last branch; arguments, if present, must carry both step keys.
		if( aSavedInstanceState != null ) {

			// restore last state 
			restoreModelState(aSavedInstanceState);
		}
		else if( getArguments() != null ) {

			// update internal data 
			restoreModelState(getArguments());
			initModelData();
		}
		else {

			// init internal data 
			initModelData();
		}
	}

	@Override
	public void onDetach() {
		// Once detached, activity() returns null and uiData() throws, so late callbacks have to
		// check getActivity() first.
		FActivity = null;

		super.onDetach();
	}


	@Override
	public void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState(aOutState);

		// save current state 
		saveModelState(aOutState);
	}
	
	
	protected IAddAccountActivity activity() {
		return FActivity;
	}
	
	protected IAddAccountActivity.TUiData uiData() {
		return FActivity.uiData();
	}
	
	protected int currStep() {
		return FCurrStep;
	}
	
	protected int prevStep() {
		return FPrevStep;
	}
	
	protected void checkStep( int aCurrStep, int aPrevStep ) {
		if( FCurrStep != aCurrStep && FPrevStep != aPrevStep ) {
			throw new RuntimeException("内部错误");
		}
	}
	
	protected void checkStep( int aCurrStep, int aPrevStep1, int aPrevStep2 ) {
		if( FCurrStep != aCurrStep && (FPrevStep != aPrevStep1 && FPrevStep != aPrevStep2) ) {
			throw new RuntimeException("内部错误");
		}
	}
	
	protected View.OnClickListener nextStepClickListener() {
		return FNextStepClickListener;
	}
	
	protected void alertFailMessage( String aMessage ) {
		AlertDialog mDialog = new AlertDialog.Builder(getActivity()).
								setTitle("失败").
								setMessage(aMessage).
								setPositiveButton("确定", null).create();
		mDialog.show();
	}
	
	/**
	 * The message is a format pattern: alertFailMessage("error (%s)", "timeout") shows "error
	 * (timeout)".
	 */
	protected void alertFailMessage( String aMessage, Object... aParams ) {
		alertFailMessage(String.format(Locale.getDefault(), aMessage, aParams));
	}

	
	protected void initModelData() {
	}

	protected void restoreModelState( Bundle aSavedState ) {

		// A bundle lacking either step key stops with an internal error rather than leaving both
		// steps at 0.
		if( !aSavedState.containsKey("CurrStep") ) {
			throw new RuntimeException("内部错误");
		}
		if( !aSavedState.containsKey("PrevStep") ) {
			throw new RuntimeException("内部错误");
		}
		
		FCurrStep = aSavedState.getInt("CurrStep");
		FPrevStep = aSavedState.getInt("PrevStep");
	}

	protected void saveModelState( Bundle aOutState ) {
		// Saving the step numbers lets a fragment that the framework recreates without newInstance
		// get them back.
		aOutState.putInt("CurrStep", FCurrStep);
		aOutState.putInt("PrevStep", FPrevStep);
	}
	
	protected void nextStep() {
	}
	
	
	// factory to create fragment instance. 
	public static TStepBaseFragment newInstance( Class<? extends TStepBaseFragment> aClass, 
												int aPrevStep, int aCurrStep ) {
		try {
			// The class needs a public no-argument constructor; any reflection failure is rethrown
			// unchecked.
			TStepBaseFragment mFragment = (TStepBaseFragment) aClass.newInstance();
			
			mFragment.FCurrStep = aCurrStep;
			mFragment.FPrevStep = aPrevStep;
			
			return mFragment;
		} 
		catch( Exception aErr ) {
			throw new RuntimeException(aErr);
		}
	}
	
	
	/////////// PRIVATE ////////////	
	
	private IAddAccountActivity FActivity;
	
	private int FCurrStep;
	
	private int FPrevStep;
	
	private View.OnClickListener FNextStepClickListener = new View.OnClickListener() {
		@Override
		public void onClick( View aV ) {
			nextStep();
		}
	};
	
	

}
