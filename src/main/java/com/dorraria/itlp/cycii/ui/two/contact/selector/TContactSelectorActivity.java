/*
 * Shows a two-tab picker, contacts on the left and contact groups on the right, using a
 * FragmentTabHost placed in the base activity's middle view. Both tab fragments receive the same
 * intent extras as their arguments, so the path and any "ContactIdList" reach both of them.
 * newIntent converts an account path to its contact root folder path before building the intent.
 */
package com.dorraria.itlp.cycii.ui.two.contact.selector;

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
import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TActivityBase;

public class TContactSelectorActivity extends TActivityBase {

	private FragmentTabHost mTabHost;

	private final String 	TAB_GROUP1 = "TAB_GROUP1";
	private final String TAB_GROUP2 = "TAB_GROUP2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_control_contact_list_main);
		
		// This FrameLayout only provides layout parameters for inflation; since attachToRoot is
		// false, nothing is added to it.
		FrameLayout parent = new FrameLayout(this);
		
		View tabHost = getLayoutInflater().inflate(R.layout.two_control_contact_tabhost, parent, false);
		setMiddleView(tabHost);
		mTabHost = (FragmentTabHost) tabHost.findViewById(android.R.id.tabhost);
		// setup must run before addTab; R.id.tabcontent is the container the tab fragments are
		// placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

		RelativeLayout tabLayoutLeft = (RelativeLayout)getLayoutInflater().inflate(R.layout.two_control_contact_tab, parent, false);
		((TextView)tabLayoutLeft.findViewById(R.id.two_control_contact_tab_tvInfo)).setText(R.string.two_contact_person);
		tabLayoutLeft.setBackgroundResource(R.drawable.two_control_contact_tab_left_selector);
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(TAB_GROUP1).setIndicator(tabLayoutLeft);
		// The contact tab is added first, so it is the tab shown on open.
		mTabHost.addTab(tabSpec1, TContactSelectorFragment.class, getIntent().getExtras());
		
		RelativeLayout tabLayoutRight = (RelativeLayout)getLayoutInflater().inflate(R.layout.two_control_contact_tab, parent, false);
		((TextView)tabLayoutRight.findViewById(R.id.two_control_contact_tab_tvInfo)).setText(R.string.two_contact_group);
		tabLayoutRight.setBackgroundResource(R.drawable.two_control_contact_tab_right_selector);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_GROUP2).setIndicator(tabLayoutRight);
		mTabHost.addTab(tabSpec, TContactGroupSelectorFragment.class, getIntent().getExtras());
	
	}

	public static Intent newIntent(Context aContext, TResPath aPath) {
		// The selector always works on the contact root folder of the account, not on the path it
		// was given.
		aPath = TContactManager.instance().getRootFolderPathByAccountPath(aPath);
		return newIntent(aContext, TContactSelectorActivity.class, aPath);
	}

}
