/*
 * Robolectric tests for the second-generation screens: the splash and first-run guide, the
 * add-account wizard, the main screen's account spinner and tiles, and the settings list. The
 * public static helpers tap, edits and addAccount are shared with other tests. They idle the main
 * looper before reading views, and addAccount tells wizard steps apart by how many EditTexts are
 * shown. Accounts persist between steps within a test, so later assertions read them back through
 * the business layer. The server is seeded with one app-update entry, which the settings update
 * row shows.
 */
package com.dorraria.itlp.cycii.ui.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.home.TMainScreenTest;
import com.dorraria.itlp.cycii.ui.two.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.two.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.two.product.TProductScreensTest;
import com.dorraria.itlp.cycii.ui.two.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.two.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TSecondGenerationTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// The short description "calmer" is what the update check at 551 waits for in its alert.
		startServer("{\"AppUpdate\": {\"VersionList\": [{\"Version\": \"v2.4.0 Build 140\", \"ShortDescribe\": \"calmer\","
				+ " \"PublishDate\": \"2026-12-01\", \"ForceInstallFlag\": \"false\", \"Type\": \"Release\", \"SetupUrl\": \"cycii-2.4.0.apk\"}]}}");
	}

	/** The view showing aText (a button, a row's title), clicked. */
	public static void tap(Activity aScreen, String aText) {
		// Idling first lets posted layout and visibility changes land. Views that are not shown
		// are skipped, so a hidden view with the same text is never clicked.
		ShadowLooper.idleMainLooper();
		for (TextView mView : TLogonTest.views(aScreen.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (mView.isShown() && aText.equals(mView.getText().toString())) {
				mView.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		// Fails naming the text when no shown view matches.
		throw new AssertionError("no " + aText);
	}

	public static List<EditText> edits(Activity aScreen) {
		// Idles before collecting, so fields added by posted work are counted; addAccount's waits
		// rely on this.
		ShadowLooper.idleMainLooper();
		return TLogonTest.views(aScreen.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
	}

	/** A new account through the wizard: step one's address, step two's guessed settings, step three's caption and password. */
	static TAddAccountActivity addAccount(String aEmail, String aCaption) throws Exception {
		TAddAccountActivity mWizard = Robolectric.buildActivity(TAddAccountActivity.class,
				TAddAccountActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), null)).setup().get();
		// Step one has a single field for the address. Five fields mean step two has appeared, and
		// two fields mean step three.
		edits(mWizard).get(0).setText(aEmail);
		tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 5);
		tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 2);
		edits(mWizard).get(0).setText(aCaption);
		edits(mWizard).get(1).setText("pw");
		tap(mWizard, "完成");
		waitFor(mWizard::isFinishing);
		return mWizard;
	}

	@Test
	public void splashThenTheGuideOnTheFirstRunThenTheMainScreen() {
		// Back on the splash before its delay ends starts nothing.
		ActivityController<TSplashActivity> mLeft = Robolectric.buildActivity(TSplashActivity.class).setup();
		// Back is pressed and the splash destroyed before its delay. Idling three seconds
		// afterwards lets any delayed start run, and none may appear.
		mLeft.get().onBackPressed();
		mLeft.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(mLeft.get()).getNextStartedActivityForResult());

		TSplashActivity mSplash = Robolectric.buildActivity(TSplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// On the first run the splash starts the guide for a result; only an OK result passed back
		// starts the main screen.
		Intent mGuide = shadowOf(mSplash).getNextStartedActivityForResult().intent;
		assertEquals(TGuideActivity.class.getName(), mGuide.getComponent().getClassName());
		Robolectric.buildActivity(TGuideActivity.class, mGuide).setup();
		shadowOf(mSplash).receiveResult(mGuide, Activity.RESULT_OK, null);
		assertEquals(TMainActivity.class.getName(), shadowOf(mSplash).getNextStartedActivity().getComponent().getClassName());

		// A second splash, after the guide was completed once, starts the main screen directly
		// with no guide.
		TSplashActivity mAgain = Robolectric.buildActivity(TSplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(TMainActivity.class.getName(), shadowOf(mAgain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWizardAddsAnAccountChecksItsStepsAndStepTwoReturnsToStepThree() throws Exception {
		TAddAccountActivity mWizard = Robolectric.buildActivity(TAddAccountActivity.class,
				TAddAccountActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), null)).setup().get();
		edits(mWizard).get(0).setText("ivo@example.com");
		tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 5);
		// Step two: the settings guessed from the address; a missing user name is refused.
		assertEquals("pop.example.com", edits(mWizard).get(0).getText().toString());
		edits(mWizard).get(4).setText("");
		tap(mWizard, "下一步");
		// Index 4 was emptied, and the next tap must raise the checked alert instead of moving on.
		assertEquals("请输入用户名", TProductScreensTest.alert());
		edits(mWizard).get(4).setText("ivo");
		tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 2);
		edits(mWizard).get(0).setText("Ivo");
		edits(mWizard).get(1).setText("pw");
		tap(mWizard, "完成");
		waitFor(mWizard::isFinishing);

		// An address the server holds (gone from this device, as a log out leaves it) goes straight
		// to step three, whose manual settings open step two; its back button returns to step three.
		TBusiness.accountManager().deleteAccount(TBusiness.accountManager().localAccountPathByEmail("ivo@example.com"));
		TAddAccountActivity mKnown = Robolectric.buildActivity(TAddAccountActivity.class,
				TAddAccountActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), null)).setup().get();
		edits(mKnown).get(0).setText("ivo@example.com");
		tap(mKnown, "下一步");
		// The server already knows this address, so the next tap lands on step three (two fields)
		// and skips step two.
		waitFor(() -> edits(mKnown).size() == 2);
		edits(mKnown).get(0).setText("Ivo at work");
		tap(mKnown, "手动设置");
		waitFor(() -> edits(mKnown).size() == 5);
		tap(mKnown, "返回");
		waitFor(() -> edits(mKnown).size() == 2);
		// The caption typed before the detour through step two is still in place after its back
		// button.
		assertEquals("Ivo at work", edits(mKnown).get(0).getText().toString());
		edits(mKnown).get(1).setText("pw");
		tap(mKnown, "完成");
		waitFor(mKnown::isFinishing);

		TResPath mPath = TBusiness.accountManager().localAccountPathByEmail("ivo@example.com");
		assertNotNull(mPath);
		assertEquals("Ivo at work", TBusiness.accountManager().getLocalAccount(mPath).Caption);
	}

	@Test
	public void theMainScreenSpinnerSetsTheDefaultAccountAndTheButtonsOpenTheScreens() throws Exception {
		// With no account yet, the main screen starts settings in add mode.
		TMainActivity mEmpty = Robolectric.buildActivity(TMainActivity.class).setup().get();
		Intent mAdd = shadowOf(mEmpty).getNextStartedActivity();
		assertEquals(TConfigActivity.class.getName(), mAdd.getComponent().getClassName());
		assertTrue(mAdd.getBooleanExtra("AddMode", false));

		addAccount("jon@example.com", "Jon");
		addAccount("kay@example.com", "Kay");
		TMainActivity mMain = Robolectric.buildActivity(TMainActivity.class).setup().get();
		IcsSpinner mSpinner = (IcsSpinner) mMain.findViewById(R.id.spinner1);
		assertEquals(2, mSpinner.getAdapter().getCount());
		// With two entries, 1 - position flips the selection: 0 becomes 1 and 1 becomes 0.
		int mOther = 1 - mSpinner.getSelectedItemPosition();
		mSpinner.setSelection(mOther);
		ShadowLooper.idleMainLooper();
		// The config's default account id must equal the last segment of the default account path.
		assertEquals(TBusiness.configManager().DefaultAccountResId, TUiUtils.defaultAccountPath(null).last());

		View mRoot = mMain.getWindow().getDecorView();
		String[][] mButtons = {{mMain.getString(R.string.two_main_promote), TPromoteTemplateListActivity.class.getName()},
				{mMain.getString(R.string.two_main_product), TProductListActivity.class.getName()},
				{mMain.getString(R.string.three_mail), TMailListActivity.class.getName()},
				{mMain.getString(R.string.two_contact_person), TContactMainListActivity.class.getName()},
				{mMain.getString(R.string.three_setup), TConfigActivity.class.getName()}};
		// Each tile label is paired with the class it must start. Each start is removed as it is
		// checked, so each pass sees only its own.
		for (String[] mButton : mButtons) {
			TMainScreenTest.clickTile(mRoot, mButton[0]);
			assertEquals(mButton[1], shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsListAccountsAboutGuideUpdateAndTheDebugRows() throws Exception {
		addAccount("lea@example.com", "Lea");
		TConfigActivity mSettings = Robolectric.buildActivity(TConfigActivity.class).setup().get();
		ListView mRows = TLogonTest.views(mSettings.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(7, mRows.getAdapter().getCount());
		// The account's row edits it; the add button starts the wizard.
		mRows.performItemClick(null, 1, 1);
		Intent mEdit = shadowOf(mSettings).getNextStartedActivity();
		assertEquals(TAddAccountActivity.class.getName(), mEdit.getComponent().getClassName());
		// All queued intents are drained and the last one kept, so mStarted is the wizard started
		// by the add tap.
		tap(mSettings, "添加邮箱");
		Intent mStarted = shadowOf(mSettings).getNextStartedActivity();
		for (Intent mNext = mStarted; mNext != null; mNext = shadowOf(mSettings).getNextStartedActivity())
			mStarted = mNext;
		// A null decoded AccountPath means the wizard opens for a new account.
		assertNull(TResPath.decodeFromString(mStarted.getStringExtra("AccountPath")));

		// Rows 4, 5 and 6 give an alert with the build text, the guide, and the update alert that
		// must show the seeded description.
		mRows.performItemClick(null, 4, 4);
		assertTrue(TProductScreensTest.alert().contains("v2.0.0 Build 100"));
		mRows.performItemClick(null, 5, 5);
		assertEquals(TGuideActivity.class.getName(), shadowOf(mSettings).getNextStartedActivity().getComponent().getClassName());
		mRows.performItemClick(null, 6, 6);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && TProductScreensTest.alert().contains("calmer"));

		// Six quick taps on the add-account row turn on debug mode.
		mRows.measure(0, 0);
		mRows.layout(0, 0, 480, 2000);
		for (int i = 0; i < 7; i++)
			mRows.getChildAt(2).performClick();
		assertTrue(TBusiness.configManager().getDebugMode());

		// The account's row opens its wizard: modified, then deleted from step one.
		TAddAccountActivity mModify = Robolectric.buildActivity(TAddAccountActivity.class, mEdit).setup().get();
		tap(mModify, "下一步");
		waitFor(() -> edits(mModify).size() == 2);
		edits(mModify).get(0).setText("Lea at home");
		edits(mModify).get(1).setText("pw");
		tap(mModify, "完成");
		waitFor(mModify::isFinishing);
		// The saved caption is read back through the AccountPath carried by the same intent.
		assertEquals("Lea at home", TBusiness.accountManager().getLocalAccount(TResPath.decodeFromString(mEdit.getStringExtra("AccountPath"))).Caption);
		// A fresh wizard on the same intent deletes the account; once the dialog is confirmed, the
		// address no longer resolves.
		TAddAccountActivity mWizard = Robolectric.buildActivity(TAddAccountActivity.class, mEdit).setup().get();
		com.dorraria.itlp.cycii.ui.three.mail.TMailListTest.clickButton(mWizard, 0, "删除");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(TBusiness.accountManager().localAccountPathByEmail("lea@example.com"));
	}
}
