/*
 * Home screen with information, mail and settings buttons. It tracks the default account path,
 * reports that path to the push receiver, sends a server heartbeat on each resume, and runs a
 * background timer that checks for a newer app version. While resumed, it observes Account
 * resources in the account folder; any account change reloads the default account, and onPause
 * stops the observation. The account path is saved with instance state and restored on recreation.
 * The version timer exists once per instance and is cancelled in onDestroy; a found update is
 * shown as a long toast through the UI thread.
 */
package com.dorraria.itlp.cycii.ui.three.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.resource.TResourceManager;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.I18n;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.jpush.TJPushReceiver;
import com.dorraria.itlp.cycii.ui.three.common.activity.TIosActivity;
import com.dorraria.itlp.cycii.ui.three.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.three.information.list.TInformationListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.utils.IProgress;
import com.dorraria.itlp.cycii.ui.utils.TActivityManager;
import com.dorraria.itlp.cycii.ui.utils.TAppUpdateInfo;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TMainActivity extends TIosActivity implements IResChangedObserver {
		
	/**
	 * Default account path, or null when none is found. It is written by ctrl_setAccountPath and
	 * restoreModelState.
	 */
	TResPath FAccountPath;
	
	/**
	 * Handle returned by registration in onResume and passed back to unregister in onPause.
	 */
	private String FAccountResChangedObserverHandle;

	/**
	 * True after a successful heartbeat; works with FNotifyServerHeartbeatLastTime to choose the
	 * 24-hour or 60-second wait.
	 */
	boolean FNotifyServerHeartbeatOk;
	
	long FNotifyServerHeartbeatLastTime; // 启动心跳，1分钟后再试，成功后24小时一个包
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with mainActivityDestroy at the end of onDestroy. TSplashActivity reads
		// mainActivityCreateCount() to decide whether to start this screen.
		TActivityManager.mainActivityCreate();
		
		setTopVisible(false);
		
		// MainPage
		setContentView(R.layout.three_activity_main);
		
		// Only a fresh start clears the temp directory. Recreation restores the account path and
		// schedules the update check again, since onDestroy cancelled the old one.
		if (savedInstanceState == null) {
			initNewAppCheck();
			TBusiness.databaseManager().clearTempDirector();
		} else {
			restoreModelState(savedInstanceState);
			initNewAppCheck();
		}
	}
	
	private Timer FNewAppCheckTimer;
	private TimerTask FNewAppCheckTimerTask;
	
	/**
	 * Returns a result only when the fetched update info marks the current version as old. It
	 * returns null when no info comes back or the version is current. It runs on the timer thread.
	 */
	private TAppUpdateInfo.TCheckVersionResult checkNewApp() {
		TError aError = null;
		TError.makeOk(aError);

		TAppUpdateInfo mAppUpdateInfo = TBusiness.configManager().getAppUpdateInfo(0, aError);
		TAppUpdateInfo.TCheckVersionResult mResult;
		if (mAppUpdateInfo == null) { // 取不到返回
			mResult = null;
		} else { // 比较版本
			mResult = mAppUpdateInfo.checkVersion(TBusiness.configManager().appCurrVersion());
			if (!mResult.OldFlag) { // 不是旧版
				mResult = null;
			}
		}
		return mResult;
	}
	
	private void hintNewApp(TAppUpdateInfo.TCheckVersionResult aResult) {
		// The message is built on the timer thread; only the toast is posted to the UI thread.
		// ForceFlag picks the must-update text or the may-update text, with the new version
		// inserted either way.
		String mNewVersion = aResult.Version.toString();
		final String mFinalDescribe;
		if (aResult.ForceFlag) { // 强制升级
			mFinalDescribe = getString(R.string.three_main_has_new_version_must_update, mNewVersion);
		} else { // 可以不升级
			mFinalDescribe  = getString(R.string.three_main_has_new_version_may_update, mNewVersion);
		}
		this.runOnUiThread(new Runnable() { // 必须有这个,否则在主界面弹不出toast
			@Override
			public void run() {
				hintNewAppInMain(mFinalDescribe);
			}
		});
		
	}
	
	private void hintNewAppInMain(String aHint) {
		Toast.makeText(this, aHint, Toast.LENGTH_LONG).show();
	}

	private void initNewAppCheck() {
		// The null check stops a second timer from being scheduled in the same instance. The Timer
		// is created as a daemon, so it does not keep the process alive.
		if (FNewAppCheckTimer == null) {
			final long FDelayTime = 10000L; // 10秒后再检查
			final long FPeriodTime = 12 * 3600000L; // 12小时再检查
			FNewAppCheckTimer = new Timer(I18n.i18n("新版本检测定时器"), true);
			FNewAppCheckTimerTask = new TimerTask() {
				
				@Override
				public void run() {
					TAppUpdateInfo.TCheckVersionResult mResult = checkNewApp();
					if (mResult != null) {
						hintNewApp(mResult);
					}
				}
			};
			FNewAppCheckTimer.schedule(FNewAppCheckTimerTask, FDelayTime, FPeriodTime);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle aOutState) {
		super.onSaveInstanceState(aOutState);
		saveModelState(aOutState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ctrl_notifyServerHeartbeat(); // 发送一下心跳
		ctrl_refreshAccount();
		ui_updateAll();
		// Registration happens on every resume after the account is refreshed, and it is undone in
		// onPause.
		FAccountResChangedObserverHandle = TBusiness.resourceManager().registerResChangedObserver(TBusiness.accountManager().getFolderPath(), TResType.Account, true, this);
	}
	
	@Override
	protected void onPause() {
		// Unregistering before super.onPause means no account callbacks arrive while the screen is
		// paused.
		TBusiness.resourceManager().unRegisterResChangedObserver(FAccountResChangedObserverHandle);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (FNewAppCheckTimer != null) {
			FNewAppCheckTimer.cancel();
			// Clearing the field lets initNewAppCheck create a fresh timer if it is called again.
			FNewAppCheckTimer = null;
		}
		super.onDestroy();
		TActivityManager.mainActivityDestroy();
	}

	@Override
	public void resourceChanged(TResPath aPath, TResType aType) {
		// Only Account-type changes reload the account; resourceModified ignores every change.
		if (aType == TResType.Account) {
			ctrl_refreshAccount();
		}
	}
	
	@Override
	public void resourceModified(TResPath aPath, TResId aResId) {
	}

	public void informationButtonOnClick(View aView) {
		Intent mIntent = TInformationListActivity.newIntent(this);
		startActivity(mIntent);
	}
	
	public void mailButtonOnClick(View aView) {
		ctrl_showMailList(FAccountPath);
	}
	
	public void configButtonOnClick(View aView) {
		Intent mIntent = new Intent(this, TConfigActivity.class);
		startActivity(mIntent);
	}
	
	private void restoreModelState(Bundle aSavedState) {
		// Reads the same "AccountPath" key that saveModelState writes, using the matching decode
		// call.
		FAccountPath = TResPath.decodeFromString(aSavedState.getString("AccountPath"));
	}

	private void saveModelState(Bundle aOutState) {
		aOutState.putString("AccountPath", TResPath.encodeToString(FAccountPath));
	}

	
	private void ui_updateAll() {
	}
	
	/**
	 * Lists the accounts in the account folder and picks the default through
	 * TUiUtils.defaultAccountPath. The push receiver then gets an empty array or a one-element
	 * array, so it is given at most one account.
	 */
	private void ctrl_refreshAccount() {
		TResourceManager mResourceManager = TBusiness.resourceManager();
		IResVisitor mVisitor = mResourceManager.list(TBusiness.accountManager().getFolderPath(), TResType.Account, null, null);
		ctrl_setAccountPath(TUiUtils.defaultAccountPath(mVisitor));
		TResPath[] mPaths;
		if (FAccountPath == null) {
			mPaths = new TResPath[0];
		} else {
			mPaths = new TResPath[] {FAccountPath};
		}
		TJPushReceiver.setAccounts(getApplicationContext(), mPaths);
	}
	
	/**
	 * A null argument clears the stored path.
	 */
	private void ctrl_setAccountPath(TResPath aPath) {
		FAccountPath = null;
		if (aPath != null) {
			FAccountPath = aPath;
		}
	}
	
	/**
	 * With no accounts at all, settings open in add mode. Otherwise the mail list opens only when
	 * the given path contains an account path; if it doesn't, the click does nothing.
	 */
	private void ctrl_showMailList(TResPath aPath) {
		IResVisitor mVisitor = TBusiness.resourceManager().list(TBusiness.accountManager().getFolderPath(), TResType.Account, null, null);
		if (mVisitor == null || mVisitor.count() == 0) {
			TUiUtils.toastMessage(this, R.string.three_no_logon);
			Intent mIntent = new Intent(this, TConfigActivity.class);
			mIntent.putExtra("AddMode", true);
			startActivity(mIntent);
		} else {
			if (TResPathUtils.isContainAccountPath(aPath)) {
				Intent mIntent = TMailListActivity.newIntent(this, aPath);
				startActivity(mIntent);
			}
		}
	}

	/**
	 * After a success, calls are skipped until 24 hours have passed; after a failure, they are
	 * skipped for 60 seconds. A last time of 0 means no attempt yet, so the first call always
	 * sends. For example, a failure at t=1,000,000 ms blocks a resume at t=1,030,000 (1,060,000 >
	 * 1,030,000), but one at t=1,070,000 sends again.
	 */
	private void ctrl_notifyServerHeartbeat() {
		long FNotifyServerHeartbeatInterval = 24 * 3600000;
		long FNotifyServerHeartbeatRetryInterval = 60000;
		if (FNotifyServerHeartbeatOk) {
			if (FNotifyServerHeartbeatLastTime + FNotifyServerHeartbeatInterval > System.currentTimeMillis()) {
				return;
			}
			FNotifyServerHeartbeatOk = false;
		} else if (FNotifyServerHeartbeatLastTime != 0
				&& FNotifyServerHeartbeatLastTime + FNotifyServerHeartbeatRetryInterval > System.currentTimeMillis()) {
			return;
		}
		// Captured at call time, so the background step sends the account that was current when
		// the heartbeat started.
		final TResPath mAccountPath = FAccountPath;
		TUiUtils.progressInBackground(null, new IProgress() {
			
			private boolean FRet;
			@Override
			public void executing(Handler aUiHandler) {
				// FRet carries the server answer from executing to completion.
				FRet = TBusiness.configManager().notifyServerHeartbeat(mAccountPath, "Main");
			}
			
			@Override
			public void completion() {
				// Both branches stamp the time; only the Ok flag decides whether the next wait is
				// 24 hours or 60 seconds.
				if (FRet) {
					FNotifyServerHeartbeatOk = true;
					FNotifyServerHeartbeatLastTime = System.currentTimeMillis();
				} else {
					FNotifyServerHeartbeatLastTime = System.currentTimeMillis();
				}
			}
		});
	}

}
