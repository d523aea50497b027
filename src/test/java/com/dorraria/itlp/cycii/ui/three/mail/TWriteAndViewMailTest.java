/*
 * Robolectric tests that drive the third-generation mail screens against a mail server seeded by
 * the base class: the editor with its contact picker and translation, the back-button draft, the
 * viewer with next, attachment, reply and forward, and failure reports. The helpers build each
 * started activity by hand, because Robolectric only records started intents. They find fields by
 * their position among the container's EditTexts, and read results back through the business
 * layer's InBox listing. Each sending test writes, sends, waits for the editor to finish, then
 * reads the recipient's InBox. The last test stops the server and restarts it in a finally block,
 * so later tests still find it seeded.
 */
package com.dorraria.itlp.cycii.ui.three.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * startServer, waitFor and FServer are used unqualified and come from the base class.
 */
public class TWriteAndViewMailTest extends TCentreServerTestBase {

	/** Two mails from outside for quinn, the second with an attachment; one for zed. */
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// Price list and Catalogue differ by 1,000,000 ms, so Price list is the newer mail and row
		// 0, and Catalogue is what the viewer's next button shows. Zed's only mail, Gone, is the
		// one the last test deletes.
		startServer("{\"Mails\": [{\"To\": \"quinn@example.com\", \"From\": \"ruth@example.org\", \"FromTitle\": \"Ruth\", \"Subject\": \"Price list\","
				+ " \"Body\": \"<p>the prices</p>\", \"Date\": 1800000000000},"
				+ "{\"To\": \"quinn@example.com\", \"From\": \"sam@example.org\", \"Subject\": \"Catalogue\", \"Body\": \"<p>see the file</p>\","
				+ " \"Date\": 1799999000000, \"Attachments\": [{\"Name\": \"list.txt\", \"Text\": \"tea 3\"}]},"
				+ "{\"To\": \"zed@example.com\", \"From\": \"ruth@example.org\", \"Subject\": \"Gone\", \"Body\": \"<p>old</p>\", \"Date\": 1800000000000}]}");
	}

	/**
	 * Callers index the result by position: 0 To, 1 Cc, 2 Bcc, 3 subject, 4 body. A change to the
	 * editor's field order breaks every test here.
	 */
	private static List<EditText> edits(Activity aScreen) {
		return TLogonTest.views(aScreen.findViewById(R.id.container), EditText.class, new ArrayList<EditText>());
	}

	private static TEditMailActivity editor(Intent aIntent) throws Exception {
		// setup() takes the editor through create, start and resume before any field is touched.
		TEditMailActivity mEditor = Robolectric.buildActivity(TEditMailActivity.class, aIntent).setup().get();
		// Waits until no dialog is showing: either none was ever shown or the latest one is
		// dismissed. Without this wait, text could be typed while a dialog still covers the
		// editor.
		waitFor(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return mEditor;
	}

	/** The InBox of aEmail's account, listed from the server: the subjects, newest first. */
	private static List<String> inBox(String aEmail) {
		// The account is found by its email rather than taken as the default, so the check reads
		// the recipient's box even when another account is the default.
		TResPath mAccount = TBusiness.accountManager().localAccountPathByEmail(aEmail);
		TResPath mInBox = TBusiness.mailManager().getBoxPathByAccountPath(mAccount, TMailFolderType.InBox);
		IResVisitor mMails = TBusiness.resourceManager().list(mInBox, TResType.Mail, null, new TError());
		List<String> mSubjects = new ArrayList<String>();
		for (int i = 0; i < mMails.count(); i++) {
			mMails.moveTo(i);
			// Each entry is prefetched before getLocalMail reads its Subject. Errors from both
			// calls go into a fresh TError that is never checked.
			TBusiness.resourceManager().prefetch(mMails.current(), new TError());
			mSubjects.add(TBusiness.mailManager().getLocalMail(mMails.current()).Subject);
		}
		return mSubjects;
	}

	/** The list's write button, then To (entered) and the subject typed in the new editor. */
	private static TEditMailActivity write(TMailListActivity aList, String aTo, String aSubject) throws Exception {
		// The write button is picked by its icon, with no label.
		TMailListTest.clickButton(aList, R.drawable.two_activity_mail_control_icon_write_mail, null);
		// getNextStartedActivity both returns and removes the recorded intent, so each intent can
		// be taken only once.
		TEditMailActivity mEditor = editor(shadowOf(aList).getNextStartedActivity());
		List<EditText> mEdits = edits(mEditor);
		mEdits.get(0).setText(aTo);
		// Enter is sent right after the To text, before the subject is filled.
		pressEnter(mEdits.get(0));
		mEdits.get(3).setText(aSubject);
		return mEditor;
	}

	private static void send(TEditMailActivity aEditor) {
		// Unlike write(), the send button is picked by its label, with no icon.
		TMailListTest.clickButton(aEditor, 0, aEditor.getString(R.string.three_send));
	}

	private static String body(WebView aBody) {
		// Returns an empty string until the WebView has loaded anything, so waitFor predicates can
		// call contains without a null check.
		return shadowOf(aBody).getLastLoadDataWithBaseURL() == null ? "" : String.valueOf(shadowOf(aBody).getLastLoadDataWithBaseURL().data);
	}

	private static void pressEnter(EditText aEdit) {
		// Only a key-down event is dispatched, with no matching key-up.
		aEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void writeWithThePickerTranslateAndSend() throws Exception {
		// Two accounts are logged on; the later one is read back as the default and held as mUma.
		// Tina is added to that account's contacts, so the picker shows one entry, which the wait
		// at 127 checks.
		TLogonTest.logOn(null, "tina@example.com", "pw");
		TLogonTest.logOn(null, "uma@example.com", "pw");
		TResPath mUma = TUiUtils.defaultAccountPath(null);
		TContact mTina = new TContact();
		mTina.setName("Tina");
		mTina.setEmail("tina@example.com");
		TContactManager.instance().addContact(TContactManager.instance().getRootFolderPathByAccountPath(mUma), mTina, new TError());

		TMailListActivity mList = TMailListTest.openFromMain();
		TMailListTest.clickButton(mList, R.drawable.two_activity_mail_control_icon_write_mail, null);
		TEditMailActivity mEditor = editor(shadowOf(mList).getNextStartedActivity());

		// "+" beside To opens the contact picker; its Add returns the checked contacts.
		View mAddTo = TLogonTest.views(mEditor.findViewById(R.id.container), android.widget.ImageButton.class, new ArrayList<android.widget.ImageButton>()).get(0);
		// The "+" button starts the picker for a result; the test takes that intent and builds the
		// picker itself.
		mAddTo.performClick();
		Intent mPick = shadowOf(mEditor).getNextStartedActivityForResult().intent;
		TContactAddListActivity mPicker = Robolectric.buildActivity(TContactAddListActivity.class, mPick).setup().get();
		ListView mContacts = (ListView) TLogonTest.views(mPicker.findViewById(R.id.container), ListView.class, new ArrayList<ListView>()).get(0);
		// The picker loads asynchronously, so the wait ends only once its single contact is in the
		// adapter.
		waitFor(() -> mContacts.getAdapter().getCount() == 1);
		// Without measure and layout the ListView has no child views, and getChildAt(0) would
		// return null.
		mContacts.measure(0, 0);
		mContacts.layout(0, 0, 480, 800);
		mContacts.performItemClick(mContacts.getChildAt(0), 0, 0);
		TMailListTest.clickButton(mPicker, 0, mPicker.getString(R.string.three_add));
		assertTrue(mPicker.isFinishing());
		// Robolectric does not route the finished picker's result back on its own, so the result
		// intent is handed to the editor here.
		shadowOf(mEditor).receiveResult(mPick, Activity.RESULT_OK, shadowOf(mPicker).getResultIntent());

		List<EditText> mEdits = edits(mEditor);
		// To, Cc, Bcc, subject, body.
		mEdits.get(1).setText("vera@example.com");
		pressEnter(mEdits.get(1));
		mEdits.get(3).setText("Samples");
		mEdits.get(4).setText("the samples are ready");

		// The target language, then the machine translation of the body.
		mEditor.findViewById(R.id.linear1).performClick();
		// The view ids linear1, langC and button2 are used as they stand; the dialog's positive
		// button then confirms the request.
		mEditor.findViewById(R.id.langC).performClick();
		mEditor.findViewById(R.id.button2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work the dialog click posted. The wait then polls until the body
		// field's text starts with "[1]".
		ShadowLooper.idleMainLooper();
		waitFor(() -> edits(mEditor).get(4).getText().toString().startsWith("[1]"));

		send(mEditor);
		waitFor(mEditor::isFinishing);
		// Tina's InBox holds no seeded mail, so its first entry can only be the mail just sent.
		assertEquals("Samples", inBox("tina@example.com").get(0));
	}

	@Test
	public void backSavesADraftThatOpensInTheEditorAndIsSent() throws Exception {
		// Xena logs on last and so becomes the default account, which writes to wade and owns the
		// draft box read at 170.
		TLogonTest.logOn(null, "wade@example.com", "pw");
		TLogonTest.logOn(null, "xena@example.com", "pw");
		TMailListActivity mList = TMailListTest.openFromMain();
		TEditMailActivity mEditor = write(mList, "wade@example.com", "Draft offer");
		// Back on an edited mail raises the save query, whose message is checked before its
		// positive button is pressed.
		mEditor.onBackPressed();
		AlertDialog mQuery = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mEditor.getString(R.string.three_query_save_mail), shadowOf(mQuery).getMessage().toString());
		mQuery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Stops waiting when the editor finishes, or when a new alert other than the query and
		// other than a ProgressDialog appears. The assertion then passes that alert's message as
		// its failure text.
		waitFor(() -> mEditor.isFinishing() || ShadowDialog.getLatestDialog() != mQuery && ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertTrue(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()), mEditor.isFinishing());

		// The draft folder lists it; opening it edits it.
		TResPath mDraft = TBusiness.mailManager().getBoxPathByAccountPath(TUiUtils.defaultAccountPath(null), TMailFolderType.Draft);
		TMailListActivity mDrafts = Robolectric.buildActivity(TMailListActivity.class, TMailListActivity.newIntent(mList, mDraft)).setup().get();
		ListView mRows = TMailListTest.rows(mDrafts);
		waitFor(() -> TMailListTest.count(mRows) == 1 && "Draft offer".equals(TMailListTest.subject(mRows, 0)));
		// The click position adds the header count, so it names the first mail row under any
		// header views.
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		Intent mOpen = shadowOf(mDrafts).getNextStartedActivity();
		// Pins the Action extra that the draft list puts on the editor intent.
		assertEquals(1, mOpen.getIntExtra("Action", 0));
		TEditMailActivity mEdit = editor(mOpen);
		// The draft's fields fill asynchronously, so sending waits until the subject field holds
		// the saved subject.
		waitFor(() -> "Draft offer".equals(edits(mEdit).get(3).getText().toString()));
		send(mEdit);
		waitFor(mEdit::isFinishing);
		assertEquals("Draft offer", inBox("wade@example.com").get(0));
	}

	@Test
	public void viewerShowsTheMailMovesOnAndRepliesOrForwards() throws Exception {
		TLogonTest.logOn(null, "quinn@example.com", "pw");
		TMailListActivity mList = TMailListTest.openFromMain();
		ListView mRows = TMailListTest.rows(mList);
		// Two rows with Price list first, as the seeded dates order them.
		waitFor(() -> TMailListTest.count(mRows) == 2 && "Price list".equals(TMailListTest.subject(mRows, 0)));
		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		TViewMailActivity mViewer = Robolectric.buildActivity(TViewMailActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
		WebView mBody = (WebView) mViewer.findViewById(R.id.web1);
		waitFor(() -> body(mBody).contains("the prices"));

		// Next moves from Price list to Catalogue, the only mail with an attachment.
		TMailListTest.clickButton(mViewer, 0, mViewer.getString(R.string.three_next_mail));
		waitFor(() -> body(mBody).contains("see the file"));
		// The attachment opens once it is downloaded.
		TextView mName = null;
		// Keeps the last TextView whose text is the attachment's name; its parent row is what gets
		// clicked.
		for (TextView mText : TLogonTest.views(mViewer.findViewById(R.id.container), TextView.class, new ArrayList<TextView>()))
			if ("list.txt".equals(mText.getText().toString()))
				mName = mText;
		((View) mName.getParent()).performClick();
		// peekNextStartedActivity leaves the intent queued. The wait ends only when the queued
		// intent is a VIEW intent, which is issued once the download ends.
		waitFor(() -> {
			Intent mNext = shadowOf(mViewer).peekNextStartedActivity();
			return mNext != null && Intent.ACTION_VIEW.equals(mNext.getAction());
		});
		// Removes the VIEW intent, so the getNextStartedActivity at 210 returns the reply editor
		// and not this intent.
		shadowOf(mViewer).getNextStartedActivity();

		TMailListTest.clickButton(mViewer, 0, mViewer.getString(R.string.three_reply_mail));
		TEditMailActivity mReply = editor(shadowOf(mViewer).getNextStartedActivity());
		// Reply prefixes the subject with "Re: ". The recipient is found as a view tagged with a
		// TMailAddress for the original sender.
		waitFor(() -> "Re: Catalogue".equals(edits(mReply).get(3).getText().toString()));
		// The reply goes to the sender.
		assertTrue(TLogonTest.views(mReply.findViewById(R.id.container), View.class, new ArrayList<View>()).stream()
				.anyMatch(aView -> aView.getTag() instanceof TMailAddress && "sam@example.org".equals(((TMailAddress) aView.getTag()).Email)));

		// Forward reuses the same viewer; its editor's subject gets the "Fw: " prefix.
		TMailListTest.clickButton(mViewer, 0, mViewer.getString(R.string.three_relay_mail));
		TEditMailActivity mForward = editor(shadowOf(mViewer).getNextStartedActivity());
		waitFor(() -> "Fw: Catalogue".equals(edits(mForward).get(3).getText().toString()));
	}

	@Test
	public void theManageContactsButtonOpensTheContactList() throws Exception {
		TLogonTest.logOn(null, "yara@example.com", "pw");
		// The picker is built directly for the default account, without going through an editor.
		TContactAddListActivity mPicker = Robolectric.buildActivity(TContactAddListActivity.class,
				TContactAddListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), TContactAddListActivity.class, TUiUtils.defaultAccountPath(null))).setup().get();
		TMailListTest.clickButton(mPicker, 0, mPicker.getString(R.string.three_manage_contacts));
		// Manage contacts opens the second-generation contact list, from the ui.two package.
		assertEquals(TContactMainListActivity.class.getName(), shadowOf(mPicker).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDeletedMailAndAFailedSendAreReported() throws Exception {
		TLogonTest.logOn(null, "zed@example.com", "pw");
		TMailListActivity mList = TMailListTest.openFromMain();
		ListView mRows = TMailListTest.rows(mList);
		waitFor(() -> TMailListTest.count(mRows) == 1 && "Gone".equals(TMailListTest.subject(mRows, 0)));
		// The row's R.id.main view carries the mail's TResPath as its tag.
		TResPath mGone = (TResPath) TMailListTest.row(mRows, 0).findViewById(R.id.main).getTag();
		// Deleted twice: out of the InBox, then out of the thrash bag and off the server.
		TBusiness.mailManager().deleteMail(new TResPath[] {mGone}, new TError());
		TBusiness.mailManager().deleteMail(new TResPath[] {mGone}, new TError());
		// The viewer is opened on a path that no longer exists; the wait matches the toast by the
		// refresh-fail prefix and by the error code it contains.
		TViewMailActivity mViewer = Robolectric.buildActivity(TViewMailActivity.class, TViewMailActivity.newIntent(mList, null, mGone)).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(mViewer.getString(R.string.three_refresh_mail_fail))
				&& ShadowToast.getTextOfLatestToast().contains("E0000019"));

		TEditMailActivity mEditor = write(mList, "ruth@example.org", "Lost");
		// The server is stopped after the editor is open but before send, so only the send meets
		// the outage.
		FServer.stop();
		try {
			send(mEditor);
			// ProgressDialog extends AlertDialog, so it is excluded; otherwise the wait could end
			// on the progress dialog before the failure alert appears.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
			String mMessage = String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
			// The fail template is formatted with an empty argument to give the text the message
			// must begin with.
			assertTrue(mMessage, mMessage.startsWith(mEditor.getString(R.string.three_send_fail, "")));
			assertTrue(!mEditor.isFinishing());
		} finally {
			// The restart runs in finally, so the seeded server is back for the class's other
			// tests even when an assertion fails.
			startDefaultServer();
		}
	}
}
