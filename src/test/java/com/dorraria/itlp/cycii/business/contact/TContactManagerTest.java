/*
 * Checks contact groups end to end against the test server. An account is registered on the
 * server, and a contact plus a group holding it are added to that account's contact folder. The
 * group is then read back through the generic resource manager instead of the contact manager. One
 * TError instance is passed to every call, so the code checked after the refused duplicate is
 * whatever that call left in it.
 */
package com.dorraria.itlp.cycii.business.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

import org.junit.Test;

public class TContactManagerTest extends TCentreServerTestBase {
	@Test
	public void listsGroupsWithTheirMembersThroughTheResourceManager() {
		TAccount mAccount = TBusiness.accountManager().createAccount();
		mAccount.Email = "dave@example.com";
		mAccount.Password = "pw";
		TError mError = new TError();
		// addServerAccount returns the new account's id, which is appended to the account folder
		// path to reach that account's contact root folder.
		TResId mAccountId = (TResId) TBusiness.accountManager().addServerAccount(mAccount, mError);
		TResPath mFolder = TContactManager.instance().getRootFolderPathByAccountPath(TBusiness.accountManager().getFolderPath().append(mAccountId));
		TContactManager mManager = TContactManager.instance();

		TContact mContact = new TContact();
		mContact.setName("Erin");
		mContact.setEmail("erin@example.com");
		assertTrue(mManager.addContact(mFolder, mContact, mError));
		// The contact's id is only known once the server lists it back; it is the only contact
		// added, so it sits first in the first letter bucket.
		String mContactId = mManager.getAllContactList(mFolder, "", mError).get(0).getList().get(0).getContactId();
		TContactGroup mGroup = new TContactGroup();
		mGroup.setName("Buyers");
		// The group is created with that contact as its first member, which the member count and
		// member listing below depend on.
		assertTrue(mManager.addContactGroup(mFolder, mGroup, mContactId, mError));
		// A second group of the same name is refused by the server.
		assertNull(mManager.addContactGroup(mFolder, mGroup, "", mError));
		assertEquals("E0000017", mError.DoCommandErrorCode);

		// Listing groups under the folder must yield exactly one, since the duplicate was refused;
		// the visitor's current path then serves both to load the group and to list its members.
		IResVisitor mGroups = TBusiness.resourceManager().list(mFolder, TResType.ContactGroup, null, mError);
		assertNotNull(mGroups);
		assertEquals(1, mGroups.count());
		mGroups.moveTo(0);
		assertEquals("Buyers", mManager.getContactGroup(mGroups.current()).getName());
		assertEquals(1, mManager.getContactGroup(mGroups.current()).getContactsCount());

		IResVisitor mMembers = TBusiness.resourceManager().list(mGroups.current(), TResType.Contact, null, mError);
		assertEquals(1, mMembers.count());
		mMembers.moveTo(0);
		// A member path ends in the contact's id, so its last segment must equal the id captured
		// above.
		assertEquals(mContactId, mMembers.current().last().Id);
	}
}
