/*
 * Runs the add-or-edit mail account flow as step fragments in one container, and owns the TUiData
 * model that every step reads and writes through IAddAccountActivity. A fresh start resets the
 * model, enters edit mode when the intent carries an account path, and adds step one. A recreation
 * restores the model from the saved bundle instead. Steps two and three replace the container on
 * the back stack, so exitStep returns to the step that opened them.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment.IAddAccountActivity;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment.TStepBaseFragment;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment.TStepOneFragment;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment.TStepThreeFragment;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment.TStepTwoFragment;

public class TAddAccountActivity extends TIosActivity implements IAddAccountActivity {

	
	protected void onInitField() {
		super.onInitField();
		FDeleteButton = new TIosButton("删除", false, null);
	}


	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_empty_for_fragment);

		// On recreation the fragment manager brings the step fragments back itself, so only the
		// model is reloaded here; adding step one again would put a second fragment in the
		// container.
		if( savedInstanceState == null ) {
			displayStepOne();
		}
		else {
			// restore instance data. 
			restoreModelState(savedInstanceState);
		}

		// The title is chosen after either branch because Modify is only known once displayStepOne
		// or the restore has filled the model.
		if( uiData().Modify ) {
			setMiddleText("编辑邮箱");
		}
		else {
			setMiddleText("添加邮箱");
		}
	}

	protected void onSaveInstanceState( Bundle aOutState ) {
		super.onSaveInstanceState(aOutState);

		// save instance data. 
		saveModelState(aOutState);
	}

	
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();
		// Resetting the bars also drops the delete callback that step one installed.
		FDeleteButton.OnClickListener = null;
	}
	
	
	public IAddAccountActivity.TUiData uiData() {
		return FUiData;
	}
	
	/**
	 * newInstance takes the previous step before the current one: step one calls enterStepTwo(1),
	 * giving a fragment with previous step 1 and current step 2.
	 */
	public void enterStepTwo( int aCurrStep ) {
		// create fragment. 
		TStepBaseFragment mFragment = TStepBaseFragment.newInstance(TStepTwoFragment.class, aCurrStep, 2);

		// create fragment transaction. 
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

		// replace the fragment container 
		mFt.replace(R.id.container, mFragment);

		mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The back stack entry lets exitStep or the back key pop this step and show the one below
		// it.
		mFt.addToBackStack("StepTwo");

		mFt.commit();
	}
	
	public void enterStepThree( int aCurrStep ) {
		// create fragment. 
		TStepBaseFragment mFragment = TStepBaseFragment.newInstance(TStepThreeFragment.class, aCurrStep, 3);

		// create fragment transaction. 
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

		// replace the fragment container 
		mFt.replace(R.id.container, mFragment);

		mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFt.addToBackStack("StepThree");

		mFt.commit();
	}
	
	public void enterStepFour( int aCurrStep ) {
	}
	
	public void enterStepFive( int aCurrStep ) {
	}
	
	public void exitStep() {
		// Step two opened from step three sits on the back stack above it: popping returns there.
		getSupportFragmentManager().popBackStack();
	}

	public void finishActivity() {
		finish();
	}
	
	public void activitySetStepOneButton( TIosButton.IOnClickListener aDeleteOnClickListener ) {
		
		// Shows the shared delete button on the right of the top bar with the callback supplied by
		// step one.
		FDeleteButton.OnClickListener = aDeleteOnClickListener;
		setRightButton(FDeleteButton);
	}
	
	
	/////////// PRIVATE ////////////

	private IAddAccountActivity.TUiData FUiData = new IAddAccountActivity.TUiData();

	private TIosButton FDeleteButton;
	
	
	/**
	 * Resets the model first, so ports start as "110" and "25". An AccountPath extra then means
	 * edit mode: the local account at that path seeds Email. The path's last element becomes
	 * ResId, which step one uses to delete the account and to accept its own address as no
	 * duplicate.
	 */
	private void displayStepOne() {

		uiData().init();

		// get extras data. 
		Bundle mBundle = getIntent().getExtras();
		TResPath mAccountPath = null;
		if( mBundle.containsKey("AccountPath") ) {
			mAccountPath = TResPath.decodeFromString(mBundle.getString("AccountPath"));
		}

		// modify 
		if( mAccountPath != null ) {

			TAccount mAccount = TBusiness.accountManager().getLocalAccount(mAccountPath);

			uiData().ResId = mAccountPath.last();
			uiData().Email = mAccount.Email;
			uiData().Modify = true;
		}

		// create fragment. 
		TStepBaseFragment mFragment = TStepBaseFragment.newInstance(TStepOneFragment.class, 0, 1);

		// create fragment transaction. 
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();

		// add the fragment container 
		mFt.add(R.id.container, mFragment);

		// Step one is added without a back stack entry, so it is the base of the flow and popping
		// never removes it.
		mFt.commit();
	}

	private void restoreModelState( Bundle aSavedState ) {
		uiData().restoreState(aSavedState);
	}

	private void saveModelState( Bundle aOutState ) {
		uiData().saveState(aOutState);
	}


	/**
	 * The encoded path is stored under the AccountPath key that displayStepOne reads to enter edit
	 * mode.
	 */
	public static Intent newIntent( Context aContext, TResPath aPath ) {

		Intent mIntent = new Intent(aContext, TAddAccountActivity.class);

		mIntent.putExtra("AccountPath", TResPath.encodeToString(aPath));

		return mIntent;
	}
	
}
