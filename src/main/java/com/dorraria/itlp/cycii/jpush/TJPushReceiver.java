/*
 * Handles JPush broadcasts for new-mail notices and registers the user's accounts as JPush tags.
 * When a notification arrives, its extras JSON names an account, a time and a count, and a
 * positive count tells the mail manager that the server's mail for that account changed. When the
 * user opens the notification, the same data drives a toast, a statistics event and a launch of
 * the splash activity aimed at that account's inbox. setAccounts stores account ids in one shared
 * static tag setter, which pushes them to JPush on a background thread and retries after a delay
 * on response code 6002.
 */
package com.dorraria.itlp.cycii.jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tencent.stat.StatService;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.three.home.TSplashActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class TJPushReceiver extends BroadcastReceiver {
	/**
	 * Single shared instance, so every setAccounts call replaces the same id set and JPush results
	 * come back to this object.
	 */
	private static TSetAccountTags FSetAccountTags = new TSetAccountTags();

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		Bundle mBundle = aIntent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(aIntent.getAction())) {
			try {
				// getString throws when a key is missing, and parseLong or parseInt throw on
				// non-numeric text; the catch below then drops the notice. For example, okNum "3"
				// notifies the mail manager, while "0" does nothing.
				String mExtraJson = mBundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject mJsonObj = new JSONObject(mExtraJson);
				String mAccountId = mJsonObj.getString("accountId");
				String mTimeStr = mJsonObj.getString("time");
				String mOkNumberStr = mJsonObj.getString("okNum");
				if (!TBizUtils.isEmptyString(mAccountId) && !TBizUtils.isEmptyString(mTimeStr) && !TBizUtils.isEmptyString(mOkNumberStr)) {
					Date mDate = new Date(Long.parseLong(mTimeStr));
					int mOkNumber = Integer.parseInt(mOkNumberStr);
					if (mOkNumber > 0) {
						StatService.trackCustomEvent(aContext, "jpush_receive_new_mail_notice", "");
						// The account path is the account folder path with a TResId of type
						// Account and the pushed id appended.
						TResPath mAccountPath = TResPath.pathOfAppend(TBusiness.accountManager().getFolderPath(),
								new TResId(TResType.Account, mAccountId));
						TBusiness.mailManager().notifyServerMailChanged(mAccountPath);
					}
				}
			} catch (Throwable exp) {
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(aIntent.getAction())) {
			// 上报点击的状态
			JPushInterface.reportNotificationOpened(aContext, mBundle.getString(JPushInterface.EXTRA_MSG_ID));

			try {
				String mExtraJson = mBundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject mJsonObj = new JSONObject(mExtraJson);
				String mAccountId = mJsonObj.getString("accountId");
				String mTimeStr = mJsonObj.getString("time");
				String mOkNumberStr = mJsonObj.getString("okNum");
				if (!TBizUtils.isEmptyString(mAccountId) && !TBizUtils.isEmptyString(mTimeStr) && !TBizUtils.isEmptyString(mOkNumberStr)) {
					Date mDate = new Date(Long.parseLong(mTimeStr));
					int mOkNumber = Integer.parseInt(mOkNumberStr);
					if (mOkNumber > 0) {
						TResPath mAccountPath = TResPath.pathOfAppend(TBusiness.accountManager().getFolderPath(),
								new TResId(TResType.Account, mAccountId));
						// Only accounts present locally go further; an unknown id ends here with
						// no toast and no launch.
						TAccount mAccount = TBusiness.accountManager().getLocalAccount(mAccountPath);
						if (mAccount != null) {
							// 提示新邮件
							String mInfo = String.format(Locale.getDefault(), aContext.getString(R.string.jpush_prompt), mAccount.Email,
									TUiUtils.goodStringOfDate(aContext, mDate), mOkNumber);
							TUiUtils.toastMessage(aContext, mInfo);

							// 统计数据
							Properties mProp = new Properties();
							mProp.setProperty("mode", "startSplashActivity");
							StatService.trackCustomKVEvent(aContext, "jpush_open_new_mail_notice", mProp);

							// 打开新邮件
							TResPath mInBoxPath = TBusiness.mailManager().getBoxPathByAccountPath(mAccountPath, TMailFolderType.InBox);
							if (mInBoxPath != null) {
								Bundle mIntentBundle = new Bundle();
								mIntentBundle.putString("Action", "openMail");
								mIntentBundle.putString("Path", TResPath.encodeToString(mInBoxPath));
								Intent mIntent = new Intent(aContext, TSplashActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
								// not an activity. SINGLE_TOP reuses the splash activity when it
								// is already on top.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mIntent.putExtras(mIntentBundle);
								// With request code 0 and FLAG_UPDATE_CURRENT, an existing
								// matching pending intent takes these new extras. FLAG_ONE_SHOT
								// lets it be sent only once.
								PendingIntent.getActivity(aContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT).send();
							}
						}
					}
				}
			} catch (Throwable exp) {
			}
		}
	}

	public static void setAccounts(Context aContext, TResPath[] aPaths) {
		FSetAccountTags.setAccounts(aContext, aPaths);
	}

	/**
	 * Holds the latest account id set and the context to register it with. setAccounts must run
	 * before setTags, because FContext starts null.
	 */
	static class TSetAccountTags implements TagAliasCallback {
		private Context FContext;
		private final HashSet<String> FAccountIdSet = new HashSet<String>();

		private TSetAccountTags() {
		}

		final synchronized void setTags() {
			Locale mLocale = TUiUtils.getLocaleFromContext(FContext);
			// For an English locale the account ids are not sent; one fixed tag replaces them.
			if (TUiUtils.isEnglishLocal(mLocale)) {
				HashSet<String> mIdSet = new HashSet<String>();
				mIdSet.add("--++--++--++--++--");
				JPushInterface.setTags(FContext, mIdSet, this);
			} else {
				JPushInterface.setTags(FContext, FAccountIdSet, this);
			}
		}

		/**
		 * Runs setTags off the calling thread, after aWaitTime milliseconds when that is positive.
		 * An interrupt during the wait skips this attempt.
		 */
		private void trySetTags(final long aWaitTime) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (aWaitTime > 0) {
							Thread.sleep(aWaitTime);
						}
						setTags();
					} catch (InterruptedException exp) {
					}
				}
			}).start();
		}

		@Override
		public void gotResult(int aResponseCode, String aAlias, Set<String> aTags) {
			// Code 0 is success and needs nothing. 6002 starts another attempt after 10 seconds,
			// and any other code is only logged.
			if (aResponseCode != 0) {
				switch (aResponseCode) {
				case 6002: // 延迟 一定时间 再重试
					trySetTags(10000);
					break;
				default:
					Log.d("TSetAccountTags", "gotResult aResponseCode = " + aResponseCode);
					break;
				}
			}
		}

		/**
		 * Synchronized with setTags, so a registration never reads the set while it is being
		 * rebuilt.
		 */
		public synchronized void setAccounts(Context aContext, TResPath[] aPaths) {
			FContext = aContext;

			FAccountIdSet.clear();
			if (aPaths != null) {
				for (TResPath mPath : aPaths) {
					TResPath mAccountPath = TResPathUtils.accountPathFromPath(mPath);
					if (mAccountPath != null) {
						// Paths that resolve to the same account add one id, since the set ignores
						// duplicates. A null path array leaves the set empty.
						FAccountIdSet.add(mAccountPath.last().Id);
					}
				}
			}

			trySetTags(0);
		}
	}
}
