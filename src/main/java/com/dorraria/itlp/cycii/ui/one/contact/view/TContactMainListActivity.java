/*
 * Contacts home screen with a tabbed FragmentTabHost: a groups-list fragment and a contacts-list
 * fragment under a title bar that has an edit mode and select-all. Changing tabs turns edit mode
 * off. newIntent turns an account path into that account's root contacts folder path before
 * building the intent.
 */
package com.dorraria.itlp.cycii.ui.one.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TActionBarActivity;
import com.dorraria.itlp.cycii.ui.one.contact.controls.TEditTitleActionBar;
import com.dorraria.itlp.cycii.ui.one.contact.fragment.IContactMainListActivity;
import com.dorraria.itlp.cycii.ui.one.contact.fragment.TContactGroupListFragment;
import com.dorraria.itlp.cycii.ui.one.contact.fragment.TContactListFragment;

/**
 * 类名：联系人主页面列表
 */
public class TContactMainListActivity extends TActionBarActivity implements
		IContactMainListActivity {

	private FragmentTabHost mTabHost;
	private final String TAB_GROUP1 = "TAB_GROUP1";
	private final String TAB_GROUP2 = "TAB_GROUP2";
	private TEditTitleActionBar mEditTitleActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_activity_contact_mainlist);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab; the tab fragments are placed into R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

		TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB_GROUP1)
				.setIndicator("组");
		mTabHost.addTab(tab1, TContactGroupListFragment.class, null);

		TabHost.TabSpec tab2 = mTabHost.newTabSpec(TAB_GROUP2)
				.setIndicator("联系人");
		mTabHost.addTab(tab2, TContactListFragment.class, null);
		// mEditTitleActionBar is assigned later in onCreate; the listener reads it only when the
		// tab changes.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mEditTitleActionBar.setEditMode(false);
			}
		});

		// The cast relies on the base activity supplying a TEditTitleActionBar.
		mEditTitleActionBar = (TEditTitleActionBar) getTitleActionBar();
		mEditTitleActionBar.showSelectAll(true);
	}

	/**
	 * Callers pass an account path; the activity is started with that account's root contacts
	 * folder path.
	 */
	static public Intent newIntent(Context aContext, TResPath aPath) {
		TResPath rootPath = TContactManager.instance()
				.getRootFolderPathByAccountPath(aPath);
		return newIntent(aContext, TContactMainListActivity.class, rootPath);
	}

}
