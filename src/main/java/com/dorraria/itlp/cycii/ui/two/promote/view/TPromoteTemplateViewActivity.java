/*
 * Hosts the template view screen by adding a TPromoteTemplateViewFragment on creation, with this
 * activity's resource path as its arguments so the fragment loads that template.
 */
package com.dorraria.itlp.cycii.ui.two.promote.view;

import android.os.Bundle;

import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.promote.view.fragment.TPromoteTemplateViewFragment;

public class TPromoteTemplateViewActivity extends TFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayFirstFragment();
	}

	protected void displayFirstFragment() {

		TPromoteTemplateViewFragment mFragment = new TPromoteTemplateViewFragment();
		mFragment.setArguments(TPromoteTemplateViewFragment.newBundle(getResPath()));
		addFragment(mFragment);
	}

}
