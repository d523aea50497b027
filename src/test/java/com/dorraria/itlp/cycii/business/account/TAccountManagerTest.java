package com.dorraria.itlp.cycii.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorraria.itlp.cycii.TCentreServerTestBase;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TResult.TServerError;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;

import org.junit.Test;

public class TAccountManagerTest extends TCentreServerTestBase {
	/**
	 * Builds an unsaved account whose user name is its email; the fixed caption is what the lookup
	 * below checks.
	 */
	private static TAccount account(String aEmail, String aPassword) {
		TAccount mAccount = TBusiness.accountManager().createAccount();
		mAccount.Email = aEmail;
		mAccount.Caption = "Alice";
		mAccount.UserName = aEmail;
		mAccount.Password = aPassword;
		return mAccount;
	}

	@Test
	public void registersVerifiesAndModifiesAnAccountOnTheServer() {
		TAccountManager mManager = TBusiness.accountManager();
		TError mError = new TError();
		assertEquals(TServerError.ServerAccountNoExist, mManager.accountOfServerByEmail("alice@example.com", mError).Error);

		// addServerAccount returns a TResId on success and a TServerError otherwise, as the next
		// line shows.
		Object mAdded = mManager.addServerAccount(account("alice@example.com", "secret"), mError);
		assertTrue(mAdded instanceof TResId);
		TResId mId = (TResId) mAdded;
		// An email that differs only in case counts as the same account.
		assertEquals(TServerError.ServerAccountExist, mManager.addServerAccount(account("Alice@example.com", "secret"), mError));

		TResult.TAccountOfServerByEmailResult mFound = mManager.accountOfServerByEmail("alice@example.com", mError);
		assertEquals(TServerError.Ok, mFound.Error);
		assertEquals(mId, mFound.AccountId);
		assertEquals("Alice", mFound.Account.Caption);

		assertEquals(TServerError.Ok, mManager.verifyServerPassword(mId, account("alice@example.com", "secret"), mError));
		assertEquals(TServerError.ServerAccountPasswrodWrong, mManager.verifyServerPassword(mId, account("alice@example.com", "wrong"), mError));
		// A wrong password also fills mError with the server's command error and its code.
		assertEquals(TErrorCode.ServerDoCommandError, mError.ErrorCode);
		assertEquals("E0000005", mError.DoCommandErrorCode);

		TAccount mChanged = account("alice@example.com", "secret2");
		mChanged.Pop3Host = "pop.example.com";
		assertEquals(TServerError.Ok, mManager.modifyServerAccount(mId, mChanged, mError));
		// The modify call changed the password, so now only the new one verifies.
		assertEquals(TServerError.Ok, mManager.verifyServerPassword(mId, account("alice@example.com", "secret2"), mError));
		// No account with id 999 was created, so both calls report it missing.
		assertEquals(TServerError.ServerAccountNoExist,
				mManager.modifyServerAccount(new TResId(TResType.Account, "999"), mChanged, mError));
		assertEquals(TServerError.ServerAccountNoExist,
				mManager.verifyServerPassword(new TResId(TResType.Account, "999"), mChanged, mError));
	}

	@Test
	public void anUnreachableServerIsAServerError() {
		// With the server stopped the request cannot connect, and the manager reports that as
		// ServerError.
		FServer.stop();
		try {
			TError mError = new TError();
			assertEquals(TServerError.ServerError, TBusiness.accountManager().accountOfServerByEmail("bob@example.com", mError).Error);
			assertTrue(TError.hasServerError(mError));
		} finally {
			try {
				// The server is restarted in finally so that later tests in this class, and
				// stopServer after them, have a live FServer. startServer also points the URL
				// property at the new port.
				startServer("{}");
			} catch (Exception exp) {
				throw new AssertionError(exp);
			}
		}
	}

	@Test
	public void keepsAccountsLocally() {
		TAccountManager mManager = TBusiness.accountManager();
		// The path is the account folder path with id 42 appended.
		TResPath mPath = mManager.getFolderPath().append(new TResId(TResType.Account, "42"));
		TAccount mAccount = account("carol@example.com", "pw");
		assertTrue(mManager.saveLocalAccount(mPath, mAccount));
		assertTrue(mManager.localAccountExist(mPath));
		assertEquals(mPath, mManager.localAccountPathByEmail("carol@example.com"));
		assertEquals("carol@example.com", mManager.getLocalAccount(mPath).Email);
		// The password is never stored on the device.
		assertNull(mManager.getLocalAccount(mPath).Password);

		// Deleting removes the account at the path and also its lookup by email.
		assertTrue(mManager.deleteAccount(mPath));
		assertFalse(mManager.localAccountExist(mPath));
		assertNull(mManager.localAccountPathByEmail("carol@example.com"));
	}
}
