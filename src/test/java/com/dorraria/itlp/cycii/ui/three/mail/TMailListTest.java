/*
 * Tests the mail list for three addresses, one per test, each logged on through TLogonTest and
 * opened from the main screen's mail tile. The class-wide server holds 22 mails for each address,
 * with Order 1 the newest and Order 22 placed in the inquiry box. The static helpers find the
 * pull-to-refresh list, lay out and count its rows, read subjects and click buttons by their
 * TIosButton tag; the information test reuses rows, row and count. Each step waits on a row count,
 * a subject or a toast.
 */
package com.dorraria.itlp.cycii.ui.three.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.mail.TMailFolderType;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.view.TDrawerLeftLayout;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.home.TMainActivity;
import com.dorraria.itlp.cycii.ui.three.information.TInformationTest;
import com.dorraria.itlp.cycii.ui.three.mail.edit.TEditMailActivity;
import com.dorraria.itlp.cycii.ui.three.mail.list.TMailListActivity;
import com.dorraria.itlp.cycii.ui.three.mail.view.TViewMailActivity;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class TMailListTest extends TCentreServerTestBase {

	/** 22 mails from outside for each of lara, mona and nina (a page is 20), the last an inquiry. */
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		StringBuilder mMails = new StringBuilder();
		for (String mTo : new String[] {"lara", "mona", "nina"})
			for (int i = 1; i <= 22; i++)
				mMails.append(String.format("%s{\"To\": \"%s@example.com\", \"From\": \"buyer%d@example.org\", \"FromTitle\": \"Buyer %d\","
						+ " \"Subject\": \"Order %d\", \"Body\": \"<p>please quote %d</p>\", \"Date\": %d%s}",
						mMails.length() > 0 ? "," : "", mTo, i, i, i, i, 1800000000000L - i * 60000L, i == 22 ? ", \"Box\": \"Inquiry\"" : ""));
		startServer("{\"Mails\": [" + mMails + "]}");
	}

	/** The bar or toolbar button made from aButton's icon or title, clicked. */
	public static void clickButton(Activity aScreen, int aImageRes, String aTitle) {
		// Takes the first shown view whose tag is a TIosButton matching the icon (when aImageRes
		// is not 0) or the title (when aTitle is not null).
		for (View mView : TLogonTest.views(aScreen.getWindow().getDecorView(), View.class, new java.util.ArrayList<View>()))
			if (mView.isShown() && mView.getTag() instanceof TIosButton) {
				TIosButton mButton = (TIosButton) mView.getTag();
				if ((aImageRes != 0 && mButton.ImageRes == aImageRes) || (aTitle != null && aTitle.equals(mButton.Title))) {
					mView.performClick();
					return;
				}
			}
		// With no match the test fails here instead of going on.
		throw new AssertionError("no button " + aTitle);
	}

	public static ListView rows(Activity aScreen) {
		// The first pull-to-refresh list in the window, unwrapped to the ListView inside it.
		return (com.dorraria.itlp.cycii.ui.three.config.TLogonTest.views(aScreen.getWindow().getDecorView(), PullToRefreshListView.class, new java.util.ArrayList<PullToRefreshListView>()).get(0)).getRefreshableView();
	}

	public static int count(ListView aRows) {
		// Headers and footers are adapter items too, so they are subtracted; 20 mails under one
		// header count as 20.
		return aRows.getAdapter().getCount() - aRows.getHeaderViewsCount() - aRows.getFooterViewsCount();
	}

	public static View row(ListView aRows, int aPosition) {
		aRows.measure(0, 0);
		// The manual layout at 480 by 8000 makes the rows exist as children. The index skips the
		// headers and allows for scrolling.
		aRows.layout(0, 0, 480, 8000);
		return aRows.getChildAt(aRows.getHeaderViewsCount() + aPosition - aRows.getFirstVisiblePosition());
	}

	public static String subject(ListView aRows, int aPosition) {
		return ((TextView) row(aRows, aPosition).findViewById(R.id.subject)).getText().toString();
	}

	public static TMailListActivity openFromMain() {
		TMainActivity mMain = Robolectric.buildActivity(TMainActivity.class).setup().get();
		com.dorraria.itlp.cycii.ui.three.home.TMainScreenTest.clickTile(mMain.findViewById(R.id.container), mMain.getString(R.string.three_mail));
		// The intent started by the mail tile is replayed into a new list activity.
		return Robolectric.buildActivity(TMailListActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
	}

	@Test
	public void folderListMoreRefreshReceiveAndOpen() throws Exception {
		TLogonTest.logOn(null, "lara@example.com", "pw");
		TMailListActivity mList = openFromMain();
		ListView mRows = rows(mList);
		waitFor(() -> count(mRows) == 20);
		waitFor(() -> "Order 1".equals(subject(mRows, 0)));

		PullToRefreshListView mPull = com.dorraria.itlp.cycii.ui.three.config.TLogonTest.views(mList.getWindow().getDecorView(), PullToRefreshListView.class, new java.util.ArrayList<PullToRefreshListView>()).get(0);
		row(mRows, 19);
		TInformationTest.pull(mPull, -1);
		// Loading more adds one row, not two, since of the 22 mails only 21 are outside the
		// inquiry box.
		waitFor(() -> count(mRows) == 21);
		row(mRows, 0);
		TInformationTest.pull(mPull, 1);
		waitFor(() -> !mPull.isRefreshing());

		clickButton(mList, R.drawable.two_activity_mail_control_icon_receive_mail, null);
		waitFor(() -> mList.getString(R.string.three_request_receive_mail_ok).equals(ShadowToast.getTextOfLatestToast()));

		// The position adds the header count; with one header, adapter position 2 is the second
		// mail.
		mRows.performItemClick(row(mRows, 1), mRows.getHeaderViewsCount() + 1, 0);
		Intent mView = shadowOf(mList).getNextStartedActivity();
		assertEquals(TViewMailActivity.class.getName(), mView.getComponent().getClassName());

		// The drawer holds the five folders; the inquiry folder holds the inquiry.
		ListView mFolders = (ListView) ((TDrawerLeftLayout) mList.findViewById(R.id.drawer_left)).getChildAt(0);
		// Drawer items are matched by folder type, so the inquiry folder is found wherever it
		// sits.
		int mInquiry = -1;
		for (int i = 0; i < mFolders.getAdapter().getCount(); i++)
			if (((com.dorraria.itlp.cycii.ui.three.mail.controls.element.TMailListDrawerItemProxy.TDrawerItem) mFolders.getAdapter().getItem(i)).Type == TMailFolderType.Inquiry)
				mInquiry = i;
		mFolders.performItemClick(null, mInquiry, mInquiry);
		waitFor(() -> count(mRows) == 1 && "Order 22".equals(subject(mRows, 0)));

		clickButton(mList, R.drawable.two_activity_mail_control_icon_write_mail, null);
		assertEquals(TEditMailActivity.class.getName(), shadowOf(mList).getNextStartedActivity().getComponent().getClassName());
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deleteBySwipeAndInEditModeSelectAllAndMarkUnread() throws Exception {
		TLogonTest.logOn(null, "mona@example.com", "pw");
		TMailListActivity mList = openFromMain();
		ListView mRows = rows(mList);
		waitFor(() -> count(mRows) == 20 && "Order 1".equals(subject(mRows, 0)));

		// Swipe delete: the row's delete button.
		row(mRows, 0).findViewById(R.id.delete).performClick();
		// Clicking the row's delete button asks for confirmation; after it, Order 2 moves to the
		// top.
		assertEquals(mList.getString(R.string.three_query_delete_mail), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		waitFor(() -> mList.getString(R.string.three_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "Order 2".equals(subject(mRows, 0)));

		// A long press enters edit mode; select all, mark unread, then delete them all.
		mRows.getOnItemLongClickListener().onItemLongClick(mRows, row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		clickButton(mList, R.drawable.two_activity_mail_control_icon_select_all, null);
		clickButton(mList, R.drawable.two_activity_mail_control_icon_readed, null);
		// The mark button opens a popup whose menu is either the list under android.R.id.list or
		// the content view itself.
		ListView mMenu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(android.R.id.list);
		mMenu = mMenu != null ? mMenu : (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Item 1 of that menu is the one that marks mails unread, as the icon checked below shows.
		mMenu.performItemClick(null, 1, 1);
		waitFor(() -> mList.getString(R.string.three_set_ok).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> shadowOf(((ImageView) row(mRows, 0).findViewById(R.id.readed)).getDrawable()).getCreatedFromResId()
				== R.drawable.two_activity_mail_control_list_item_mail_noread);

		// Edit mode is entered again: select all, delete and confirm, after which no row is left.
		mRows.getOnItemLongClickListener().onItemLongClick(mRows, row(mRows, 0), mRows.getHeaderViewsCount(), 0);
		clickButton(mList, R.drawable.two_activity_mail_control_icon_select_all, null);
		clickButton(mList, R.drawable.two_activity_mail_control_icon_delete_mail, null);
		confirm();
		waitFor(() -> count(mRows) == 0);
	}

	@Test
	public void theSearchRowFiltersTheList() throws Exception {
		TLogonTest.logOn(null, "nina@example.com", "pw");
		TMailListActivity mList = openFromMain();
		ListView mRows = rows(mList);
		waitFor(() -> count(mRows) == 20);
		search(mList, "order 17");
		// rows is called again rather than reusing mRows, so it takes whichever pull-to-refresh
		// list comes first after the search.
		ListView mFound = rows(mList);
		waitFor(() -> count(mFound) == 1 && "Order 17".equals(subject(mFound, 0)));

		// A word that is only a field name of the stored mails finds nothing.
		search(mList, "SeenFlag");
		String mChecking = mList.getString(R.string.three_checking_update);
		// Waits until no TextView shows the checking text, so the zero count below is read after
		// the search ends.
		waitFor(() -> TLogonTest.views(mList.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<TextView>())
				.stream().noneMatch(t -> mChecking.equals(t.getText().toString())));
		assertEquals(0, count(rows(mList)));

		// The search page keeps its words when the device turns.
		org.robolectric.android.controller.ActivityController<TMailListActivity> mTurning =
				Robolectric.buildActivity(TMailListActivity.class, mList.getIntent()).setup();
		for (TextView mText : TLogonTest.views(rows(mTurning.get()), TextView.class, new java.util.ArrayList<TextView>()))
			if (mText.getText().toString().equals(mList.getString(R.string.ui_search)))
				((View) mText.getParent()).performClick();
		ShadowLooper.idleMainLooper();
		((TextView) mTurning.get().findViewById(R.id.editSearch)).setText("order 3");
		// recreate rebuilds the activity as a configuration change does; the search field must
		// still hold the typed words.
		mTurning.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals("order 3", ((TextView) mTurning.get().findViewById(R.id.editSearch)).getText().toString());
	}

	private static void search(TMailListActivity aList, String aText) {
		// The search entry is a row in the list, and its label's parent takes the click.
		for (TextView mText : TLogonTest.views(rows(aList), TextView.class, new java.util.ArrayList<TextView>()))
			if (mText.getText().toString().equals(aList.getString(R.string.ui_search)))
				((View) mText.getParent()).performClick();
		// Idling lets the search page appear before editSearch is looked up; the second idle lets
		// the search run.
		ShadowLooper.idleMainLooper();
		((TextView) aList.findViewById(R.id.editSearch)).setText(aText);
		aList.findViewById(R.id.btnSearch).performClick();
		ShadowLooper.idleMainLooper();
	}
}
