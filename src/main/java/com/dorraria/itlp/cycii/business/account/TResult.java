/*
 * Result types shared by the account server calls: a status enum and a holder for the outcome of
 * the email lookup.
 */
package com.dorraria.itlp.cycii.business.account;

import com.dorraria.itlp.cycii.business.type.TResId;

public interface TResult {

    enum TServerError {
        Ok, 
        OtherError, 
        ServerError, 
        ServerAccountExist, 
        ServerAccountNoExist, 
        ServerAccountPasswrodWrong
    }

    /**
     * In accountOfServerByEmail, Ok fills both AccountId and Account, ServerAccountNoExist fills
     * only Account, and other errors leave both null.
     */
    final class TAccountOfServerByEmailResult
    {
        public TServerError Error;
        public TResId AccountId;
        public TAccount  Account;
        
        public TAccountOfServerByEmailResult(
            TServerError aError, TResId aAccountId, TAccount aAccount
        ) {
            Error = aError;
            AccountId = aAccountId;
            Account = aAccount;
        }
    }
    
}
