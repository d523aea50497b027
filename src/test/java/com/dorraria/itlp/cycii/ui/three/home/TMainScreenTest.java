/*
 * Checks the main screen's tiles and its start-up traffic with a test server whose version list
 * holds a newer optional build and an older forced build. Tiles are found by their label through
 * clickTile, and the intents they start are read from the activity shadow. The mail tile, with no
 * account logged on, leads to settings in add mode, whose own start-up behaviour is then checked
 * across a recreate.
 */
package com.dorraria.itlp.cycii.ui.three.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.three.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.three.information.list.TInformationListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TMainScreenTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		startServer("{\"AppUpdate\": {\"VersionList\": [{\"Version\": \"v2.2.0 Build 120\", \"ShortDescribe\": \"newest\","
				+ " \"PublishDate\": \"2026-12-01\", \"ForceInstallFlag\": \"false\", \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.2.0.apk\"},"
				+ " {\"Version\": \"v2.1.0 Build 110\", \"ShortDescribe\": \"older\", \"PublishDate\": \"2026-06-01\", \"ForceInstallFlag\": \"true\","
				+ " \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.1.0.apk\"}]}}");
	}

	/** The tile whose label is aText, clicked through its android:onClick. */
	public static void clickTile(View aRoot, String aText) {
		// A matching shown Button is clicked and not searched further. The walk still goes on
		// through the rest of the tree.
		if (aRoot instanceof Button && aRoot.isShown() && aText.equals(((Button) aRoot).getText().toString())) {
			aRoot.performClick();
			return;
		}
		if (aRoot instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++)
				clickTile(((ViewGroup) aRoot).getChildAt(i), aText);
	}

	@Test
	public void buttonsOpenTheirScreensAndMailWithoutAccountOpensSettingsInAddMode() {
		TMainActivity mMain = Robolectric.buildActivity(TMainActivity.class).setup().get();
		View mRoot = mMain.findViewById(R.id.container);

		clickTile(mRoot, mMain.getString(R.string.three_information));
		assertEquals(TInformationListActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		clickTile(mRoot, mMain.getString(R.string.three_setup));
		Intent mConfig = shadowOf(mMain).getNextStartedActivity();
		assertEquals(TConfigActivity.class.getName(), mConfig.getComponent().getClassName());
		// The settings tile starts settings without the AddMode flag, which is read with a default
		// of false.
		assertTrue(!mConfig.getBooleanExtra("AddMode", false));

		clickTile(mRoot, mMain.getString(R.string.three_mail));
		// No account is logged on here, so the mail tile shows this toast and opens settings with
		// AddMode set.
		assertEquals(mMain.getString(R.string.three_no_logon), ShadowToast.getTextOfLatestToast());
		Intent mAdd = shadowOf(mMain).getNextStartedActivity();
		assertEquals(TConfigActivity.class.getName(), mAdd.getComponent().getClassName());
		assertTrue(mAdd.getBooleanExtra("AddMode", false));

		// Settings in add mode open the account page once, and not again when the device turns.
		org.robolectric.android.controller.ActivityController<TConfigActivity> mSettings = Robolectric.buildActivity(TConfigActivity.class, mAdd).setup();
		assertEquals(TAddAccountActivity.class.getName(), shadowOf(mSettings.get()).getNextStartedActivity().getComponent().getClassName());
		// The first start has already been popped, so any intent found after recreate would come
		// from the rebuilt instance.
		mSettings.recreate();
		assertEquals(null, shadowOf(mSettings.get()).getNextStartedActivity());
	}

	@Test
	public void sendsTheHeartbeatAndHintsThatALaterForcedVersionMustBeInstalled() throws Exception {
		// The count is read before the activity is built, so the wait sees a heartbeat from this
		// launch.
		int mBefore = FServer.heartbeats();
		TMainActivity mMain = Robolectric.buildActivity(TMainActivity.class).setup().get();
		waitFor(() -> FServer.heartbeats() > mBefore);
		// The update check runs ten seconds after the start; v2.1.0, also newer than the running
		// v2.0.0, is forced.
		String mHint = mMain.getString(R.string.three_main_has_new_version_must_update, "v2.2.0 Build 120");
		waitFor(() -> mHint.equals(ShadowToast.getTextOfLatestToast()));
	}
}
