/*
 * Single-container fragment activity for browsing mail. On a fresh start it shows a mailbox
 * fragment for the account path taken from its intent. Through IMailListActivity the fragments can
 * set the title, replace the mailbox with a mail list that Back can undo, or open a mail in a
 * separate activity. newIntent stores the path as an encoded string under "AccountPath", and
 * displayMailBox decodes it.
 */
package com.dorraria.itlp.cycii.ui.one.mail.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.activity.TFragmentActivity;
import com.dorraria.itlp.cycii.ui.one.mail.list.fragment.IMailListActivity;
import com.dorraria.itlp.cycii.ui.one.mail.list.fragment.TMailBoxFragment;
import com.dorraria.itlp.cycii.ui.one.mail.list.fragment.TMailListFragment;
import com.dorraria.itlp.cycii.ui.one.mail.view.TViewMailActivity;

/**
 * 类名：邮件列表页面 功能：显示指定账户或邮箱下的邮件列表
 */
public class TMailListActivity extends TFragmentActivity implements
		IMailListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_empty_for_fragment);

		setTitle("账户/邮箱");

		// The first fragment is added only on a fresh start; after recreation the fragment manager
		// restores the fragment already in the container, and adding it again would stack a
		// duplicate.
		if (savedInstanceState == null) {
			displayMailBox();
		} else {
			restoreModelState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}

	// [[ Interface::IMailListActivity

	@Override
	public void setActivityTitle(String aTitle) {
		setTitle(aTitle);
	}

	@Override
	public void displayMailList(TResPath aPath) {
		TMailListFragment mFragment = TMailListFragment.newInstance(aPath);

		FragmentTransaction mFt = getSupportFragmentManager()
				.beginTransaction();
		// The container content is replaced and the transaction is added to the back stack, so
		// Back returns to the mailbox fragment.
		mFt.replace(R.id.container, mFragment);
		mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFt.addToBackStack(null);
		mFt.commit();
	}

	@Override
	public void displayViewMail(TResPath aPath) {
		Intent mIntent = TViewMailActivity.newIntent(this, aPath);
		startActivity(mIntent);
	}

	// ]] Interface::IMailListActivity

	private void displayMailBox() {
		// Decodes the string that newIntent stored under "AccountPath".
		TResPath mPath = TResPath.decodeFromString(getIntent()
				.getStringExtra("AccountPath"));

		TMailBoxFragment mFragment = TMailBoxFragment.newInstance(mPath);

		FragmentTransaction mFt = getSupportFragmentManager()
				.beginTransaction();
		// Added without a back-stack entry, so it stays the bottom fragment.
		mFt.add(R.id.container, mFragment);
		mFt.commit();
	}

	private void restoreModelState(Bundle aSavedState) {

	}

	private void saveModelState(Bundle aOutState) {

	}

	/**
	 * The path travels as an encoded string, which displayMailBox decodes with
	 * TResPath.decodeFromString.
	 */
	static public Intent newIntent(Context aContext, TResPath aPath) {
		Intent mIntent = new Intent(aContext, TMailListActivity.class);
		mIntent.putExtra("AccountPath", TResPath.encodeToString(aPath));
		return mIntent;
	}

}
