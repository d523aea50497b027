/*
 * Walks the contact screens for one logged-on account. A contact is added through the editor,
 * first failing validation, then found in the list, opened and edited. A group is created with
 * that contact picked in the add list, opened, and its member removed in the group editor. Results
 * are read back through TContactManager, so each save must reach the server before waitFor on
 * isFinishing returns. Each screen is built by hand from the intent the previous one started.
 */
package com.dorraria.itlp.cycii.ui.one;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.contact.TContact;
import com.dorraria.itlp.cycii.business.contact.TContactGroup;
import com.dorraria.itlp.cycii.business.contact.TContactLetter;
import com.dorraria.itlp.cycii.business.contact.TContactManager;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactAddListActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactEditActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactGroupActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactGroupEditActivity;
import com.dorraria.itlp.cycii.ui.one.contact.view.TContactMainListActivity;
import com.dorraria.itlp.cycii.ui.three.config.TLogonTest;
import com.dorraria.itlp.cycii.ui.three.mail.TMailListTest;
import com.dorraria.itlp.cycii.ui.two.TSecondGenerationTest;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TFirstGenerationContactsTest extends TCentreServerTestBase {

	private static ListView list(Activity aScreen) {
		// Idling lets pending work post its views; the last ListView found in the decor view's
		// tree is returned, and a tree with none throws on the negative index.
		ShadowLooper.idleMainLooper();
		List<ListView> mLists = TLogonTest.views(aScreen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>());
		return mLists.get(mLists.size() - 1);
	}

	/**
	 * The view is looked up from the decor view and cast to TextView, so an EditText field can be
	 * filled the same way.
	 */
	private static void type(Activity aScreen, int aId, String aText) {
		((android.widget.TextView) aScreen.getWindow().getDecorView().findViewById(aId)).setText(aText);
	}

	@Test
	public void contactsAndGroupsAreListedViewedAddedAndEdited() throws Exception {
		TLogonTest.logOn(null, "xia@example.com", "pw");
		TResPath mAccount = TUiUtils.defaultAccountPath(null);
		TResPath mFolder = TContactManager.instance().getRootFolderPathByAccountPath(mAccount);
		// The main list is opened on the account's contact root folder, passed in through
		// newIntent.
		TContactMainListActivity mMain = Robolectric.buildActivity(TContactMainListActivity.class,
				TContactMainListActivity.newIntent(RuntimeEnvironment.getApplication(), TContactMainListActivity.class, mFolder)).setup().get();
		TabHost mTabs = (TabHost) mMain.findViewById(android.R.id.tabhost);

		// A contact through the editor: name and email are required.
		mTabs.setCurrentTab(1);
		// With tab 1 current, its add button starts the contact editor whose intent is taken next.
		TSecondGenerationTest.tap(mMain, "添加联系人");
		Intent mNew = shadowOf(mMain).getNextStartedActivity();
		TContactEditActivity mEdit = Robolectric.buildActivity(TContactEditActivity.class, mNew).setup().get();
		// Saving with nothing typed fails on the name first, shown as a toast.
		TSecondGenerationTest.tap(mEdit, "保存");
		assertEquals("联系人名称不能为空", ShadowToast.getTextOfLatestToast());
		type(mEdit, R.id.one_activity_contact_contact_edit_etName, "Yan");
		type(mEdit, R.id.one_activity_contact_contact_edit_etEmail, "yan@example.com");
		type(mEdit, R.id.one_activity_contact_contact_edit_etCompany, "Tea Co");
		// The editor finishes only once the save succeeds, which waitFor polls.
		TSecondGenerationTest.tap(mEdit, "保存");
		waitFor(mEdit::isFinishing);
		List<TContact> mAll = new ArrayList<TContact>();
		// Contacts come back in letter buckets; flattening them gives the one contact, whose
		// company shows that the optional field was saved.
		for (TContactLetter mLetter : TContactManager.instance().getAllContactList(mFolder, "", new TError()))
			mAll.addAll(mLetter.getList());
		assertEquals("Tea Co", mAll.get(0).getCompany());

		// Listed, viewed, then edited from its page.
		TContactMainListActivity mAgain = Robolectric.buildActivity(TContactMainListActivity.class, mNew.setClass(RuntimeEnvironment.getApplication(), TContactMainListActivity.class)).setup().get();
		((TabHost) mAgain.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The fresh main list reuses the editor's intent, with its extras, retargeted to the list
		// class, and shows the contact once loading ends.
		ListView mContacts = list(mAgain);
		waitFor(() -> mContacts.getAdapter() != null && mContacts.getAdapter().getCount() == 1);
		// TMailListTest.row supplies the view of row 0 for the click.
		mContacts.performItemClick(TMailListTest.row(mContacts, 0), 0, 0);
		// Clicking a contact starts its view screen, built here from that intent.
		TContactActivity mView = Robolectric.buildActivity(TContactActivity.class, shadowOf(mAgain).getNextStartedActivity()).setup().get();
		waitFor(() -> "yan@example.com".equals(((android.widget.TextView) mView.getWindow().getDecorView()
				.findViewById(R.id.one_activity_contact_contact_tvEmail)).getText().toString()));
		TSecondGenerationTest.tap(mView, "编辑");
		// The editor is started for a result here, so its intent comes from
		// getNextStartedActivityForResult.
		TContactEditActivity mChange = Robolectric.buildActivity(TContactEditActivity.class,
				shadowOf(mView).getNextStartedActivityForResult().intent).setup().get();
		type(mChange, R.id.one_activity_contact_contact_edit_etCompany, "Tea House");
		TSecondGenerationTest.tap(mChange, "保存");
		waitFor(mChange::isFinishing);
		// The company is read back by the contact's path, built from the folder and the id
		// captured before the edit.
		assertEquals("Tea House", TContactManager.instance().getContactById(
				TContactManager.instance().AppendContactPath(mFolder, mAll.get(0).getContactId()), new TError()).getCompany());

		// A group with that contact as its member, picked in the add list.
		mTabs.setCurrentTab(0);
		// Back on tab 0, the add-group button starts the group editor.
		TSecondGenerationTest.tap(mMain, "添加组");
		TContactGroupEditActivity mGroupEdit = Robolectric.buildActivity(TContactGroupEditActivity.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		type(mGroupEdit, R.id.one_activity_contact_group_edit_etName, "Buyers");
		mGroupEdit.getWindow().getDecorView().findViewById(R.id.one_activity_contact_group_edit_etAdd).performClick();
		// The add-member view starts the picker for a result; the same intent is handed back with
		// the picker's result so the editor can match it to its request.
		Intent mPick = shadowOf(mGroupEdit).getNextStartedActivityForResult().intent;
		TContactAddListActivity mPicker = Robolectric.buildActivity(TContactAddListActivity.class, mPick).setup().get();
		ListView mAllContacts = list(mPicker);
		waitFor(() -> mAllContacts.getAdapter() != null && mAllContacts.getAdapter().getCount() == 1);
		// Clicking the only row selects that contact before the picker is confirmed.
		mAllContacts.performItemClick(TMailListTest.row(mAllContacts, 0), 0, 0);
		TSecondGenerationTest.tap(mPicker, "添加");
		// The picker's result intent is delivered to the group editor by hand, then the looper is
		// idled so the editor applies it.
		shadowOf(mGroupEdit).receiveResult(mPick, Activity.RESULT_OK, shadowOf(mPicker).getResultIntent());
		ShadowLooper.idleMainLooper();
		TSecondGenerationTest.tap(mGroupEdit, "保存");
		waitFor(mGroupEdit::isFinishing);
		List<TContactGroup> mGroups = TContactManager.instance().getAllContactGroupList(mFolder, new TError());
		assertEquals(1, mGroups.size());
		// One group with one member shows that the pick reached the save.
		assertEquals(1, mGroups.get(0).getContactsCount());

		// The group's path is built from the folder and the id the manager reported.
		TResPath mGroupPath = TContactManager.instance().AppendContactGroupPath(mFolder, mGroups.get(0).getGroupId());
		TContactGroupActivity mGroup = Robolectric.buildActivity(TContactGroupActivity.class,
				TContactGroupActivity.newIntent(RuntimeEnvironment.getApplication(), TContactGroupActivity.class, mGroupPath)).setup().get();
		ListView mMembers = list(mGroup);
		waitFor(() -> mMembers.getAdapter() != null && mMembers.getAdapter().getCount() == 1);
		// The group screen's edit button starts the group editor on this group.
		TSecondGenerationTest.tap(mGroup, "编辑");

		// The member removed in the editor stays removed.
		TContactGroupEditActivity mChangeGroup = Robolectric.buildActivity(TContactGroupEditActivity.class,
				shadowOf(mGroup).getNextStartedActivity()).setup().get();
		int mDelete = R.id.one_control_contact_listviewitem_variablelistview_btnDelete;
		// Member rows appear after loading, so the delete button is waited for; findViewById
		// returns the first one, here the only member's.
		waitFor(() -> mChangeGroup.findViewById(mDelete) != null);
		mChangeGroup.findViewById(mDelete).performClick();
		TSecondGenerationTest.tap(mChangeGroup, "保存");
		waitFor(mChangeGroup::isFinishing);
		// The one group now has no members.
		assertEquals(0, TContactManager.instance().getAllContactGroupList(mFolder, new TError()).get(0).getContactsCount());
	}
}
