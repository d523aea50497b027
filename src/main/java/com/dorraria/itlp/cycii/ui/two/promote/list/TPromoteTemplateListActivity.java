/*
 * Hosts the promote template list screen. The static newIntent turns an account path into that
 * account's promote root folder path and builds the launch intent. onCreate sets the title and
 * adds a list fragment built from the activity's res path. The fragment calls back through
 * displayPushPromote to open the push screen for one template.
 */
package com.dorraria.itlp.cycii.ui.two.promote.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorraria.itlp.cycii.business.promote.TPromoteManager;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.promote.list.fragment.ITPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.two.promote.list.fragment.TPromoteTemplateListFragment;
import com.dorraria.itlp.cycii.ui.two.promote.push.TPromotePushActivity;

public class TPromoteTemplateListActivity extends TFragmentActivityBase implements
        ITPromoteTemplateListActivity
{
    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[OVERRIDE: Activity]
    // ----------------------------------------------------------[OVERRIDE: TFragmentActivityBase]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("推广");
        displayFirstFragment();
    }

    /**
     * Passes this activity's res path to the fragment as its argument bundle, so the fragment
     * lists whatever folder the intent carried.
     */
    protected void displayFirstFragment() {
        final TPromoteTemplateListFragment mFragment = new TPromoteTemplateListFragment();
        mFragment.setArguments(TPromoteTemplateListFragment.newBundle(getResPath()));
        addFragment(mFragment);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[INTERFACE: ITPromoteTemplateListActivity]
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void displayPushPromote(TResPath aPath) {
        final Intent intent = TPromotePushActivity.<TPromotePushActivity> newIntent(this,
                TPromotePushActivity.class, aPath);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ----------------------------------------------------------[PUBLIC: 创建方法]
    ///////////////////////////////////////////////////////////////////////////////////////

    public static Intent newIntent(final Context aContext, final TResPath aPath) {
        final Class<TPromoteTemplateListActivity> activityClass = TPromoteTemplateListActivity.class;
        // Callers hand in an account path. It is mapped to that account's promote root folder, and
        // only that folder path goes into the intent.
        final TResPath rootPath = TPromoteManager.instance().getRootFolderPathByAccountPath(aPath);
        return newIntent(aContext, activityClass, rootPath);
    }

}
