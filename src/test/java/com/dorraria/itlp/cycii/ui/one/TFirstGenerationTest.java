/*
 * Tests the first-generation account wizard and main screen. The wizard is driven step by step,
 * and the number of EditTexts on screen tells which step shows: the address step comes first, then
 * five fields for server settings, then two for caption and password. waitFor polls that count
 * between steps. addAccount runs the whole path for other tests. The main screen test uses two
 * added accounts to show the spinner switching the account its tiles open.
 */
package com.dorraria.itlp.cycii.ui.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment.IAddAccountActivity;
import com.dorraria.itlp.cycii.ui.one.config.normal.TConfigActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.one.product.list.TProductListActivity;
import com.dorraria.itlp.cycii.ui.one.promote.list.TPromoteTemplateListActivity;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.home.TMainScreenTest;
import com.dorraria.itlp.cycii.ui.two.TSecondGenerationTest;
import com.dorraria.itlp.cycii.ui.two.product.TProductScreensTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class TFirstGenerationTest extends TCentreServerTestBase {

	static List<EditText> edits(Activity aScreen) {
		// Delegates to the second-generation helper that collects a screen's EditTexts.
		return TSecondGenerationTest.edits(aScreen);
	}

	/** The wizard from the settings' add button: address, guessed settings, caption and password. */
	static TAddAccountActivity addAccount(String aEmail, String aCaption) throws Exception {
		// The wizard is built from the intent the settings' add button starts.
		TConfigActivity mSettings = Robolectric.buildActivity(TConfigActivity.class).setup().get();
		TSecondGenerationTest.tap(mSettings, "添加邮箱");
		TAddAccountActivity mWizard = Robolectric.buildActivity(TAddAccountActivity.class,
				shadowOf(mSettings).getNextStartedActivity()).setup().get();
		edits(mWizard).get(0).setText(aEmail);
		TSecondGenerationTest.tap(mWizard, "下一步");
		// Five fields mean the settings step shows; they are left as filled in.
		waitFor(() -> edits(mWizard).size() == 5);
		TSecondGenerationTest.tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 2);
		edits(mWizard).get(0).setText(aCaption);
		edits(mWizard).get(1).setText("pw");
		TSecondGenerationTest.tap(mWizard, "完成");
		// The wizard finishes once the account is saved.
		waitFor(mWizard::isFinishing);
		return mWizard;
	}

	@Test
	public void theWizardChecksTheAddressGuessesTheSettingsAndSavesTheAccount() throws Exception {
		TConfigActivity mSettings = Robolectric.buildActivity(TConfigActivity.class).setup().get();
		TSecondGenerationTest.tap(mSettings, "添加邮箱");
		TAddAccountActivity mWizard = Robolectric.buildActivity(TAddAccountActivity.class,
				shadowOf(mSettings).getNextStartedActivity()).setup().get();
		// Next with an empty address raises an alert, read through TProductScreensTest.alert.
		TSecondGenerationTest.tap(mWizard, "下一步");
		assertEquals("请输入邮箱地址", TProductScreensTest.alert());
		edits(mWizard).get(0).setText("not an address");
		TSecondGenerationTest.tap(mWizard, "下一步");
		assertEquals("邮箱地址格式有误", TProductScreensTest.alert());
		edits(mWizard).get(0).setText("pia@example.com");
		TSecondGenerationTest.tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 5);
		// The first settings field must hold the incoming server guessed from the address's
		// domain.
		assertEquals("pop.example.com", edits(mWizard).get(0).getText().toString());
		TSecondGenerationTest.tap(mWizard, "下一步");
		waitFor(() -> edits(mWizard).size() == 2);
		edits(mWizard).get(0).setText("Pia");
		edits(mWizard).get(1).setText("pw");
		TSecondGenerationTest.tap(mWizard, "完成");
		waitFor(mWizard::isFinishing);
		// The account is found locally by its email once saved.
		assertNotNull(TBusiness.accountManager().localAccountPathByEmail("pia@example.com"));

		// The same address again is refused.
		TAddAccountActivity mAgain = Robolectric.buildActivity(TAddAccountActivity.class,
				new Intent(mSettings, TAddAccountActivity.class)).setup().get();
		// A new wizard on the same address stops at the first step with an alert.
		edits(mAgain).get(0).setText("pia@example.com");
		TSecondGenerationTest.tap(mAgain, "下一步");
		assertEquals("此邮箱已经被添加", TProductScreensTest.alert());

		// An address the server holds (logged on in ui/three, then gone from this device as its log
		// out leaves it) goes straight to step three, whose manual settings lead to step two and back.
		TLogonTest.logOn(null, "tia@example.com", "pw");
		// Deleting the local copy leaves the account known only to the server, the case this part
		// needs.
		TBusiness.accountManager().deleteAccount(TBusiness.accountManager().localAccountPathByEmail("tia@example.com"));
		TAddAccountActivity mKnown = Robolectric.buildActivity(TAddAccountActivity.class,
				new Intent(mSettings, TAddAccountActivity.class)).setup().get();
		edits(mKnown).get(0).setText("tia@example.com");
		TSecondGenerationTest.tap(mKnown, "下一步");
		// Two fields straight after the address show that the settings step was skipped.
		waitFor(() -> edits(mKnown).size() == 2);
		TSecondGenerationTest.tap(mKnown, "手动设置");
		waitFor(() -> edits(mKnown).size() == 5);
		TSecondGenerationTest.tap(mKnown, "返回");
		waitFor(() -> edits(mKnown).size() == 2);
		// Only the password is set here; the caption field is left as it is.
		edits(mKnown).get(1).setText("pw");
		TSecondGenerationTest.tap(mKnown, "完成");
		waitFor(mKnown::isFinishing);
		assertNotNull(TBusiness.accountManager().localAccountPathByEmail("tia@example.com"));
	}

	@Test
	public void theWizardKeepsEachSslChoiceOnItsOwnServer() {
		// TUiData is tested on its own: init fills its defaults, then the two SSL flags are set
		// opposite, so each must land on its own server's field.
		IAddAccountActivity.TUiData mData = new IAddAccountActivity.TUiData();
		mData.init();
		mData.Email = "quin@example.com";
		mData.Pop3Ssl = false;
		mData.SmtpSsl = true;
		TAccount mAccount = mData.createAccount();
		assertFalse(mAccount.Pop3HasSsl);
		assertTrue(mAccount.SmtpHasSsl);
	}

	@Test
	public void theMainScreenSpinnerAndButtons() throws Exception {
		addAccount("rae@example.com", "Rae");
		addAccount("sol@example.com", "Sol");
		TMainActivity mMain = Robolectric.buildActivity(TMainActivity.class).setup().get();
		IcsSpinner mSpinner = (IcsSpinner) mMain.findViewById(R.id.spinner1);
		// Both added accounts are offered in the spinner.
		assertEquals(2, mSpinner.getAdapter().getCount());
		// The spinner chooses the account the buttons open.
		TMainScreenTest.clickTile(mMain.getWindow().getDecorView(), mMain.getString(R.string.two_main_product));
		// The product tile's intent carries the chosen account in its AccountPath extra.
		String mBefore = shadowOf(mMain).getNextStartedActivity().getStringExtra("AccountPath");
		// One minus the current position picks the other of the two entries: 0 becomes 1, 1
		// becomes 0.
		mSpinner.setSelection(1 - mSpinner.getSelectedItemPosition());
		ShadowLooper.idleMainLooper();
		TMainScreenTest.clickTile(mMain.getWindow().getDecorView(), mMain.getString(R.string.two_main_product));
		assertFalse(mBefore.equals(shadowOf(mMain).getNextStartedActivity().getStringExtra("AccountPath")));

		// Each pair is a tile label from resources and the screen class it must start; the mail
		// tile starts the second-generation mail list.
		String[][] mButtons = {{mMain.getString(R.string.two_main_promote), TPromoteTemplateListActivity.class.getName()},
				{mMain.getString(R.string.two_main_product), TProductListActivity.class.getName()},
				{mMain.getString(R.string.three_mail), com.dorraria.itlp.cycii.ui.two.mail.list.TMailListActivity.class.getName()},
				{mMain.getString(R.string.two_contact_person), TContactMainListActivity.class.getName()},
				{mMain.getString(R.string.three_setup), TConfigActivity.class.getName()}};
		for (String[] mButton : mButtons) {
			TMainScreenTest.clickTile(mMain.getWindow().getDecorView(), mButton[0]);
			// Each started intent is taken off in turn, so each check sees only the screen its own
			// tile started.
			assertEquals(mButton[1], shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
