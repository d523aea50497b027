/*
 * Defines what an add-account activity must offer its fragments, and TUiData, the form model that
 * holds the account fields as typed text. TUiData is filled by init from an optional local account
 * or by restoreState from a Bundle, and is written back with saveState. logonExecuting looks the
 * Email up on the server, then verifies, updates or adds the server account, saves a new account
 * locally and makes it the default. It returns either a TServerError or an Integer code, and that
 * value is meant to be passed to logonUi, which shows the matching alert and tells the caller what
 * to do next.
 */
package com.dorraria.itlp.cycii.ui.three.config.addaccount.fragment;

import android.content.Context;
import android.os.Bundle;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.TBusiness;
import com.dorraria.itlp.cycii.business.account.TAccount;
import com.dorraria.itlp.cycii.business.account.TAccountManager;
import com.dorraria.itlp.cycii.business.account.TResult.TAccountOfServerByEmailResult;
import com.dorraria.itlp.cycii.business.account.TResult.TServerError;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailAddress.TMailParse;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public interface IAddAccountActivity
{
    /**
     * Polled by logonExecuting after each server call; a true answer makes it stop and return 1.
     */
    public interface ICanceled
    {
        public boolean canceled();
    }

    /**
     * Ports are kept as strings exactly as typed and are converted only in createAccount, so an
     * invalid entry survives until then.
     */
    public static class TUiData
    {
        public String           Email;
        public String           UserName;
        public String           Password;
        public String           Pop3Host;
        public String           Pop3Port;
        public boolean          Pop3Ssl;
        public String           SmtpHost;
        public String           SmtpPort;
        public boolean          SmtpSsl;

        /**
         * Path of the local account being edited, or null when a new account is being added;
         * isModify is derived from it.
         */
        public TResPath         OrginPath;

        /**
         * Only Email is prefilled from the local account at OrginPath; every other field keeps the
         * defaults set by clearServerConfig.
         */
        public void init(TResPath aOrginPath)
        {
            OrginPath = aOrginPath;

            // Must run before Email is loaded, because clearServerConfig also nulls Email.
            clearServerConfig();

            if (OrginPath != null)
            {
                TAccount mAccount = TBusiness.accountManager().getLocalAccount(OrginPath);
                Email = mAccount.Email;
            }
        }

        /**
         * Keys must match those written by saveState; a missing string key reads as null and a
         * missing boolean as false.
         */
        public void restoreState(Bundle aSavedState)
        {
            OrginPath = TResPath.decodeFromString(aSavedState.getString("OrginPath"));

            Email = aSavedState.getString("Email");
            UserName = aSavedState.getString("UserName");
            Password = aSavedState.getString("Password");

            Pop3Host = aSavedState.getString("Pop3Host");
            Pop3Port = aSavedState.getString("Pop3Port");
            Pop3Ssl = aSavedState.getBoolean("Pop3Ssl");

            SmtpHost = aSavedState.getString("SmtpHost");
            SmtpPort = aSavedState.getString("SmtpPort");
            SmtpSsl = aSavedState.getBoolean("SmtpSsl");
        }

        public void saveState(Bundle aOutState)
        {
            // OrginPath is stored as an encoded string and decoded again in restoreState.
            aOutState.putString("OrginPath", TResPath.encodeToString(OrginPath));

            aOutState.putString("Email", Email);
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
         * Returns -1 for anything that is not an integer from 1 to 65535, including null.
         * Integer.parseInt throws NumberFormatException on null, and the catch turns that into -1.
         * For example "110" gives 110, while "0", "70000" and "abc" each give -1.
         */
        public int portFromString(String aStr)
        {
            int mPort = -1;
            try
            {
                mPort = Integer.parseInt(aStr);
                if (mPort < 1 || mPort > 65535)
                {
                    mPort = -1;
                }
            }
            catch (Exception mE)
            {
                mPort = -1;
            }

            return mPort;
        }

        /**
         * No range check here, so a stored -1 comes back as the text "-1".
         */
        public String portToString(int aPort)
        {
            return Integer.toString(aPort);
        }

        /**
         * Credentials and hosts become null, and ports reset to "110" and "25" with SSL off.
         */
        public void clearServerConfig()
        {
            Email = null;;
            UserName = null;
            Password = null;

            Pop3Host = null;
            Pop3Port = "110";
            Pop3Ssl = false;

            SmtpHost = null;
            SmtpPort = "25";
            SmtpSsl = false;
        }

        /**
         * Builds a server-side account from the form as typed; a port string that fails
         * portFromString becomes -1 in the account.
         */
        public TAccount createAccount()
        {
            TAccount mAccount = TBusiness.accountManager().createAccount();

            mAccount.Email = Email;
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

        public void speculateAccount(TAccount aRefAccount, TAccount aDstAccount)
        {
            aDstAccount.resetToDefault();

            // Stays empty when Email cannot be parsed, which yields the hosts "pop." and "smtp.".
            String mHost = "";
            TMailParse mMailParse = TMailAddress.parseOneSimpleEmailString(Email);
            if (mMailParse != null)
            {
                mHost = mMailParse.Domain;
            }

            aDstAccount.Caption = null;

            aDstAccount.Email = Email;
            aDstAccount.UserName = Email;

            aDstAccount.Pop3Host = "pop." + mHost;
            aDstAccount.Pop3Port = 110;
            aDstAccount.Pop3HasSsl = false;

            aDstAccount.SmtpHost = "smtp." + mHost;
            aDstAccount.SmtpPort = 25;
            aDstAccount.SmtpHasSsl = false;

            if (aRefAccount != null)
            {

                if (! TBizUtils.isEmptyString(aRefAccount.Caption))
                {
                    aDstAccount.Caption = aRefAccount.Caption;
                }

                if (! TBizUtils.isEmptyString(aRefAccount.Email))
                {
                    aDstAccount.Email = aRefAccount.Email;
                }

                if (! TBizUtils.isEmptyString(aRefAccount.UserName))
                {
                    aDstAccount.UserName = aRefAccount.UserName;
                }

                if (! TBizUtils.isEmptyString(aRefAccount.Pop3Host))
                {
                    aDstAccount.Pop3Host = aRefAccount.Pop3Host;
                }
                // A reference port outside 1..65535, such as -1, is ignored and the guessed
                // default is kept.
                if (aRefAccount.Pop3Port >= 1 && aRefAccount.Pop3Port <= 65535)
                {
                    aDstAccount.Pop3Port = aRefAccount.Pop3Port;
                }
                // SSL flags have no empty state, so whenever a reference account exists its flags
                // always replace the guess.
                aDstAccount.Pop3HasSsl = aRefAccount.Pop3HasSsl;

                if (! TBizUtils.isEmptyString(aRefAccount.SmtpHost))
                {
                    aDstAccount.SmtpHost = aRefAccount.SmtpHost;
                }
                if (aRefAccount.SmtpPort >= 1 && aRefAccount.SmtpPort <= 65535)
                {
                    aDstAccount.SmtpPort = aRefAccount.SmtpPort;
                }
                aDstAccount.SmtpHasSsl = aRefAccount.SmtpHasSsl;
            }
        }

        /**
         * Copies an account back into the form, turning ports into text; a null account changes
         * nothing. Password and OrginPath are left untouched.
         */
        public void update(TAccount aAccount)
        {
            if (aAccount != null)
            {
                Email = aAccount.Email;
                UserName = aAccount.UserName;

                Pop3Host = aAccount.Pop3Host;
                Pop3Port = portToString(aAccount.Pop3Port);
                Pop3Ssl = aAccount.Pop3HasSsl;

                SmtpHost = aAccount.SmtpHost;
                SmtpPort = portToString(aAccount.SmtpPort);
                SmtpSsl = aAccount.SmtpHasSsl;
            }
        }

        /**
         * True when editing an existing account. In that case creating a new server account is
         * refused and the local save is skipped.
         */
        public boolean isModify()
        {
            return TResPathUtils.isAccountPath(OrginPath);
        }


        /**
         * When aSimpleAccount is non-null, the account sent to the server is guessed by
         * speculateAccount from the server's data plus Password, and aSimpleAccount receives the
         * same guess for display. Otherwise the form fields are used through createAccount.
         * Integer results are 0 for success, 1 for cancelled, 2 when the local save failed and 3
         * when the account does not match the one being edited. Server failures come back as
         * TServerError.
         */
        public Object logonExecuting(TAccount aSimpleAccount, ICanceled aCanceled, TError aError)
        {
            Object mRet = null;

            // aError is reset before any server call, so a failure recorded later is not mixed
            // with an older one.
            TError.makeOk(aError);

            TAccountManager mManager = TBusiness.accountManager();

            // The Error field of this lookup selects the branch below. Its Account is passed to
            // speculateAccount even when no account was found, which is allowed because
            // speculateAccount accepts a null reference.
            TAccountOfServerByEmailResult mServerMail = mManager.accountOfServerByEmail(Email, aError);

            if (aSimpleAccount != null)
            {
                // 根据已经查询的账户信息，推测一个全部账户

                speculateAccount(mServerMail.Account, aSimpleAccount);
            }

            boolean mIsModify = isModify();

            TResId mAccountId = null;
            TAccount mAccount = null;

            // A cancel here returns 1 before anything is written to the server.
            if (aCanceled.canceled())
            {
                mRet = 1;
                return mRet;
            }

            if (mServerMail.Error == TServerError.Ok)
            {
                // 服务器账号存在，有效性验证
                mAccountId = mServerMail.AccountId;

                // 是否有回写资源？
                if (mIsModify)
                {
                    // When editing, the account found for this Email must be the one whose id ends
                    // OrginPath; otherwise the result is 3.
                    TResId mOrginId = TResPath.lastOfPath(OrginPath);
                    if (! TResId.equalsId(mAccountId, mOrginId))
                    {
                        mRet = 3;
                        return mRet;
                    }
                }

                if (aSimpleAccount != null)
                {
                    // 只验证密码合理性
                    mAccount = mManager.createAccount();
                    speculateAccount(mServerMail.Account, mAccount);
                    mAccount.Password = Password;

                    // mRet holds the TServerError from verification. A non-Ok value is returned
                    // unchanged, so logonUi can, for example, refill the form on a wrong password.
                    mRet = mManager.verifyServerPassword(mAccountId, mAccount, aError);

                    if (aCanceled.canceled())
                    {
                        mRet = 1;
                        return mRet;
                    }

                    if (mRet != TServerError.Ok)
                    {
                        return mRet;
                    }
                }
                else
                {
                    // 更新账号信息
                    mAccount = createAccount();
                    // In full mode the server record is overwritten with the form values.
                    TServerError mError = mManager.modifyServerAccount(mAccountId, mAccount, aError);

                    if (aCanceled.canceled())
                    {
                        mRet = 1;
                        return mRet;
                    }

                    if (mError != TServerError.Ok)
                    {
                        mRet = mError;
                        return mRet;
                    }
                }
            }
            else if (mServerMail.Error == TServerError.ServerAccountNoExist)
            {
                // 账号不存在

                // 如果回写是true，不允许新增账号
                if (mIsModify)
                {
                    // Editing must never create a new server account, so this case is reported
                    // with the same code 3 as an id mismatch.
                    mRet = 3;
                    return mRet;
                }

                // 服务器新增账号
                if (aSimpleAccount != null)
                {
                    mAccount = mManager.createAccount();
                    speculateAccount(mServerMail.Account, mAccount);
                    mAccount.Password = Password;
                }
                else
                {
                    mAccount = createAccount();
                }

                // The result is either the new account's TResId or a TServerError, and the
                // instanceof test below tells them apart.
                Object mAccountIdErr = TBusiness.accountManager().addServerAccount(mAccount, aError);

                if (aCanceled.canceled())
                {
                    mRet = 1;
                    return mRet;
                }

                if (mAccountIdErr instanceof TServerError)
                {
                    mRet = mAccountIdErr;
                    return mRet;
                }

                mAccountId = (TResId)mAccountIdErr;
            }
            else
            {
                // 其它服务器错误
                mRet = mServerMail.Error;
                // Any other lookup error, such as ServerError, is passed back as is.
                return mRet;
            }

            // 保存帐户到本地

            if (! mIsModify)
            {
                // Only a new account is saved, under the manager's folder path plus the id; when
                // editing, the local copy is not rewritten here.
                TResPath mAccountPath = mManager.getFolderPath().append(mAccountId);
                boolean mIsOk = mManager.saveLocalAccount(mAccountPath, mAccount);
                if (! mIsOk)
                {
                    mRet = 2;
                    return mRet;
                }
            }

            // Reached only after every server step has succeeded, and it runs for both adding and
            // editing.
            TBusiness.configManager().DefaultAccountResId = mAccountId;
            TBusiness.configManager().save();

            mRet = 0;
            return mRet;
        }


        /**
         * Returns 2 on success and 1 when the form was refilled with the guessed account. Every
         * other outcome returns 0, whether it showed an alert or was cancelled. aRet must be a
         * TServerError or an Integer, because any other type fails the cast below.
         */
        public int logonUi(Context aContext, TAccount aSimpleAccount, Object aRet, TError aError)
        {
            int mReturn = 0;

            if (aRet instanceof TServerError)
            {
                TServerError mRet = (TServerError)aRet;

                switch (mRet)
                {
                // Any TServerError without its own case, including Ok, gets the generic
                // logon-failure alert.
                default:
                {
                    // 其它错误
                    alertFail(aContext, R.string.three_logon_fail, aError);
                    break;
                }
                case ServerError:
                {
                    // 服务器错误
                    alertFail(aContext, R.string.three_server_error, aError);
                    break;
                }
                case ServerAccountExist:
                {
                    // 服务器用户编码已经有
                    alertFail(aContext, R.string.three_server_account_exists, aError);
                    break;
                }
                case ServerAccountNoExist: {
                    // 服务器用户编码不存在
                    alertFail(aContext, R.string.three_server_account_no_exists, aError);
                    break;
                }
                // Besides the alert, the form is refilled with the guess only when one was made,
                // and only then is 1 returned.
                case ServerAccountPasswrodWrong:
                {
                    // 密码验证失败
                    alertFail(aContext, R.string.three_server_verify_fail, aError);

                    // 用推测的账户信息回填界面
                    if (aSimpleAccount != null)
                    {
                        update(aSimpleAccount);
                        mReturn = 1;
                    }

                    break;
                }
                }
            }
            else
            {
                int mRet = (Integer)aRet;
                switch (mRet)
                {
                default:
                {
                    // 其它错误
                    alertFail(aContext, R.string.three_logon_fail, aError);
                    break;
                }
                // Success shows no alert.
                case 0:
                {
                    mReturn = 2;
                    break;
                }
                // A cancellation is silent and returns 0.
                case 1:
                {
                    // 用户取消
                    break;
                }
                case 2:
                {
                    alertFail(aContext, R.string.three_logon_fail_save_account_fail, aError);
                    break;
                }
                case 3:
                {
                    // 帐号信息不吻合，提示并取消
                    alertFail(aContext, R.string.three_account_info_unconformity, aError);
                    break;
                }
                // Refills the form like a wrong password does, but without an alert.
                case 4:
                {
                    if (aSimpleAccount != null)
                    {
                        update(aSimpleAccount);
                        mReturn = 1;
                    }

                    break;
                }
                }
            }

            return mReturn;
        }

        /**
         * Server or error detail is appended in parentheses when present; for example, message
         * "Logon failed" and detail "timeout" give "Logon failed (timeout)".
         */
        private void alertFail(Context aContext, int aMessageRes, TError aError)
        {
            String mErrorMsg = TUiUtils.goodStringOfError(aContext, aError, 2);
            if (! TBizUtils.isEmptyString(mErrorMsg))
            {
                mErrorMsg = " (" + mErrorMsg + ")";
            }

            String mMessage = aContext.getString(aMessageRes);

            TUiUtils.alertFailMessage(aContext, mMessage + mErrorMsg);
        }
    }

    /**
     * Fragments read and write the form model through this, by way of TBaseFragment.uiData().
     */
    public TUiData uiData();
    public void enterDetailLogon();
    public void finishActivity();
}
