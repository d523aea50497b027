/*
 * Provides a search-input screen for the mail list: a single search field whose action passes the
 * entered text to an ISearch callback and then leaves the screen. The callback is set only through
 * newInstance and is not stored in the bundle, so ctrl_search checks it for null. The host
 * activity must implement IMailListActivity, and the drawer is turned off while this screen is
 * shown. The typed text is saved and restored under the "Input" key.
 */
package com.dorraria.itlp.cycii.ui.three.mail.list.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.ui.controls.list.TScrollLinearLayoutFragment;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.two.mail.controls.TEditSearchCoat;
import com.dorraria.itlp.cycii.ui.two.mail.list.fragment.ISearch;

public final class TSearchFragment extends TScrollLinearLayoutFragment
{
    private IMailListActivity FActivity;

    private TEditSearchCoat FCtlSearch;

    private ISearch FSearch;

    public TSearchFragment()
    {
        super();
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        // The activity is checked before super.onAttach, so attaching to the wrong host fails at
        // once with IllegalStateException.
        if (!(aActivity instanceof IMailListActivity))
        {
            throw new IllegalStateException(
                getClass().getSimpleName() + I18n.i18n(" 必须继承自 IMailListActivity 的子孙."));
        }

        FActivity = (IMailListActivity)aActivity;

        super.onAttach(aActivity);
    }

    @Override
    public void onActivityCreated(Bundle aSavedInstanceState)
    {
        super.onActivityCreated(aSavedInstanceState);

        // Here rather than in onCreate, which a recreated activity runs before its drawer and
        // this fragment's search control exist.
        ((TIosActivity)FActivity).setDrawerEnabled(false);

        if (aSavedInstanceState != null)
        {
            restoreModelState(aSavedInstanceState);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Buttons are reset on every resume, since the previous screen may have set its own.
        FActivity.setActivityButtonsDefault();
    }

    @Override
    public void onDetach()
    {
        // Dropping the activity reference on detach keeps a detached fragment from holding it.
        FActivity = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState)
    {
        super.onSaveInstanceState(aOutState);

        saveModelState(aOutState);
    }

    @Override
    protected void onCreateChildView()
    {
        Context mContext = getActivity();

        // ctrl
        FCtlSearch = new TEditSearchCoat(mContext, linearLayout(), new View.OnClickListener()
        {
            @Override
            public void onClick(View aV)
            {
                ctrl_search();
            }
        });
        addViewCoat(FCtlSearch);
    }

    @Override
    protected void onUpdateChildView()
    {
        ui_updateAll();
    }

    protected void restoreModelState(Bundle aSavedState)
    {
        // Restoring writes into FCtlSearch, so it needs onCreateChildView to have run first.
        FCtlSearch.setInput(aSavedState.getString("Input"));
    }

    protected void saveModelState(Bundle aOutState)
    {
        aOutState.putString("Input", FCtlSearch.getInput());
    }

    private void ui_updateAll()
    {
    }

    private void ctrl_search()
    {
        // The callback is optional; either way the screen is popped, or the activity finishes,
        // after the search action.
        if (FSearch != null)
        {
            FSearch.onSearch(FCtlSearch.getInput());
        }

        FActivity.activityPopBackOrFinish();
    }

    public static TSearchFragment newInstance(ISearch aSearch)
    {
        final TSearchFragment mFragment = new TSearchFragment();

        mFragment.FSearch = aSearch;

        return mFragment;
    }
}
