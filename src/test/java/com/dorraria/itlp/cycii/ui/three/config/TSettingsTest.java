/*
 * Taps rows of the settings list by position against a server started once for the class with two
 * published versions. The positions used are 1 account, 2 add or log off, 3 title, 4 about, 5
 * guide and 6 update check, plus 7 to 9 once debug mode is on. Each expected start is popped from
 * the activity shadow, so intents are read in the order of the clicks.
 */
package com.dorraria.itlp.cycii.ui.three.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.debug.TDebugGYTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TDebugTestActivity;
import com.dorraria.itlp.cycii.ui.debug.TResourceBrowserActivity;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.three.home.TGuideActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class TSettingsTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// The second entry is forced and is the running version named in the about dialog; the
		// first is newer and not forced.
		startServer("{\"AppUpdate\": {\"VersionList\": [{\"Version\": \"v2.3.0 Build 130\", \"ShortDescribe\": \"faster\","
				+ " \"PublishDate\": \"2026-12-01\", \"ForceInstallFlag\": \"false\", \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.3.0.apk\"},"
				+ " {\"Version\": \"v2.0.0 Build 100\", \"ShortDescribe\": \"running\", \"PublishDate\": \"2026-06-01\", \"ForceInstallFlag\": \"true\","
				+ " \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.0.0.apk\"}]}}");
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String startedClass(TLogonTest.TConfigActivityRows aRows) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next start
		// in turn.
		return shadowOf(aRows.FScreen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logOnThenLogOutFromTheAccountRows() throws Exception {
		TLogonTest.TConfigActivityRows mRows = new TLogonTest.TConfigActivityRows();
		// With no account, rows 1 and 2 both open the add-account screen; row 2's AccountPath
		// extra decodes to null.
		mRows.click(1);
		assertEquals(TAddAccountActivity.class.getName(), startedClass(mRows));
		mRows.click(2);
		Intent mAdd = shadowOf(mRows.FScreen).getNextStartedActivity();
		assertNull(TResPath.decodeFromString(mAdd.getStringExtra("AccountPath")));

		TLogonTest.logOn(null, "gina@example.com", "pw");
		// A new rows object is needed because the list content is fixed when the settings activity
		// is created.
		mRows = new TLogonTest.TConfigActivityRows();
		TResPath mPath = TUiUtils.defaultAccountPath(null);
		mRows.click(1);
		assertEquals(mPath, TResPath.decodeFromString(shadowOf(mRows.FScreen).getNextStartedActivity().getStringExtra("AccountPath")));

		// With an account, row 2 asks before logging off. Confirming removes the local account and
		// clears the default path.
		mRows.click(2);
		assertEquals(mRows.FScreen.getString(R.string.three_query_logon), shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the positive button before the account state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(TBusiness.accountManager().localAccountExist(mPath));
		assertNull(TUiUtils.defaultAccountPath(null));
	}

	@Test
	public void aboutIntroductionAndTheUpdateCheck() throws Exception {
		TLogonTest.TConfigActivityRows mRows = new TLogonTest.TConfigActivityRows();
		mRows.click(4);
		assertEquals(mRows.FScreen.getString(R.string.three_wallcomm_cyc, "v2.0.0 Build 100"), shadowOf(latestDialog()).getMessage().toString());

		mRows.click(5);
		Intent mGuide = shadowOf(mRows.FScreen).getNextStartedActivity();
		assertEquals(TGuideActivity.class.getName(), mGuide.getComponent().getClassName());
		assertFalse(mGuide.getBooleanExtra("isFirst", true));

		mRows.click(6);
		// The wait passes over the progress dialog and any dialog without the new-version title.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && shadowOf(latestDialog()).getTitle() != null
				&& shadowOf(latestDialog()).getTitle().toString().equals(mRows.FScreen.getString(R.string.three_update_has_new_version)));
		// The forced entry is the running version itself, not newer: the update may be skipped.
		assertEquals(String.format(mRows.FScreen.getString(R.string.three_update_has_new_version_may_update), "v2.3.0 Build 130", "faster"),
				shadowOf(latestDialog()).getMessage().toString());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent mView = shadowOf(mRows.FScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mView.getAction());
		// The install link is the server URL, then Update/Install/, then the newer entry's
		// SetupUrl.
		assertEquals(FServer.url() + "Update/Install/cycii-2.3.0.apk", mView.getData().toString());
	}

	@Test
	public void sixQuickTapsOnTheSystemTitleShowTheDebugRows() {
		TLogonTest.TConfigActivityRows mRows = new TLogonTest.TConfigActivityRows();
		assertEquals(7, mRows.FList.getAdapter().getCount());
		// The six taps run back to back, with nothing idling the looper between them.
		for (int i = 0; i < 6; i++)
			mRows.row(3).performClick();
		assertTrue(TBusiness.configManager().getDebugMode());

		mRows = new TLogonTest.TConfigActivityRows();
		// After debug mode is saved, a new settings screen lists three debug rows after the seven
		// normal ones.
		assertEquals(10, mRows.FList.getAdapter().getCount());
		mRows.click(7);
		assertEquals(TResourceBrowserActivity.class.getName(), startedClass(mRows));
		mRows.click(8);
		assertEquals(TDebugTestActivity.class.getName(), startedClass(mRows));
		mRows.click(9);
		assertEquals(TDebugGYTestActivity.class.getName(), startedClass(mRows));
	}
}
