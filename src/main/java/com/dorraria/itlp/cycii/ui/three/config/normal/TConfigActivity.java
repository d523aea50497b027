/*
 * Hosts the settings screen by placing the config home fragment in the container on first
 * creation. It implements IConfigActivity, and each display method starts one other activity with
 * an explicit intent. Adding and editing an account both go through TAddAccountActivity.newIntent:
 * adding passes a null path and editing passes the given path. An AddMode intent extra makes the
 * activity open the account screen straight away.
 */
package com.dorraria.itlp.cycii.ui.three.config.normal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.debug.TDebugGYTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TDebugTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TResourceBrowserActivity;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.three.config.normal.fragment.IConfigActivity;
import com.dorraria.itlp.cycii.ui.three.config.normal.fragment.TConfigHomeFragment;

public class TConfigActivity extends TIosActivity implements	IConfigActivity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_for_fragment);
		setMiddleText(R.string.three_setup);

		// Both the home fragment and the AddMode shortcut run only when there is no saved state.
		// After recreation, the fragment manager restores the existing fragment, so it is not
		// added twice, and the account activity is not launched again.
		if (savedInstanceState == null)
			displayConfigHome();

		// 直接打开添加帐号页面
		if (savedInstanceState == null && getIntent().getBooleanExtra("AddMode", false))
			displayAddAccount();
	}

	@Override
	public void displayResourceBrower() {
		Intent mIntent = new Intent(this, TResourceBrowserActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void displayDebugTest() {
		Intent mIntent = new Intent(this, TDebugTestActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void displayAddAccount() {
		Intent mIntent = TAddAccountActivity.newIntent(this, null);
		this.startActivity(mIntent);
	}

	@Override
	public void displayEditAccount(TResPath aPath) {
		Intent mIntent = TAddAccountActivity.newIntent(this, aPath);
		this.startActivity(mIntent);
	}

	// 显示配置首页
	private void displayConfigHome() {
		TConfigHomeFragment mFragment = TConfigHomeFragment.newInstance(
				false);
		// commit schedules the transaction rather than running it at once, so the fragment is not
		// yet attached when onCreate returns.
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.add(R.id.container, mFragment);
		mFt.commit();
	}

	@Override
	public void displayGYDebugTest() {
		Intent mIntent = new Intent(this, TDebugGYTestActivity.class);
		startActivity(mIntent);

	}
}
