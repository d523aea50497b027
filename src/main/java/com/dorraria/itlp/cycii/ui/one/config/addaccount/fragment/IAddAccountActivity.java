/*
 * Defines the contract between the add-account wizard activity and its step fragments: shared form
 * data through uiData(), step transitions, leaving a step and closing the wizard. TUiData keeps
 * every form field as entered, ports as strings, saves and restores them with a Bundle under one
 * key per field, and turns them into an account through the business account manager. Ports are
 * parsed only in createAccount, where an invalid entry becomes -1.
 */
package com.dorraria.itlp.cycii.ui.one.config.addaccount.fragment;

import android.os.Bundle;

import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;

public interface IAddAccountActivity
{

    public static class TUiData
    {
        // Account type, 0 to 2
        public int Type;
        // Account id
        public TResId ResId;
        // Email account
        public String Email;
        // caption displayed to user
        public String Caption;
        // Login user name
        public String UserName;
        // account password
        public String Password;
        // Pop3 service host
        public String Pop3Host;
        // Pop3 service port
        public String Pop3Port;
        // Use ssl when using pop3
        public boolean Pop3Ssl;
        // SMTP service host
        public String SmtpHost;
        // SMTP service port
        public String SmtpPort;
        // Use ssl when using smtp
        public boolean SmtpSsl;

        /**
         * Defaults apply to a new wizard: ports start as "110" and "25" with SSL off, and every
         * other text field is null.
         */
        public void init()
        {
            Type = 0;
            ResId = null;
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

        // 从Bundle恢复UI状态
        // aSavedState 保存有UI状态的Bundle
        public void restoreState(Bundle aSavedState)
        {
            // A missing key reads as 0 and an out-of-range value such as 5 is clamped to 0, so
            // Type always ends in 0 to 2.
            Type = aSavedState.getInt("Type");
            if ((Type < 0) || (Type > 2))
            {
                Type = 0;
            }
            // ResId goes through the same string encoding that saveState writes.
            ResId = TResPath.decodeResIdFromString(aSavedState.getString("ResId"));
            Email = aSavedState.getString("Email");
            Caption = aSavedState.getString("Caption");
            UserName = aSavedState.getString("UserName");
            Password = aSavedState.getString("Password");
            Pop3Host = aSavedState.getString("Pop3Host");
            Pop3Port = aSavedState.getString("Pop3Port");
            Pop3Ssl = aSavedState.getBoolean("Pop3Ssl");
            SmtpHost = aSavedState.getString("SmtpHost");
            SmtpPort = aSavedState.getString("SmtpPort");
            SmtpSsl = aSavedState.getBoolean("SmtpSsl");
         }

        // 保存UI状态到Bundle
        // aOutState 需要保存UI状态的Bundle
        public void saveState(Bundle aOutState)
        {
            aOutState.putInt("Type", Type);
            aOutState.putString("ResId", TResPath.encodeResIdToString(ResId));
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
         * Parses a port and returns -1 for anything unusable: "110" gives 110, while "0", "70000",
         * "abc" and null all give -1, the last two through the caught parse exception.
         */
        public int portFromString(String aStr)
        {
            int mRet;
            try
            {
                mRet = Integer.parseInt(aStr);
                if ((mRet < 1) || (mRet > 65535))
                {
                    mRet = -1;
                }
            }
            catch(Exception e)
            {
                mRet = -1;
            }
            return mRet;
        }

        public String portToString(int aPort)
        {
            return Integer.toString(aPort);
        }

        // UI => new TAccount
        public TAccount createAccount()
        {
            // The account comes from the account manager and only its connection fields are filled
            // here; ports are parsed at this point, so an invalid port entry arrives as -1.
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

    TUiData uiData();

    // step 1 => 2
    void enterStepTwo(int aCurrStep);

    // step 2 => 3
    void enterStepThree(int aCurrStep);

    // step 3 => 4
    void enterStepFour(int aCurrStep);

    // step 4 => 5
    void enterStepFive(int aCurrStep);

    // leave the current step
    void exitStep();

    // close the wizard
    void finishActivity();

}
