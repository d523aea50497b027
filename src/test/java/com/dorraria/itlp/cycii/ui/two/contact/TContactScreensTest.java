/*
 * Drives the contact screens under Robolectric against the test server from the base class. Each
 * test logs on a fresh account, seeds contacts or groups through TContactManager, builds a screen
 * from its newIntent factory, then clicks rows and buttons and checks both the screen and what the
 * manager stores afterwards. The helpers build on each other: page finds the view of the visible
 * fragment, list waits there for a ListView, row lays that list out so its row views exist, and
 * click and bottomButton act on what those return. A screen started by another screen is not run
 * by Robolectric, so the test reads the started Intent, builds that activity itself and hands its
 * result back with receiveResult.
 */
package com.dorraria.itlp.cycii.ui.two.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.controls.letterview.LetterTouchView;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.contact.selector.TContactSelectorActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactGroupActivity;
import com.dorraria.itlp.cycii.ui.two.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TContactScreensTest extends TCentreServerTestBase {

	/** A logged-on account with contacts of these names (each name@example.com); its contact folder. */
	private static TResPath folderWith(String aEmail, String... aNames) throws Exception {
		// The account must be logged on before its default account path is looked up on the next
		// line.
		TLogonTest.logOn(null, aEmail, "pw");
		TResPath mFolder = TContactManager.instance().getRootFolderPathByAccountPath(TUiUtils.defaultAccountPath(null));
		for (String mName : aNames) {
			TContact mContact = new TContact();
			mContact.setName(mName);
			mContact.setEmail(mName.toLowerCase() + "@example.com");
			// A fresh TError is passed and never read, so a failed add only shows up later in the
			// counts the tests assert.
			TContactManager.instance().addContact(mFolder, mContact, new TError());
		}
		return mFolder;
	}

	private static List<TContact> contacts(TResPath aFolder) {
		// Flattens the letter sections into one list in section order, then each section's own
		// order; tests index into it, so with Hal and Ivy index 1 is expected to be Ivy.
		List<TContact> mAll = new ArrayList<TContact>();
		for (TContactLetter mLetter : TContactManager.instance().getAllContactList(aFolder, "", new TError()))
			mAll.addAll(mLetter.getList());
		return mAll;
	}

	/** The view of the page (fragment) shown last. */
	private static View page(Activity aScreen) {
		// Idling first lets pending fragment transactions and posted work run, so the fragment
		// list read below reflects the latest tab or screen.
		ShadowLooper.idleMainLooper();
		// The whole window is the fallback when no fragment is visible.
		View mPage = aScreen.getWindow().getDecorView();
		List<android.support.v4.app.Fragment> mFragments = ((android.support.v4.app.FragmentActivity) aScreen).getSupportFragmentManager().getFragments();
		// getFragments may return null, which is treated as an empty list; if several fragments
		// are visible, the last visible one in the manager's list wins.
		for (android.support.v4.app.Fragment mFragment : mFragments == null ? new ArrayList<android.support.v4.app.Fragment>() : mFragments)
			if (mFragment != null && mFragment.isVisible())
				mPage = mFragment.getView();
		return mPage;
	}

	/** The shown page's list, once the tab or screen has put it up. */
	private static ListView list(Activity aScreen) {
		try {
			// The ListView may appear only after a tab switch or a load, so the search is repeated
			// inside waitFor until it finds at least one.
			waitFor(() -> !TLogonTest.views(page(aScreen), ListView.class, new ArrayList<ListView>()).isEmpty());
		} catch (InterruptedException exp) {
			// waitFor's InterruptedException is checked and this helper does not declare it, so it
			// is rethrown as an AssertionError that fails the test.
			throw new AssertionError(exp);
		}
		// The page is looked up again so a fragment shown during the wait is used, and the first
		// ListView found is taken.
		return TLogonTest.views(page(aScreen), ListView.class, new ArrayList<ListView>()).get(0);
	}

	private static View row(ListView aList, int aPosition) {
		// Measuring and laying the list out at 480 by 2000 pixels makes it create child views for
		// the rows that fit, which performItemClick and findViewById on a row need.
		aList.measure(0, 0);
		aList.layout(0, 0, 480, 2000);
		// Children are indexed from the first visible position, so adapter position 0 maps to
		// child 0 only while the list is at its top; a row outside the laid-out area gives null.
		return aList.getChildAt(aPosition - aList.getFirstVisiblePosition());
	}

	private static void click(ListView aList, int aPosition) {
		// The row view, its adapter position and an id of 0 go to the list's item click listener,
		// as a tap would.
		aList.performItemClick(row(aList, aPosition), aPosition, 0);
	}

	private static void bottomButton(Activity aScreen) {
		// The last ImageButton in the search order is taken as the screen's bottom action button,
		// so this depends on the order in which TLogonTest.views visits the tree.
		List<ImageButton> mButtons = TLogonTest.views(page(aScreen), ImageButton.class, new ArrayList<ImageButton>());
		mButtons.get(mButtons.size() - 1).performClick();
	}

	/** This generation's confirmation has its OK on the left, the negative button. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling after the click lets the dialog's handler and the work it posts run before the
		// caller waits on the list.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void contactsUnderTheirLettersOpenAddAndDeleteSeveral() throws Exception {
		// Three contacts under two letters, A for Anna and B for Bob and Bella; the count of 3
		// awaited below means the adapter counts contacts only.
		TResPath mFolder = folderWith("ada@example.com", "Anna", "Bob", "Bella");
		TContactMainListActivity mScreen = Robolectric.buildActivity(TContactMainListActivity.class,
				TContactMainListActivity.newIntent(RuntimeEnvironment.getApplication(), TUiUtils.defaultAccountPath(null))).setup().get();
		ListView mList = list(mScreen);
		waitFor(() -> mList.getAdapter().getCount() == 3);
		// One letter index view is expected on the page.
		assertEquals(1, TLogonTest.views(page(mScreen), LetterTouchView.class, new ArrayList<LetterTouchView>()).size());

		click(mList, 0);
		// Started activities are only recorded, so getNextStartedActivity consumes this Intent and
		// the check after the bottom button sees only the Intent that the button started.
		Intent mOpen = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(TContactActivity.class.getName(), mOpen.getComponent().getClassName());
		// With nothing checked, the bottom button also opens TContactActivity.
		bottomButton(mScreen);
		assertEquals(TContactActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

		// The long press goes straight to the listener to enter multi-select; the next two clicks
		// then check rows 0 and 1 instead of opening them, and the bottom button asks to delete
		// them.
		mList.getOnItemLongClickListener().onItemLongClick(mList, row(mList, 0), 0, 0);
		click(mList, 0);
		click(mList, 1);
		bottomButton(mScreen);
		// The dialog text must be the app's delete-contact query string.
		assertEquals(mScreen.getString(R.string.two_query_delete_contact), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		// Deleting two of three contacts leaves 3 - 2 = 1 row, and the store must agree.
		waitFor(() -> mList.getAdapter().getCount() == 1);
		assertEquals(1, contacts(mFolder).size());
	}

	@Test
	public void groupsWithTheirCountsOpenAddAndDelete() throws Exception {
		TResPath mFolder = folderWith("bea@example.com", "Carl");
		TContactGroup mGroup = new TContactGroup();
		mGroup.setName("Buyers");
		// addContactGroup takes a member's contact id, so the new group "Buyers" holds Carl, the
		// only contact.
		TContactManager.instance().addContactGroup(mFolder, mGroup, contacts(mFolder).get(0).getContactId(), new TError());
		TContactMainListActivity mScreen = Robolectric.buildActivity(TContactMainListActivity.class,
				TContactMainListActivity.newIntent(RuntimeEnvironment.getApplication(), TUiUtils.defaultAccountPath(null))).setup().get();
		FragmentTabHost mTabs = (FragmentTabHost) mScreen.getWindow().getDecorView().findViewById(android.R.id.tabhost);
		// Groups are in the tab host's second tab; switching tabs and idling puts that fragment up
		// before list searches it.
		mTabs.setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		ListView mList = list(mScreen);
		waitFor(() -> mList.getAdapter().getCount() == 1);
		// The count label of the single group row must equal the formatted person-number string
		// for 1.
		String mCount = ((TextView) row(mList, 0).findViewById(R.id.two_control_contact_group_list_item_txtCount)).getText().toString();
		assertEquals(mScreen.getString(R.string.two_contact_person_number, 1), mCount);

		click(mList, 0);
		// Clicking a group opens TContactGroupActivity, and so does the bottom button with nothing
		// checked.
		assertEquals(TContactGroupActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
		bottomButton(mScreen);
		assertEquals(TContactGroupActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

		// The same multi-select as for contacts: long press, check the only group, press delete,
		// confirm, after which neither the list nor the store has any group left.
		mList.getOnItemLongClickListener().onItemLongClick(mList, row(mList, 0), 0, 0);
		click(mList, 0);
		bottomButton(mScreen);
		confirm();
		waitFor(() -> mList.getAdapter().getCount() == 0);
		assertEquals(0, TContactManager.instance().getAllContactGroupList(mFolder, new TError()).size());
	}

	/**
	 * The field is looked up under the visible page, so if the editor fragment is not showing, the
	 * lookup gives null and setText throws.
	 */
	private static void type(Activity aScreen, int aId, String aText) {
		((EditText) page(aScreen).findViewById(aId)).setText(aText);
	}

	@Test
	public void aContactIsViewedAddedAndEditedWithAPhoto() throws Exception {
		TResPath mFolder = folderWith("cleo@example.com", "Dina");
		// Opened with the folder path rather than a contact path, the screen starts with an empty
		// form for a new contact.
		TContactActivity mAdd = Robolectric.buildActivity(TContactActivity.class,
				TContactActivity.newIntent(RuntimeEnvironment.getApplication(), TContactActivity.class, mFolder)).setup().get();
		// Name and email are required, and the email must be one.
		TMailListTest.clickButton(mAdd, 0, mAdd.getString(R.string.two_save));
		// Each failed save shows a toast, checked in the order name, empty email, email format, so
		// each step fills in only the field the previous toast named.
		assertEquals(mAdd.getString(R.string.two_contact_name_no_empty), ShadowToast.getTextOfLatestToast());
		type(mAdd, R.id.two_control_contact_contact_edit_etName, "Eve");
		TMailListTest.clickButton(mAdd, 0, mAdd.getString(R.string.two_save));
		assertEquals(mAdd.getString(R.string.two_mail_address_no_empty), ShadowToast.getTextOfLatestToast());
		type(mAdd, R.id.two_control_contact_contact_edit_etEmail, "eve-at-example");
		TMailListTest.clickButton(mAdd, 0, mAdd.getString(R.string.two_save));
		assertEquals(mAdd.getString(R.string.two_mail_address_format_error), ShadowToast.getTextOfLatestToast());
		type(mAdd, R.id.two_control_contact_contact_edit_etEmail, "eve@example.com");
		type(mAdd, R.id.two_control_contact_contact_edit_etPhone, "555 0101");
		type(mAdd, R.id.two_control_contact_contact_edit_etCompany, "Tea House");

		// The photo comes from the gallery, scaled down to 70 by 70.
		page(mAdd).findViewById(R.id.two_control_contact_contact_edit_ivImage).performClick();
		// Tapping the image starts a GET_CONTENT request for a result, which the test answers
		// itself.
		Intent mGallery = shadowOf(mAdd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, mGallery.getAction());
		Uri mPicture = Uri.parse("content://media/picture/1");
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		// A 140 by 140 PNG is registered as the stream behind the picture Uri, so the screen reads
		// an image twice the width it is expected to store.
		Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, mPng);
		shadowOf(mAdd.getContentResolver()).registerInputStream(mPicture, new ByteArrayInputStream(mPng.toByteArray()));
		// The picked Uri is delivered as the data of an OK result for that exact request Intent.
		shadowOf(mAdd).receiveResult(mGallery, Activity.RESULT_OK, new Intent().setData(mPicture));

		TMailListTest.clickButton(mAdd, 0, mAdd.getString(R.string.two_save));
		// The store is read only after the screen finishes, which follows the save.
		waitFor(mAdd::isFinishing);
		TContact mEve = null;
		// The contact is found by name because Dina is also in the folder; if the save was lost,
		// mEve stays null and the next line fails.
		for (TContact mContact : contacts(mFolder))
			if ("Eve".equals(mContact.getName()))
				mEve = mContact;
		assertEquals("Tea House", mEve.getCompany());
		// The stored image is base64 text; decoding it gives a bitmap whose width is checked
		// against 70, half the 140 that was picked.
		Bitmap mPhoto = com.dorraria.itlp.cycii.ui.one.contact.controls.ImageHelper.base64ToBitmap(mEve.getImage());
		assertEquals(70, mPhoto.getWidth());

		// View it, then edit it.
		TResPath mEvePath = TContactManager.instance().AppendContactPath(mFolder, mEve.getContactId());
		TContactActivity mView = Robolectric.buildActivity(TContactActivity.class,
				TContactActivity.newIntent(RuntimeEnvironment.getApplication(), TContactActivity.class, mEvePath)).setup().get();
		// Waiting for the email text means the contact has loaded before Edit is pressed.
		waitFor(() -> "eve@example.com".equals(((TextView) page(mView).findViewById(R.id.two_control_contact_contact_tvEmail)).getText().toString()));
		// Buttons are found by their label; Edit puts the editor on the fragment back stack, so
		// type reaches its fields through page and the save is awaited as an empty back stack.
		TMailListTest.clickButton(mView, 0, mView.getString(R.string.two_edit));
		type(mView, R.id.two_control_contact_contact_edit_etCompany, "Tea Hall");
		TMailListTest.clickButton(mView, 0, mView.getString(R.string.two_save));
		// Saved, the editor goes back to the contact.
		waitFor(() -> mView.getSupportFragmentManager().getBackStackEntryCount() == 0);
		// The company is read back from the store by the contact's path, not from the screen.
		assertEquals("Tea Hall", TContactManager.instance().getContactById(mEvePath, new TError()).getCompany());
	}

	@Test
	public void aGroupGetsMembersLosesOneAndIsRenamed() throws Exception {
		TResPath mFolder = folderWith("dora@example.com", "Finn", "Gus");
		TContactGroup mGroup = new TContactGroup();
		mGroup.setName("Fair");
		// No member id is given, so "Fair" starts with no members; its id is then read from the
		// account's only group to build its path.
		TContactManager.instance().addContactGroup(mFolder, mGroup, "", new TError());
		TResPath mGroupPath = TContactManager.instance().AppendContactGroupPath(mFolder,
				TContactManager.instance().getAllContactGroupList(mFolder, new TError()).get(0).getGroupId());
		TContactGroupActivity mScreen = Robolectric.buildActivity(TContactGroupActivity.class,
				TContactGroupActivity.newIntent(RuntimeEnvironment.getApplication(), TContactGroupActivity.class, mGroupPath)).setup().get();
		ListView mMembers = list(mScreen);

		// "+" picks members in the add list, which returns the checked contacts.
		bottomButton(mScreen);
		Intent mPick = shadowOf(mScreen).getNextStartedActivityForResult().intent;
		// The picker is built from the exact Intent the group screen started, so it gets the
		// extras that screen sent.
		TContactAddListActivity mPicker = Robolectric.buildActivity(TContactAddListActivity.class, mPick).setup().get();
		ListView mAll = list(mPicker);
		waitFor(() -> mAll.getAdapter().getCount() == 2);
		click(mAll, 0);
		click(mAll, 1);
		TMailListTest.clickButton(mPicker, 0, mPicker.getString(R.string.two_append));
		// The picker's result Intent is handed to the group screen as if the picker had returned
		// to it.
		shadowOf(mScreen).receiveResult(mPick, Activity.RESULT_OK, shadowOf(mPicker).getResultIntent());
		waitFor(() -> mMembers.getAdapter().getCount() == 2);
		// Both the shown members and the stored count must reach two, since the store may lag
		// behind the list.
		waitFor(() -> TContactManager.instance().getContactGroupById(mGroupPath, new TError()).getContactsCount() == 2);

		// Swipe delete of one member.
		row(mMembers, 0).findViewById(R.id.two_control_contact_listviewitem_layout_btndelete).performClick();
		confirm();
		waitFor(() -> TContactManager.instance().getContactGroupById(mGroupPath, new TError()).getContactsCount() == 1);

		// Renaming goes through the same edit-then-save fragment flow; the count of 1 afterwards
		// shows that saving the name and remark keeps the members.
		TMailListTest.clickButton(mScreen, 0, mScreen.getString(R.string.two_edit));
		type(mScreen, R.id.two_control_contact_group_edit_etName, "Autumn fair");
		type(mScreen, R.id.two_control_contact_group_edit_etDesc, "stand 12");
		TMailListTest.clickButton(mScreen, 0, mScreen.getString(R.string.two_save));
		waitFor(() -> mScreen.getSupportFragmentManager().getBackStackEntryCount() == 0);
		TContactGroup mSaved = TContactManager.instance().getContactGroupById(mGroupPath, new TError());
		assertEquals("Autumn fair", mSaved.getName());
		// The remark holds the text typed into the description field.
		assertEquals("stand 12", mSaved.getRemark());
		assertEquals(1, mSaved.getContactsCount());
	}

	@Test
	public void theSelectorsPreCheckAndReturnContacts() throws Exception {
		TResPath mFolder = folderWith("ella@example.com", "Hal", "Ivy");
		// Index 1 is Ivy because the letter H comes before I; Ivy becomes the only member of
		// "Tea".
		TContact mIvy = contacts(mFolder).get(1);
		TContactGroup mGroup = new TContactGroup();
		mGroup.setName("Tea");
		TContactManager.instance().addContactGroup(mFolder, mGroup, mIvy.getContactId(), new TError());

		Intent mIntent = TContactAddListActivity.newIntent(RuntimeEnvironment.getApplication(), TContactAddListActivity.class, mFolder);
		ArrayList<String> mIds = new ArrayList<String>();
		mIds.add(mIvy.getContactId());
		// The ids to pre-check go in the "ContactIdList" extra as a Serializable ArrayList;
		// pressing append without any click returns only Ivy, which shows the pre-check took
		// effect.
		mIntent.putExtra("ContactIdList", (Serializable) mIds);
		TContactAddListActivity mAdd = Robolectric.buildActivity(TContactAddListActivity.class, mIntent).setup().get();
		waitFor(() -> list(mAdd).getAdapter().getCount() == 2);
		TMailListTest.clickButton(mAdd, 0, mAdd.getString(R.string.two_append));
		// The chosen contacts come back as a list in the "ContactList" extra.
		List<?> mReturned = (List<?>) shadowOf(mAdd).getResultIntent().getSerializableExtra("ContactList");
		assertEquals(1, mReturned.size());
		assertEquals("Ivy", ((TContact) mReturned.get(0)).getName());

		// The selector's groups tab returns the group's members.
		TContactSelectorActivity mSelector = Robolectric.buildActivity(TContactSelectorActivity.class,
				TContactSelectorActivity.newIntent(RuntimeEnvironment.getApplication(), TUiUtils.defaultAccountPath(null))).setup().get();
		// The selector's first tab lists both contacts; its second tab holds the groups.
		waitFor(() -> list(mSelector).getAdapter().getCount() == 2);
		((FragmentTabHost) mSelector.getWindow().getDecorView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView mGroups = list(mSelector);
		waitFor(() -> mGroups.getAdapter().getCount() == 1);
		click(mGroups, 0);
		// With a drawable id and no text, clickButton finds the button by its image, here the top
		// add button.
		TMailListTest.clickButton(mSelector, R.drawable.two_control_top_button_add, null);
		waitFor(mSelector::isFinishing);
		mReturned = (List<?>) shadowOf(mSelector).getResultIntent().getSerializableExtra("ContactList");
		// Picking the group returns its members, so Ivy is first.
		assertEquals("Ivy", ((TContact) mReturned.get(0)).getName());
	}
}
