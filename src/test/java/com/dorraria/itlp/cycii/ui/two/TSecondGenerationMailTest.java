/*
 * Robolectric test of the second-generation mail screen for one account with two seeded mails. It
 * runs one path through that screen: the box list, the InBox rows and their times, the receive
 * request, the viewer and its next button, the write button, marking and deleting in edit mode,
 * and a search that finds nothing. The viewer is built from the intent the list started, while the
 * list itself keeps serving later steps. Each wait polls state that loads asynchronously.
 */
package com.dorraria.itlp.cycii.ui.two;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.two.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.two.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.two.product.TProductScreensTest;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class TSecondGenerationMailTest extends TCentreServerTestBase {
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		// GregorianCalendar uses the default time zone, as the list's time formatting does, so the
		// row at 308 reads 20:35.
		long mEvening = new java.util.GregorianCalendar(2027, 0, 15, 20, 35).getTimeInMillis();
		// Invoice is 1,000,000 ms (1,000 s) older than Samples, so Samples is row 0 and Invoice is
		// what next shows.
		startServer("{\"Mails\": [{\"To\": \"mia@example.com\", \"From\": \"ned@example.org\", \"Subject\": \"Samples\", \"Body\": \"<p>two boxes</p>\", \"Date\": " + mEvening + "},"
				+ "{\"To\": \"mia@example.com\", \"From\": \"ola@example.org\", \"Subject\": \"Invoice\", \"Body\": \"<p>due</p>\", \"Date\": " + (mEvening - 1000000) + "}]}");
	}

	@Test
	public void foldersListSearchReceiveOpenWriteMarkAndDelete() throws Exception {
		TLogonTest.logOn(null, "mia@example.com", "pw");
		TMailListActivity mMail = Robolectric.buildActivity(TMailListActivity.class,
				TMailListActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), TUiUtils.defaultAccountPath(null))).setup().get();

		// The box list: the account, then its folders; the InBox opens its mails.
		ListView mBoxes = TLogonTest.views(mMail.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(6, mBoxes.getAdapter().getCount());
		// No view is passed; position 1 is given as both position and id.
		mBoxes.performItemClick(null, 1, 1);
		// Runs the posted work of the box click so the mail rows exist before they are looked up.
		ShadowLooper.idleMainLooper();
		ListView mRows = TMailListTest.rows(mMail);
		waitFor(() -> TMailListTest.count(mRows) == 2 && "Samples".equals(TMailListTest.subject(mRows, 0)));
		assertEquals("20:35", ((TextView) TMailListTest.row(mRows, 0).findViewById(R.id.time)).getText().toString());

		TMailListTest.clickButton(mMail, R.drawable.two_activity_mail_control_icon_receive_mail, null);
		// Waits for the toast the receive request raises, matched by the start of its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("请求主动收取邮件成功"));

		mRows.performItemClick(TMailListTest.row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		Intent mOpen = shadowOf(mMail).getNextStartedActivity();
		assertEquals(TViewMailActivity.class.getName(), mOpen.getComponent().getClassName());
		// The started intent is only recorded, so the viewer is built from it here.
		TViewMailActivity mViewer = Robolectric.buildActivity(TViewMailActivity.class, mOpen).setup().get();
		WebView mBody = (WebView) mViewer.getWindow().getDecorView().findViewById(R.id.web1);
		waitFor(() -> shadowOf(mBody).getLastLoadDataWithBaseURL() != null
				&& String.valueOf(shadowOf(mBody).getLastLoadDataWithBaseURL().data).contains("two boxes"));
		TMailListTest.clickButton(mViewer, 0, mViewer.getString(R.string.three_next_mail));
		// No null check is needed here: the wait at 318 already saw a load, so the last load is
		// non-null.
		waitFor(() -> String.valueOf(shadowOf(mBody).getLastLoadDataWithBaseURL().data).contains("due"));

		TMailListTest.clickButton(mMail, R.drawable.two_activity_mail_control_icon_write_mail, null);
		// Only the started class is checked; the editor is never built.
		assertEquals(TEditMailActivity.class.getName(), shadowOf(mMail).getNextStartedActivity().getComponent().getClassName());

		// Edit mode: check the first mail, mark it unread, then delete it.
		TProductScreensTest.checkFirstInEditMode(mRows);
		// The icon button opens a popup whose content view is a ListView; item 1 is then clicked.
		TMailListTest.clickButton(mMail, R.drawable.two_activity_mail_control_icon_readed, null);
		ListView mMenu = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		mMenu.performItemClick(null, 1, 1);
		waitFor(() -> mMail.getString(R.string.three_set_ok).equals(ShadowToast.getTextOfLatestToast()));
		TProductScreensTest.checkFirstInEditMode(mRows);
		// Delete asks for confirmation; after the positive button and an idle, the wait sees one
		// row left.
		TMailListTest.clickButton(mMail, R.drawable.two_activity_mail_control_icon_delete_mail, null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> TMailListTest.count(mRows) == 1);

		// The search row filters the list.
		for (TextView mText : TLogonTest.views(mRows, TextView.class, new ArrayList<TextView>()))
			if (mText.getText().toString().equals(mMail.getString(R.string.ui_search)))
				((android.view.View) mText.getParent()).performClick();
		ShadowLooper.idleMainLooper();
		((TextView) mMail.getWindow().getDecorView().findViewById(R.id.editSearch)).setText("nothing like this");
		mMail.getWindow().getDecorView().findViewById(R.id.btnSearch).performClick();
		ShadowLooper.idleMainLooper();
		// The rows are looked up again after the search rather than reusing mRows; a query no mail
		// matches must leave zero rows.
		ListView mFound = TMailListTest.rows(mMail);
		waitFor(() -> TMailListTest.count(mFound) == 0);
	}
}
