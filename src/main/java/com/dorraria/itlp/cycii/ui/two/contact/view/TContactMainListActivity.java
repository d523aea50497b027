/*
 * Shows two tabs, contacts and contact groups, in the title bar's middle view, and a
 * FragmentTabHost creates the tab fragments inside the tabcontent container. The activity is also
 * the edit-mode container for a single registered listener. setEditMode swaps the left title
 * button between the listener's cancel button and a back button, then informs the listener.
 * Changing tabs leaves edit mode, and so does pressing back while the listener reports edit mode.
 * newIntent starts the activity at the account's root contact folder.
 */
package com.dorraria.itlp.cycii.ui.two.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TActivityBase;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactGroupListFragment;
import com.dorraria.itlp.cycii.ui.two.contact.fragment.TContactListFragment;

public class TContactMainListActivity extends TActivityBase implements IEditListViewContainer
{
    /**
     * Tab tags; they only need to differ from each other.
     */
    private final String TAB_GROUP1 = "TAB_GROUP1";
    
    private final String TAB_GROUP2 = "TAB_GROUP2";
    
    private FragmentTabHost mTabHost;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_control_contact_list_main);
        
        // The FrameLayout only serves as the inflation parent so layout params resolve; with
        // attachToRoot false the views are not added to it.
        FrameLayout layout = new FrameLayout(this);
        View view = getLayoutInflater().inflate(R.layout.two_control_contact_tabhost, layout, false);
        setMiddleView(view);
        
        mTabHost = (FragmentTabHost)view.findViewById(android.R.id.tabhost);
        // setup must run before addTab, and tab fragments go into the tabcontent container of the
        // inflated layout.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        
        {
            RelativeLayout tabStyle = (RelativeLayout)getLayoutInflater().inflate(
                    R.layout.two_control_contact_tab,
                    layout,
                    false);
            ((TextView)tabStyle.findViewById(R.id.two_control_contact_tab_tvInfo))
                    .setText(R.string.two_contact_person);
            // The two tabs share one layout and differ only in text and background selector.
            tabStyle.setBackgroundResource(R.drawable.two_control_contact_tab_left_selector);
            android.widget.TabHost.TabSpec tab = mTabHost.newTabSpec(TAB_GROUP1)
                    .setIndicator(tabStyle);
            // No arguments are passed; the tab host builds the fragment from its class.
            mTabHost.addTab(tab, TContactListFragment.class, null);
        }
        {
            RelativeLayout tabStyle = (RelativeLayout)getLayoutInflater().inflate(
                    R.layout.two_control_contact_tab,
                    layout,
                    false);
            ((TextView)tabStyle.findViewById(R.id.two_control_contact_tab_tvInfo))
                    .setText(R.string.two_contact_group);
            tabStyle.setBackgroundResource(R.drawable.two_control_contact_tab_right_selector);
            android.widget.TabHost.TabSpec tab = mTabHost.newTabSpec(TAB_GROUP2)
                    .setIndicator(tabStyle);
            mTabHost.addTab(tab, TContactGroupListFragment.class, null);
        }
        
        // Leave edit mode whenever the tab changes
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                setEditMode(false);
            }
        });
    }
    
    @Override
    public void setEditMode(boolean isEditMode)
    {
        // With no listener registered the call does nothing, so the left button stays as it was.
        if (FEditModeListener != null)
        {
            if (isEditMode)
            {
                // In edit mode the left slot holds the listener's cancel button instead of back.
                setLeftButton(FEditModeListener.getCancelButton());
            }
            else
            {
                // A new back button is built each time edit mode ends; it pops a back entry or
                // finishes the activity.
                TIosButton backButton = new TIosButton(
                        R.drawable.two_activity_of_ios_style_control_button_back_icon,
                        new TIosButton.IOnClickListener()
                        {
                            @Override
                            public void onClick(TIosButton aSender)
                            {
                                popBackOrFinish();
                            }
                        });
                setLeftButton(backButton);
            }
            // The listener is told after the button swap, both when entering and when leaving edit
            // mode.
            FEditModeListener.onEditModeChanged(isEditMode);
        }
    }
    
    /**
     * Only one listener is kept; a later setEditModeListener call replaces it, and null turns
     * setEditMode into a no-op.
     */
    private IEditModeListener FEditModeListener;
    
    @Override
    public void setEditModeListener(IEditModeListener m)
    {
        FEditModeListener = m;
    }
    
    @Override
    public void onBackPressed()
    {
        // The first back press exits edit mode; only a press outside edit mode reaches the default
        // back handling.
        if (FEditModeListener != null && FEditModeListener.isEditMode())
        {
            setEditMode(false);
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    public static Intent newIntent(Context aContext,
                                   TResPath aPath)
    {
        Class<TContactMainListActivity> c = TContactMainListActivity.class;
        // The given account path is mapped to its root contact folder path, so the activity opens
        // there rather than at aPath.
        TResPath p = TContactManager.instance().getRootFolderPathByAccountPath(aPath);
        return newIntent(aContext, c, p);
    }
}
