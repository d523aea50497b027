/*
 * Drives the add-account screen under Robolectric as a user would: it fills the edit fields in
 * tree order, taps the visible logon label, then checks what the account manager holds afterward.
 * The static helpers and TConfigActivityRows are shared with the settings, main-screen,
 * information and mail tests. fillAndLogOn returns once the screen is finishing or a non-progress
 * alert is the latest dialog. A test that logs on twice therefore resets ShadowDialog before the
 * second attempt.
 */
package com.dorraria.itlp.cycii.ui.three.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.TAddAccountActivity;
import com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment.TDetailLogonFragment;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class TLogonTest extends TCentreServerTestBase {

	/** The views of aType under aRoot, in screen order. */
	public static <T extends View> List<T> views(View aRoot, Class<T> aType, List<T> aFound) {
		// The walk goes depth-first with each parent before its children. aFound is both filled
		// and returned, so one call can feed a loop directly.
		if (aType.isInstance(aRoot))
			aFound.add(aType.cast(aRoot));
		if (aRoot instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aRoot).getChildCount(); i++)
				views(((ViewGroup) aRoot).getChildAt(i), aType, aFound);
		return aFound;
	}

	public static TAddAccountActivity logOn(TResPath aPath, String... aInputs) throws Exception {
		TAddAccountActivity mScreen = Robolectric.buildActivity(TAddAccountActivity.class,
				TAddAccountActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), aPath)).setup().get();
		fillAndLogOn(mScreen, aInputs);
		return mScreen;
	}

	static void fillAndLogOn(TAddAccountActivity aScreen, String... aInputs) throws Exception {
		View mForm = aScreen.findViewById(R.id.container);
		List<EditText> mEdits = views(mForm, EditText.class, new ArrayList<EditText>());
		// Input i goes to the i-th EditText, so aInputs must not be longer than the field list. A
		// null entry leaves that field as the screen filled it.
		for (int i = 0; i < aInputs.length; i++)
			if (aInputs[i] != null)
				mEdits.get(i).setText(aInputs[i]);
		// The logon button is found by its text, and only shown views count, so a hidden copy of
		// the label is never clicked.
		for (TextView mText : views(mForm, TextView.class, new ArrayList<TextView>()))
			if (mText.isShown() && mText.getText().toString().equals(aScreen.getString(R.string.three_logon_wide)))
				mText.performClick();
		// A ProgressDialog is also an AlertDialog, so it is excluded and the wait outlasts the
		// server call. An alert left over from an earlier step would end the wait at once.
		waitFor(() -> aScreen.isFinishing() || (ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
	}

	static String latestAlert() {
		AlertDialog mDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no dialog yet the result is null, which the assertions then print as their failure
		// message.
		return mDialog == null ? null : shadowOf(mDialog).getMessage().toString();
	}

	@Test
	public void simpleFormRegistersANewAccountAndMakesItTheDefault() throws Exception {
		TAddAccountActivity mScreen = logOn(null, "dora@example.com", "secret");
		assertTrue(latestAlert(), mScreen.isFinishing());
		TResPath mPath = TBusiness.accountManager().localAccountPathByEmail("dora@example.com");
		assertNotNull(mPath);
		assertEquals(mPath, TUiUtils.defaultAccountPath(null));
		// The server keeps the settings guessed from the address.
		TAccount mAccount = TBusiness.accountManager().accountOfServerByEmail("dora@example.com", new TError()).Account;
		assertEquals("pop.example.com", mAccount.Pop3Host);
		// The server record's AccountId equals the last element of the local path, which ties the
		// two together.
		assertEquals(TResPath.lastOfPath(mPath), TBusiness.accountManager().accountOfServerByEmail("dora@example.com", new TError()).AccountId);
	}

	@Test
	public void theEmailFieldSuggestsDomains() {
		TAddAccountActivity mScreen = Robolectric.buildActivity(TAddAccountActivity.class,
				TAddAccountActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), null)).setup().get();
		EditText mEmail = views(mScreen.findViewById(R.id.container), EditText.class, new ArrayList<EditText>()).get(0);
		mEmail.requestFocus();
		mEmail.setText("dora@g");
		ListView mSuggestions = (ListView) mScreen.findViewById(R.id.list1);
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.frame1).getVisibility());
		// The suggestion list is scanned for the completed address instead of assuming its
		// position, and clicking it must write it into the field.
		int mGmail = -1;
		for (int i = 0; i < mSuggestions.getAdapter().getCount(); i++)
			if ("dora@gmail.com".equals(mSuggestions.getAdapter().getItem(i)))
				mGmail = i;
		mSuggestions.performItemClick(null, mGmail, mGmail);
		assertEquals("dora@gmail.com", mEmail.getText().toString());
	}

	@Test
	public void aKnownAccountIsVerifiedAndAWrongPasswordOpensTheDetailForm() throws Exception {
		// The account is put only on the server, so the local lookup after the failed logon is
		// still null.
		TAccount mKnown = TBusiness.accountManager().createAccount();
		mKnown.Email = "erin@example.com";
		mKnown.UserName = "erin";
		mKnown.Password = "right";
		mKnown.Pop3Host = "mail.example.org";
		mKnown.Pop3Port = 995;
		mKnown.SmtpHost = "mail.example.org";
		mKnown.SmtpPort = 465;
		assertTrue(TBusiness.accountManager().addServerAccount(mKnown, new TError()) instanceof TResId);

		TAddAccountActivity mScreen = logOn(null, "erin@example.com", "wrong");
		// Only the first ten characters of the verify-fail text are compared, so the alert need
		// only begin with that prefix; a shorter resource string would make substring throw.
		assertTrue(latestAlert(), latestAlert().startsWith(mScreen.getString(R.string.three_server_verify_fail).substring(0, 10)));
		assertNull(TBusiness.accountManager().localAccountPathByEmail("erin@example.com"));
		// Runs the main looper's queued work so the container holds the detail form before it is
		// looked up.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(mScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TDetailLogonFragment);
		// The detail form is filled from the server's settings for the address.
		List<EditText> mEdits = views(mScreen.findViewById(R.id.container), EditText.class, new ArrayList<EditText>());
		// The index follows the field order given below: 0 address, 3 POP3 host, 4 POP3 port,
		// filled from the server's record.
		assertEquals("erin@example.com", mEdits.get(0).getText().toString());
		assertEquals("mail.example.org", mEdits.get(3).getText().toString());
		assertEquals("995", mEdits.get(4).getText().toString());

		// email, user name, password, POP3 host and port, SMTP host and port; SSL on for both.
		for (CompoundButton mSwitch : views(mScreen.findViewById(R.id.container), CompoundButton.class, new ArrayList<CompoundButton>()))
			mSwitch.setChecked(true);
		// Clears the failure alert so it cannot end fillAndLogOn's wait before the second attempt
		// is answered.
		ShadowDialog.reset();
		// The leading null keeps the address already in field 0; the other six values replace what
		// the server supplied.
		fillAndLogOn(mScreen, null, "erin", "right", "pop.example.org", "995", "smtp.example.org", "465");
		assertTrue(latestAlert(), mScreen.isFinishing());
		assertEquals("erin@example.com", TBusiness.accountManager().getLocalAccount(TUiUtils.defaultAccountPath(null)).Email);
		TAccount mAccount = TBusiness.accountManager().accountOfServerByEmail("erin@example.com", new TError()).Account;
		assertEquals("smtp.example.org", mAccount.SmtpHost);
		assertTrue(mAccount.SmtpHasSsl);
	}

	@Test
	public void anAccountIsModifiedFromItsSettingsRow() throws Exception {
		logOn(null, "fred@example.com", "secret");
		TResPath mPath = TUiUtils.defaultAccountPath(null);

		TConfigActivityRows mRows = new TConfigActivityRows();
		mRows.click(1);
		TAddAccountActivity mEdit = Robolectric.buildActivity(TAddAccountActivity.class,
				shadowOf(mRows.FScreen).getNextStartedActivity()).setup().get();
		assertEquals(mEdit.getString(R.string.three_modify), ((TextView) views(mEdit.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).get(0)).getText().toString());
		ShadowDialog.reset();
		// Only the password, field 1, is entered again; the unchanged default path below shows the
		// same account was updated, not a new one added.
		fillAndLogOn(mEdit, null, "secret");
		assertTrue(latestAlert(), mEdit.isFinishing());
		assertEquals(mPath, TUiUtils.defaultAccountPath(null));
	}

	/** The settings list, its rows reached as the user taps them. */
	static final class TConfigActivityRows {
		/**
		 * Each instance builds its own settings activity, so a test makes a new one whenever the
		 * rows must reflect new state such as an account or debug mode.
		 */
		final com.dorraria.itlp.cycii.ui.three.config.normal.TConfigActivity FScreen =
				Robolectric.buildActivity(com.dorraria.itlp.cycii.ui.three.config.normal.TConfigActivity.class).setup().get();
		final ListView FList = views(FScreen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);

		View row(int aPosition) {
			// The list is measured and laid out by hand, 480 by 4000, so its rows exist as
			// children; getChildAt counts from the first visible position, hence the offset.
			FList.measure(0, 0);
			FList.layout(0, 0, 480, 4000);
			return FList.getChildAt(aPosition - FList.getFirstVisiblePosition());
		}

		void click(int aPosition) {
			FList.performItemClick(row(aPosition), aPosition, aPosition);
		}
	}
}
