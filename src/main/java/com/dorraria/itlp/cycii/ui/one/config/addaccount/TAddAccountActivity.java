/*
 * Runs the add-account wizard, showing each step as a fragment in R.id.container. One TUiData
 * owned by the activity holds the form values that all steps read and fill through uiData(), and
 * it is saved and restored with the activity. Step one is added on a fresh start; steps two and
 * three replace the current fragment and go on the back stack, so exitStep or Back returns to the
 * previous step. Each step fragment is created with the step it came from and its own number.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.IAddAccountActivity;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.TStepBaseFragment;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.TStepOneFragment;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.TStepThreeFragment;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.TStepTwoFragment;

public class TAddAccountActivity extends TFragmentActivity
    implements IAddAccountActivity
{

    private TUiData FUiData;

    public TAddAccountActivity()
    {
        super();
        // The form data exists from construction, so fragments attached during onCreate can
        // already reach it.
        FUiData = new TUiData();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_for_fragment);
        setTitle("添加邮箱");
        if (savedInstanceState == null)
        {
            // Only a fresh start resets the form and adds step one; after recreation the fragment
            // manager restores the fragments and only the form data must be reloaded.
            displayStepOne();
        }
        else
        {
            restoreModelState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState)
    {
        super.onSaveInstanceState(aOutState);
        saveModelState(aOutState);
    }

    @Override
    public TUiData uiData()
    {
        return FUiData;
    }

    @Override
    public void enterStepTwo(int aCurrStep)
    {
        // newInstance takes the previous step before the current one, so a call from step one,
        // enterStepTwo(1), gives a fragment with previous step 1 and current step 2.
        TStepBaseFragment mFragment = TStepBaseFragment.newInstance(
            TStepTwoFragment.class,
            aCurrStep, 2);
        FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.replace(R.id.container, mFragment);
        mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Pushing onto the back stack lets exitStep and the Back key return to the step that
        // opened this one.
        mFt.addToBackStack("StepTwo");
        mFt.commit();
    }

    @Override
    public void enterStepThree(int aCurrStep)
    {
        TStepBaseFragment mFragment = TStepBaseFragment.newInstance(
        		TStepThreeFragment.class,
            aCurrStep, 3);
        FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        mFt.replace(R.id.container, mFragment);
        mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        mFt.addToBackStack("StepThree");
        mFt.commit();
    }
    
    @Override
    public void enterStepFour(int aCurrStep)
    {
    }

    @Override
    public void enterStepFive(int aCurrStep)
    {
    }

    @Override
    public void exitStep()
    {
        // Step two opened from step three sits on the back stack above it: popping returns there.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void finishActivity()
    {
        finish();
    }

    private void displayStepOne()
    {
        // The form is reset only here, so a recreated wizard keeps what the user entered.
        uiData().init();
        TStepBaseFragment mFragment = TStepBaseFragment.newInstance(
            TStepOneFragment.class,
            0, 1);
        FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
        // add rather than replace, and no back stack entry, so Back from step one leaves the
        // activity.
        mFt.add(R.id.container, mFragment);
        mFt.commit();
    }

    // 从Bundle恢复UI状态
    // aSavedState 保存有UI状态的Bundle
    private void restoreModelState(Bundle aSavedState)
    {
        uiData().restoreState(aSavedState);
    }

    // 保存UI状态到Bundle
    // aOutState 需要保存UI状态的Bundle
    private void saveModelState(Bundle aOutState)
    {
        uiData().saveState(aOutState);
    }
}
