/*
 * Entry screen that either opens a mail list straight away or waits three seconds and then shows
 * the guide (until it has been seen) or the main screen. The direct route needs the extras Action
 * "openMail" and Path. Intent handling is posted to the main looper instead of running inside
 * onCreate or onNewIntent. The guide is started for result; when any result returns, the guide is
 * marked as seen in shared preferences and the main screen opens.
 */
package com.dorraria.itlp.cycii.ui.three.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.controls.activity.TActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.utils.TActivityManager;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TSplashActivity extends TActivity {

	/**
	 * Preferences file and key holding the guide-seen marker.
	 */
	private final String SHAREDPREFERENCES_NAME = "CycII";
	private final String KEY_GUIDE_ACTIVITY = "TSplashActivity";
	
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟3秒
	
	/**
	 * Delayed starts go through this handler, so onDestroy can cancel them. The handlers created
	 * in handleActionParam and startMailListActivity are separate and are not cancelled.
	 */
	private final Handler FDelayHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.AppTheme_NoTitleBar);
		setContentView(R.layout.three_activity_splash_main);
		
		handleActionParam(getIntent());
		
	}

	@Override
	protected void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		// An intent delivered to an existing splash goes through the same handling as the first
		// one.
		handleActionParam(aIntent);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the delay ends opens nothing.
		FDelayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// Every result lands here; the only request this screen makes is the guide's, with code 0.
		guideCompleted();
		startMainActivity();
	}
	
	private void handleActionParam(final Intent aIntent) {
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				if (aIntent == null) {
					delayStartMainActivity();
				} else {
					int mFlag = aIntent.getFlags();
					// A launch from recents ignores whatever extras it carries and takes the
					// normal delayed path.
					if ((mFlag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
						delayStartMainActivity();
					} else {
						Bundle mBundle = aIntent.getExtras();
						if (mBundle == null) {
							delayStartMainActivity();
						} else {
							// Only the "openMail" action opens a mail list directly; any other or
							// missing action falls back to the delay.
							if (TBizUtils.isSameString(mBundle.getString("Action"), "openMail")) {
								TResPath mPath = TResPath.decodeFromString(mBundle.getString("Path"));
								startMailListActivity(mPath);
							} else {
								delayStartMainActivity();
							}
						}
					}
				}
			}
		});
	}
	
	private void delayStartMainActivity() {
		FDelayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The guide check reads preferences when the delay ends, not when it was
				// scheduled.
				if (isShowGuidePage()) {
					startGuideActivity();
				} else {
					startMainActivity();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	
	private void startMainActivity() {
		finish();
		Intent mIntent = new Intent(this, TMainActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, a running main screen is brought forward and receives
		// the intent instead of being stacked again.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	private void startMailListActivity(final TResPath aPath) {
		finish();
		
		// The main screen starts only when none is counted as created, so the mail list opens
		// above it.
		if (TActivityManager.mainActivityCreateCount() == 0) {
			startMainActivity();
		}
		
		// Posted so it runs after the current message, once the main screen start has already been
		// issued.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				TResPath mLogonPath = TUiUtils.defaultAccountPath(null);
				TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
				// The mail list opens only when the mail's account is the default account.
				// Otherwise a toast says either that no account is logged on or that another
				// account is current; the splash has finished, so it can't hold an alert.
				if (TResPath.equalsPath(mLogonPath, mAccountPath)) {
					Intent mIntent = TMailListActivity.newIntent(TSplashActivity.this, aPath);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mIntent);
				} else {
					String mMessage;
					if (mLogonPath == null) {
						mMessage = getString(R.string.three_account_of_mail_no_logon);
					} else {
						mMessage = getString(R.string.three_account_of_mail_no_current);
					}
					TUiUtils.toastMessage(getApplicationContext(), mMessage);
				}
				
			}
		});
	}
	
	private void startGuideActivity() {
		Intent mIntent = new Intent(this, TGuideActivity.class);
		// Request code 0; onActivityResult does not check the code.
		startActivityForResult(mIntent, 0);
	}
	
	/**
	 * True until guideCompleted has stored its value under the key.
	 */
	private boolean isShowGuidePage() {
		SharedPreferences mSharedPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);
		String mResultStr = mSharedPreferences.getString(KEY_GUIDE_ACTIVITY, "");
		return mResultStr.length() == 0;
	}
	
	private void guideCompleted() {
		SharedPreferences.Editor mSharedPreferencesEdit = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE).edit();
		mSharedPreferencesEdit.putString(KEY_GUIDE_ACTIVITY, "true");
		// commit writes synchronously; its boolean result is not checked.
		mSharedPreferencesEdit.commit();
	}
	
}
