/*
 * Serves as the base for the add-account wizard's step fragments. On attach it requires the host
 * to implement IAddAccountActivity and keeps it until detach, so activity() and uiData() work only
 * while attached. Each step carries its own number and the step it came from; newInstance sets
 * them, and they survive recreation through the saved-state Bundle. Subclasses hook into
 * initModelData, restoreModelState, saveModelState and nextStep, the last being run by the shared
 * click listener.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;

import java.util.Locale;

public class TStepBaseFragment
    extends TScrollLinearLayoutFragment
{

    public TStepBaseFragment()
    {
        super();
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        // A host without the wizard interface fails right at attach instead of later on the first
        // cast.
        if (!(aActivity instanceof IAddAccountActivity)) {
            throw new IllegalStateException(
                getClass().getSimpleName()
                + " must implement IAddAccountActivity."
            );
        }
        // The host is stored before super.onAttach so it is already set for anything the
        // superclass runs during attach.
        FActivity = (IAddAccountActivity) aActivity;
        super.onAttach(aActivity);
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        // Saved state wins after recreation; otherwise arguments, if present, are read before
        // initModelData so a subclass can build its defaults on them.
        if (aSavedInstanceState != null)
        {
            restoreModelState(aSavedInstanceState);
        }
        else
        {
            if (getArguments() != null)
            {
                restoreModelState(getArguments());
                initModelData();
            }
            else
            {
                initModelData();
            }
        }
    }

    @Override
    public void onDetach()
    {
        // Clearing the reference means uiData() cannot be used after detach.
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
        // The form data belongs to the host activity, so every step of one wizard reads and writes
        // the same object.
        return FActivity.uiData();
    }

    protected int currStep()
    {
        return FCurrStep;
    }

    protected int prevStep()
    {
        return FPrevStep;
    }

    protected void checkStep(int aCurrStep, int aPrevStep)
    {
        if ((FCurrStep != aCurrStep) && (FPrevStep != aPrevStep))
        {
            throw new RuntimeException("内部错误");
        }
    }

    protected void checkStep(int aCurrStep, int aPrevStep1, int aPrevStep2)
    {
        // Throws when the current step differs and the previous step equals neither of the given
        // values.
        if (
            (FCurrStep != aCurrStep) &&
            (
                (FPrevStep != aPrevStep1) &&
                (FPrevStep != aPrevStep2)
            )
        )
        {
            throw new RuntimeException("内部错误");
        }
    }

    protected View.OnClickListener nextStepClickListener()
    {
        return FNextStepClickListener;
    }

    protected void alertFailMessage(String aMessage)
    {
        // Uses the host activity as the dialog context, so it must be called while attached.
        new AlertDialog.Builder(getActivity())
            .setTitle("失败")
            .setMessage(aMessage)
            .setPositiveButton("确定", null)
            .create().show();
    }

    protected void alertFailMessage(String aMessage, Object... aParams)
    {
        // Formats with the default locale before showing, so a format such as "port %d" with 70000
        // shows "port 70000".
        alertFailMessage(
            String.format(
                Locale.getDefault(),
                aMessage,
                aParams
            )
        );
    }

    protected void initModelData()
    {
    }

    protected void restoreModelState(Bundle aSavedState)
    {
        // Both step keys are required; a Bundle missing either one throws before any field is
        // changed.
        if (!aSavedState.containsKey("CurrStep"))
        {
            throw new RuntimeException("内部错误");
        }
        else if (!aSavedState.containsKey("PrevStep"))
        {
            throw new RuntimeException("内部错误");
        }
        FCurrStep = aSavedState.getInt("CurrStep");
        FPrevStep = aSavedState.getInt("PrevStep");
    }

    protected void saveModelState(Bundle aOutState)
    {
        aOutState.putInt("CurrStep", FCurrStep);
        aOutState.putInt("PrevStep", FPrevStep);
    }

    protected void nextStep()
    {
    }

    public static TStepBaseFragment newInstance(
        Class<? extends TStepBaseFragment> aClass,
        int aPrevStep, int aCurrStep
    )
    {
        try
        {
            // The class needs a public no-argument constructor; any instantiation failure is
            // rethrown unchecked.
            TStepBaseFragment mFragment = aClass.newInstance();
            // The step numbers are set on the fields directly, not as arguments, so after
            // recreation they come back only through onSaveInstanceState.
            mFragment.FCurrStep = aCurrStep;
            mFragment.FPrevStep = aPrevStep;
            return mFragment;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private int FCurrStep;
    private int FPrevStep;
    private IAddAccountActivity FActivity;
    /**
     * One listener per fragment routes clicks to nextStep, so subclasses only override nextStep to
     * give their next button its action.
     */
    private View.OnClickListener FNextStepClickListener
        = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nextStep();
            }
        }
    ;

}
