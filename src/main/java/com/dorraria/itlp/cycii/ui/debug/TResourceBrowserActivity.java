package com.dorraria.itlp.cycii.ui.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.debug.fragment.IResourceBrowserActivity;
import com.dorraria.itlp.cycii.ui.debug.fragment.TResourceBrowserFragment;
import com.dorraria.itlp.cycii.ui.debug.fragment.TResourceDetailInfoFragment;

/**
 * Debug screen that browses every resource from the root; a child list or an item's details
 * replace the current page, and Back returns to it.
 */
public class TResourceBrowserActivity extends TFragmentActivity implements IResourceBrowserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_for_fragment);

		// On recreation the fragment manager restores the pages itself.
		if (savedInstanceState == null) {
			FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
			mFt.add(R.id.container, TResourceBrowserFragment.newInstance(null));
			mFt.commit();
		}
	}

	@Override
	public void displayResourceList(TResPath aResPath) {
		showPage(TResourceBrowserFragment.newInstance(aResPath));
	}

	@Override
	public void displayResourceDetailInfo(TResPath aResPath) {
		showPage(TResourceDetailInfoFragment.newInstance(aResPath));
	}

	private void showPage(Fragment aFragment) {
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.replace(R.id.container, aFragment);
		mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFt.addToBackStack(null);
		mFt.commit();
	}
}
