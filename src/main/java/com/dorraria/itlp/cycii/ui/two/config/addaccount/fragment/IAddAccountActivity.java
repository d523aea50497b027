/*
 * Declares the contract step fragments use to reach their host activity, together with TUiData,
 * the mutable model shared by all steps of the account flow. TUiData holds the form values as
 * strings and flags. It copies itself to and from a Bundle so the flow survives recreation, and
 * converts its port strings to numbers when it builds a TAccount.
 */
package com.dorraria.itlp.cycii.ui.two.config.addaccount.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.ui.two.common.activity.TIosButton;

public interface IAddAccountActivity {
	
	public static class TUiData {
		
		public int Type;
		public TResId ResId;
		public boolean Modify;
		
		public String Email;
		public String Caption;
		public String UserName;
		public String Password;
		
		public String Pop3Host;
		public String Pop3Port;
		public boolean Pop3Ssl;
		
		public String SmtpHost;
		public String SmtpPort;
		public boolean SmtpSsl;

		
		/**
		 * Sets add-mode defaults: no id, no text fields, and unencrypted ports "110" and "25".
		 */
		public void init() {

			Type = 0;
			ResId = null;
			Modify = false;
			
			Email = null;
			Caption = null;
			UserName = null;
			Password = null;
			
			Pop3Host = null;
			Pop3Port = "110";
			Pop3Ssl = false;
			
			SmtpHost = null;
			SmtpPort = "25";
			SmtpSsl = false;
		}
		
		public void restoreState( Bundle aSavedState ) {

			// getInt yields 0 for a missing key, and any value outside 0 to 2 is also reset to 0.
			Type = aSavedState.getInt("Type");
			
			// fall back to the default type when out of range 
			if( Type < 0 || Type > 2 ) {
				Type = 0;
			}
			
			Modify = aSavedState.getBoolean("Modify");
			ResId = TResPath.decodeResIdFromString(aSavedState.getString("ResId"));
			
			Email = aSavedState.getString("Email");
			Caption = aSavedState.getString("Caption");
			UserName = aSavedState.getString("UserName");
			Password = aSavedState.getString("Password");

			Pop3Host = aSavedState.getString("Pop3Host");
			// A missing port key gives null, which portFromString later turns into -1.
			Pop3Port = aSavedState.getString("Pop3Port");
			Pop3Ssl = aSavedState.getBoolean("Pop3Ssl");

			SmtpHost = aSavedState.getString("SmtpHost");
			SmtpPort = aSavedState.getString("SmtpPort");
			SmtpSsl = aSavedState.getBoolean("SmtpSsl");
		}
		
		public void saveState( Bundle aOutState ) {
			
			aOutState.putInt("Type", Type);
			// ResId is kept as an encoded string, decoded again by restoreState.
			aOutState.putString("ResId", TResPath.encodeResIdToString(ResId));
			aOutState.putBoolean("Modify", Modify);
			
			aOutState.putString("Email", Email);
			aOutState.putString("Caption", Caption);
			aOutState.putString("UserName", UserName);
			aOutState.putString("Password", Password);

			aOutState.putString("Pop3Host", Pop3Host);
			aOutState.putString("Pop3Port", Pop3Port);
			aOutState.putBoolean("Pop3Ssl", Pop3Ssl);

			aOutState.putString("SmtpHost", SmtpHost);
			aOutState.putString("SmtpPort", SmtpPort);
			aOutState.putBoolean("SmtpSsl", SmtpSsl);
		}
		
		/**
		 * Returns -1 for anything unusable: "110" gives 110, while "0", "70000", "abc" and null
		 * all give -1, because parseInt throws or the number falls outside 1 to 65535.
		 */
		public int portFromString( String aStr ) {
			int mResult = -1;
			
			try {
				mResult = Integer.parseInt(aStr);
				if( mResult < 1 || mResult > 65535 ) {
					mResult = -1;
				}
			}
			catch( Exception aErr ) {
				mResult = -1;
			}
			
			return mResult;
		}
		
		public String portToString( int aPort ) {
			return Integer.toString(aPort);
		}

		/**
		 * Gets a new account from the manager and copies the form into it; only the ports are
		 * converted, so an unusable port string reaches the account as -1.
		 */
		public TAccount createAccount() {
			TAccount mAccount = TBusiness.accountManager().createAccount();
			
			mAccount.Email = Email;
			mAccount.Caption = Caption;
			mAccount.UserName = UserName;
			mAccount.Password = Password;

			mAccount.Pop3Host = Pop3Host;
			mAccount.Pop3Port = portFromString(Pop3Port);
			mAccount.Pop3HasSsl = Pop3Ssl;

			mAccount.SmtpHost = SmtpHost;
			mAccount.SmtpPort = portFromString(SmtpPort);
			mAccount.SmtpHasSsl = SmtpSsl;
			
			return mAccount;
		}

	}
	
	
	/**
	 * Returns the activity's single model instance, so each step sees the edits made by the
	 * others.
	 */
	TUiData uiData();

	void enterStepTwo( int aCurrStep );
	
	void enterStepThree( int aCurrStep );
	
	void enterStepFour( int aCurrStep );
	
	void enterStepFive( int aCurrStep );
	
	void exitStep();

	void finishActivity();
	
	void activitySetStepOneButton( TIosButton.IOnClickListener aDeleteOnClickListener );
	
}
