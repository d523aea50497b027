/*
 * Hosts the push screen by adding a TPromotePushFragment on creation, with this activity's
 * resource path as its arguments.
 */
package com.dorraria.itlp.cycii.ui.two.promote.push;

import android.os.Bundle;

import com.dorraria.itlp.cycii.ui.two.common.activity.extend.TFragmentActivityBase;
import com.dorraria.itlp.cycii.ui.two.promote.push.fragment.TPromotePushFragment;

public class TPromotePushActivity extends TFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayFirstFragment();
	}

	protected void displayFirstFragment() {
		TPromotePushFragment mFragment = new TPromotePushFragment();
		mFragment.setArguments(TPromotePushFragment.newBundle(getResPath()));
		addFragment(mFragment);
	}
	
}
