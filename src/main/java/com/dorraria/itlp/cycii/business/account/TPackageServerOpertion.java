/*
 * Turns status codes from TCyCenterSever into TServerError values and account ids for four account
 * operations: lookup by email, password check, creation and modification. Each method makes one
 * server call and passes the caller's TError along for details. Known codes are mapped, and any
 * other code becomes OtherError.
 */
package com.dorraria.itlp.cycii.business.account;

import com.dorraria.itlp.cycii.business.account.TResult.TAccountOfServerByEmailResult;
import com.dorraria.itlp.cycii.business.account.TResult.TServerError;
import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResType;

final class TPackageServerOpertion {

    /**
     * 注意:有网络操作, 可能比较耗时, 不能直接放在UI上直接由UI来调用.
     * 
     * @param aEmail 用户的帐号的登陆EMail.
     * @param aError 错误信息将返回此参数中.
     * @return 得到的返回数据, 将同时用到TAccount中的Id/Caption/Email/Etc等.
     */
    static TAccountOfServerByEmailResult accountOfServerByEmail(
        String aEmail, TError aError
    ) {
        TCyCenterSever.TResult mRet = TCyCenterSever.instance().accountByEmail(
            aEmail, aError
        );
        
        // Code 1 is a server failure. Code 2 means no such account: the returned account is passed
        // on, but without an id. Code 0 is success, with an Account id built from mRet.AccountId.
        if (mRet.Error == 1) {
            return new TAccountOfServerByEmailResult(
                TServerError.ServerError, null, null
            );
        } else if (mRet.Error == 2) {
            return new TAccountOfServerByEmailResult(
                TServerError.ServerAccountNoExist, null, mRet.Account
            );
        } else if (mRet.Error == 0) {
            return new TAccountOfServerByEmailResult(
                TServerError.Ok, 
                new TResId(
                    TResType.Account, 
                    mRet.AccountId
                ), 
                mRet.Account
            );
        }//if
        
        return new TAccountOfServerByEmailResult(
            TServerError.OtherError, null, null
        );
    }
    
    static TServerError verifyServerPassword(
        TResId aAccountId, TAccount aAccount, TError aError
    ) {
        // aError is reset to ok first, so it starts clean before the parameter check and the
        // server call.
        TError.makeOk(aError);
        
        TServerError mError;
        
        // A null or non-Account id, or a null account, stops before any network work and records
        // ParamError in aError.
        if (
            aAccountId == null 
            || !aAccountId.isResType(TResType.Account)
            || aAccount == null
        ) {//if
            mError = TError.makeError(
                TServerError.OtherError, 
                aError, 
                TErrorCode.ParamError,
                null, null
            );
            return mError;
        }//if
        
        // Only the id string and the account's password are sent.
        int mRet = TCyCenterSever.instance().verifyAccount(
            aAccountId.Id, 
            aAccount.Password, 
            aError
        );
        
        // Code 3 is the wrong-password case here, while add and modify use 4 for it.
        if (mRet == 1) {
            mError = TServerError.ServerError;
        } else if (mRet == 2) {
            mError = TServerError.ServerAccountNoExist;
        } else if (mRet == 3) {
            mError = TServerError.ServerAccountPasswrodWrong;
        } else if (mRet == 0) {
            mError = TServerError.Ok;
        } else {
            mError = TServerError.OtherError;
        }//if
        
        return mError;
    }
    
    
    /**
     * 注意:有网络操作, 可能比较耗时, 不能直接放在UI上直接由UI来调用.
     * 
     * @param aAccount 用户的帐号的登陆EMail, Caption, Password.
     * @param aError 错误信息将返回此参数中.
     * @return 错误信息为: TServerError; 正常时返回 TResId.
     */
    static /*TServerError, TResId*/Object addServerAccount(
        TAccount aAccount, TError aError
    ) {
        Object mResult;
        
        Object mRet = TCyCenterSever.instance().addAccount(
            aAccount, aError
        );

        // An Integer reply is an error code: 1 is a server failure, 2 means the account already
        // exists, 4 is a wrong password, and 0, 3 or any other value falls to OtherError.
        if (mRet instanceof Integer) {
            
            int mRetInt = (Integer)mRet;
            
            if (mRetInt == 1) {
                mResult = TServerError.ServerError;
            } else if (mRetInt == 2) {
                mResult = TServerError.ServerAccountExist;
            } else if (mRetInt == 4) {
                mResult = TServerError.ServerAccountPasswrodWrong;
            } else {
                mResult = TServerError.OtherError;
            }//if
            
            return mResult;
        }
        
        // Any reply that is not an Integer is cast to String and used as the new account's id.
        mResult = new TResId(
            TResType.Account, 
            (String)mRet
        );
        
        return mResult;
    }
    
    static TServerError modifyServerAccount(
        TResId aAccountId, TAccount aAccount, TError aError
    ) {
        TServerError mError;
        
        // This call does no parameter check and no reset of aError. Its codes match verify, except
        // that a wrong password is 4.
        int mRet = TCyCenterSever.instance().modifyAccount(
            aAccountId, aAccount, aError
        );

        if (mRet == 1) {
            mError = TServerError.ServerError;
        } else if (mRet == 2) {
            mError = TServerError.ServerAccountNoExist;
        } else if (mRet == 0) {
            mError = TServerError.Ok;
        } else if (mRet == 4) {
            mError = TServerError.ServerAccountPasswrodWrong;
        } else {
            mError = TServerError.OtherError;
        }//if
        
        return mError;
    }
    
}
