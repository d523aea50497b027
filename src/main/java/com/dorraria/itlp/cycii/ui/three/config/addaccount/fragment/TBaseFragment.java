/*
 * Base class for the add-account fragments. It requires the host activity to implement
 * IAddAccountActivity and keeps it from attach to detach, so subclasses can reach the activity and
 * its TUiData. onCreate picks which empty hooks run depending on whether saved state or arguments
 * exist. A shared click listener forwards to completeExecute, and newInstance creates subclasses
 * by reflection.
 */
package com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;

public class TBaseFragment extends TScrollLinearLayoutFragment
{
    private IAddAccountActivity FActivity;

    private View.OnClickListener FCompleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View aView)
        {
            completeExecute();
        }
    };

    @Override
    public void onAttach(Activity aActivity)
    {
        // Checked before super.onAttach, so a wrong host fails at once.
        if (! (aActivity instanceof IAddAccountActivity))
        {
            throw new IllegalStateException(getClass().getSimpleName() + " must implement IAddAccountActivity.");
        }

        FActivity = (IAddAccountActivity)aActivity;
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);

        if (aSavedInstanceState != null)
        {
            // Saved state takes precedence, and initModelData is skipped so that restored values
            // are not overwritten.
            restoreModelState(aSavedInstanceState);
        }
        else if (getArguments() != null)
        {
            restoreModelState(getArguments());
            // Arguments are applied first, so initModelData can build on them or override them.
            initModelData();
        }
        else
        {
            initModelData();
        }
    }

    @Override
    public void onDetach()
    {
        // After detach, activity() returns null and uiData() throws NullPointerException until the
        // next attach.
        FActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState)
    {
        super.onSaveInstanceState(aOutState);
        saveModelState(aOutState);
    }

    protected IAddAccountActivity activity()
    {
        return FActivity;
    }

    protected IAddAccountActivity.TUiData uiData()
    {
        return FActivity.uiData();
    }

    protected View.OnClickListener completeClickListener()
    {
        return FCompleteClickListener;
    }

    protected void initModelData()
    {

    }

    protected void restoreModelState(Bundle aSavedState)
    {

    }

    protected void saveModelState(Bundle aOutState)
    {

    }

    protected void completeExecute()
    {

    }

    /**
     * Class.newInstance requires an accessible no-argument constructor; any failure is rethrown
     * wrapped in RuntimeException.
     */
    public static TBaseFragment newInstance(Class<? extends TBaseFragment> aClass)
    {
        try
        {
            TBaseFragment mFragment = aClass.newInstance();
            return mFragment;
        }
        catch (Exception mE)
        {
            throw new RuntimeException(mE);
        }
    }
}
