/*
 * Hosts the information list fragment and gives it a bottom toolbar that holds one hint text. The
 * fragment calls back through IInformationListActivity to set that hint, open an item's detail
 * screen or go back.
 */
package com.dorraria.itlp.cycii.ui.three.information.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.common.activity.TListActivity;
import com.dorraria.itlp.cycii.ui.three.information.list.fragment.IInformationListActivity;
import com.dorraria.itlp.cycii.ui.three.information.list.fragment.TInformationListFragment;
import com.dorraria.itlp.cycii.ui.three.information.view.TViewInformationActivity;

public class TInformationListActivity extends TListActivity implements IInformationListActivity {

	private View FNormalToolbar;
	private TextView FCtlNormalText;

	@Override
	protected void onInitField() {
		super.onInitField();

		// Builds the toolbar here, so that FNormalToolbar and FCtlNormalText are set before
		// setTopBottomDefault or setActivityHint uses them.
		makeNormalToolbar();
	}

	@Override
	protected void displayFirstFragment() {
		TInformationListFragment mFragment = TInformationListFragment.newInstance();
		addFragment(mFragment);
	}

	@Override
	protected void setTopBottomDefault() {
		super.setTopBottomDefault();

		setBottomView(FNormalToolbar);
		// Clears any earlier hint when the default bars are restored.
		FCtlNormalText.setText(null);
	}

	@Override
	public void setActivityHint(String aMessage) {
		FCtlNormalText.setText(aMessage);
	}

	@Override
	public void displayViewInformation(TResPath[] aResPaths, TResPath aResPath) {
		// Only the clicked path is passed to the detail screen.
		Intent mIntent = TViewInformationActivity.newIntent(this, aResPath);
		startActivity(mIntent);
	}

	@Override
	public void activityPopBackOrFinish() {
		popBackOrFinish();
	}

	@SuppressLint("InflateParams")
	private void makeNormalToolbar() {
		// The text view is inflated with no parent, which is why the inflate lint warning is
		// suppressed. Its layout parameters come from the LinearLayout below.
		FCtlNormalText = (TextView) getLayoutInflater().inflate(R.layout.two_activity_maillist_control_toolbar_normal,
				null);
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with a weight of 3 makes the text, as the only child, take the full width of
		// the row.
		mLinearLayout.addView(FCtlNormalText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
		FNormalToolbar = mLinearLayout;
	}

	public static Intent newIntent(Context aContext) {
		Intent mIntent = new Intent(aContext, TInformationListActivity.class);
		return mIntent;
	}

}
