/*
 * Drives the push receiver with broadcasts shaped like the push service's. A received notice must
 * mark the account's mail as changed, and opening one must route through the splash screen to that
 * account's in-box, or to a toast when another account is current. The device's push tags must
 * come to hold the logged-on account's id. The Config qualifier runs every test with Simplified
 * Chinese resources.
 */
package com.dorraria.itlp.cycii.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.resource.type.IResChangedObserver;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.home.TMainActivity;
import com.dorraria.itlp.cycii.ui.three.home.TSplashActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.jpush.android.api.JPushInterface;

@Config(qualifiers = "zh-rCN")
public class TPushTest extends TCentreServerTestBase {

	/** A new-mail notice as the push service broadcasts it. */
	private static void broadcast(String aAction, TResPath aAccountPath) {
		Intent mIntent = new Intent(aAction);
		// The app's package name is added as the category, as in the notices this helper imitates.
		mIntent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		mIntent.putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
		// The extra is a JSON text whose accountId is the last id of the given account path; the
		// opening test later reads m1 back as the last opened message id.
		mIntent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"accountId\": \"" + aAccountPath.last().Id
				+ "\", \"time\": \"1800000000000\", \"okNum\": \"3\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(mIntent);
		// Idling the main looper runs the queued delivery, so the receiver has acted before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNoticeRefreshesThatAccountsMail() throws Exception {
		TLogonTest.logOn(null, "hana@example.com", "pw");
		TResPath mAccount = TUiUtils.defaultAccountPath(null);
		// An AtomicBoolean gives the anonymous observer a flag it can set, since a captured local
		// must stay effectively final.
		AtomicBoolean mChanged = new AtomicBoolean();
		// The observer watches Mail resources under the account's mail root folder, so the notice
		// must be mapped from its accountId to that folder to trip it.
		TBusiness.resourceManager().registerResChangedObserver(TBusiness.mailManager().getRootFolderPathByAccountPath(mAccount),
				TResType.Mail, false, new IResChangedObserver() {
					@Override
					public void resourceChanged(TResPath aPath, TResType aType) {
						mChanged.set(true);
					}

					@Override
					public void resourceModified(TResPath aPath, TResId aResId) {
					}
				});
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, mAccount);
		assertTrue(mChanged.get());
	}

	@Test
	public void openingTheNoticeOpensTheInBoxOfTheDefaultAccountOrSaysWhyNot() throws Exception {
		TLogonTest.logOn(null, "ivan@example.com", "pw");
		TResPath mIvan = TUiUtils.defaultAccountPath(null);
		Application mApp = RuntimeEnvironment.getApplication();

		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, mIvan);
		// Opening records the message id from the extras as the last opened one.
		assertEquals("m1", JPushInterface.getLastOpenedMsgId());
		// The toast is checked only by its leading text, the email of the account the notice was
		// for.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ivan@example.com"));
		Intent mOpen = shadowOf(mApp).getNextStartedActivity();
		assertEquals(TSplashActivity.class.getName(), mOpen.getComponent().getClassName());
		assertEquals("openMail", mOpen.getStringExtra("Action"));

		// Building the splash screen from the started intent replays what opening the notice
		// launches; the idle lets its openMail action run.
		TSplashActivity mSplash = Robolectric.buildActivity(TSplashActivity.class, mOpen).setup().get();
		ShadowLooper.idleMainLooper();
		// The main screen is started first unless one is open already.
		Intent mList = shadowOf(mSplash).getNextStartedActivity();
		if (mList.getComponent().getClassName().equals(TMainActivity.class.getName()))
			mList = shadowOf(mSplash).getNextStartedActivity();
		assertEquals(TMailListActivity.class.getName(), mList.getComponent().getClassName());
		// The list screen's Path extra is the encoded in-box path of the notice's account, decoded
		// here to compare with the mail manager's own path.
		assertEquals(TBusiness.mailManager().getBoxPathByAccountPath(mIvan, TMailFolderType.InBox),
				TResPath.decodeFromString(mList.getStringExtra("Path")));

		// Another account logged on since: the notice for Ivan's mail says his is not current.
		TLogonTest.logOn(null, "jane@example.com", "pw");
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, mIvan);
		// The second opening's intent is again taken from the application's started activities,
		// then built into a new splash screen.
		mSplash = Robolectric.buildActivity(TSplashActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(mApp.getString(R.string.three_account_of_mail_no_current), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAccountsAreTheTagsAndABusyAnswerIsTriedAgain() throws Exception {
		TLogonTest.logOn(null, "kim@example.com", "pw");
		String mId = TUiUtils.defaultAccountPath(null).last().Id;
		// The fake push interface gives the given answer to the next tag request, so the main
		// screen's first attempt does not take.
		JPushInterface.answerNextSetTags(6002);
		// Setting up the main screen is what sends the tags in this test.
		Robolectric.buildActivity(TMainActivity.class).setup();
		// Tried again ten seconds after the busy answer.
		waitFor(() -> JPushInterface.getTags().equals(Collections.singleton(mId)));
	}
}
