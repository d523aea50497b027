/*
 * Turns mail resource paths into calls on the central server singleton and reshapes its replies
 * for callers. Most operations first reset the caller's error with TError.makeOk and then check
 * the path. A bad path records ParamError through TError.makeError and returns early. A good path
 * yields the account id, taken from the last element of the account path, and usually a mail id,
 * taken from the last path element, and both are passed to TCyCenterSever.instance(). The two
 * batch operations require every path to share the first path's account, and they map the ids the
 * server returns back to the caller's own paths.
 */
package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TErrorCode;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class TPackageServerOpertion {
    /**
     * Matches each folder type to the server box type of the same name. A null input, and any
     * folder type without a case here such as RootFolder, yields null, which getResIds reports as
     * ParamError.
     */
    private static TCyCenterSever.TMailBoxType mailBoxTypeFromMailFolderType(TMailFolderType aType) {
        TCyCenterSever.TMailBoxType mResult = null;

        if (aType == null) return mResult;

        switch (aType) {
        case Receiving:
            mResult = TCyCenterSever.TMailBoxType.Receiving;
            break;
        case Sending:
            mResult = TCyCenterSever.TMailBoxType.Sending;
            break;
        case InBox:
            mResult = TCyCenterSever.TMailBoxType.InBox;
            break;
        case Inquiry:
            mResult = TCyCenterSever.TMailBoxType.Inquiry;
            break;
        case Draft:
            mResult = TCyCenterSever.TMailBoxType.Draft;
            break;
        case OutBox:
            mResult = TCyCenterSever.TMailBoxType.OutBox;
            break;
        case ThrashBag:
            mResult = TCyCenterSever.TMailBoxType.ThrashBag;
            break;
        case TranslateBox:
            mResult = TCyCenterSever.TMailBoxType.TranslateBox;
            break;
        case DeletedBag:
            mResult = TCyCenterSever.TMailBoxType.DeletedBag;
            break;
        default:
            break;
        }

        return mResult;
    }


    /**
     * Pages the mail resource ids of one folder. The result's Error is 0 on success. It is 1 when
     * the server reports 1, and 2 for any parameter failure or any other nonzero server code.
     * aDown, aCount and aMatch go to the server unchanged.
     */
    static TGetResIdsResult getResIds(TResPath aPath, TResId aStartId,
            boolean aDown, int aCount,
            String aMatch,
            TError aError) {
        // Resetting first means any early return below leaves aError either OK or marked by
        // makeError.
        TError.makeOk(aError);

        TGetResIdsResult mResult = null;

        // A zero or negative page size is rejected before any path lookup is done.
        if (aCount <= 0) {
            mResult = TError.makeError(
                    new TGetResIdsResult(2, null, false), aError,
                    TErrorCode.ParamError, null, null
                    );

            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    new TGetResIdsResult(2, null, false), aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        // getFolderType resolves a mail path through its parent folder, so a mail path pages the
        // folder that contains it. A path outside a folder gives null and ends in ParamError.
        TMailFolderType mFolderType = TPackageUtils.getFolderType(aPath);
        TCyCenterSever.TMailBoxType mBoxType = mailBoxTypeFromMailFolderType(mFolderType);
        if (mBoxType == null) {
            mResult = TError.makeError(
                    new TGetResIdsResult(2, null, false), aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        String mStartId = null;
        // A null start id is sent to the server as null. A non-null one must be a mail id: "M42"
        // becomes "42", while a date-group id or a one-character id gives null and is rejected.
        if (aStartId != null) {
            mStartId = TPackageUtils.mailIdFromMailResIdType(aStartId);
            if (TBizUtils.isEmptyString(mStartId)) {
                mResult = TError.makeError(
                        new TGetResIdsResult(2, null, false), aError,
                        TErrorCode.ParamError, null, null
                        );
                return mResult;
            }
        }

        TCyCenterSever.TResult mRet = TCyCenterSever.instance().getMailResIds(
                mAccountPath.last().Id, mBoxType, mStartId, aDown, aCount, aMatch, aError);
        // Server code 1 is passed on as 1, and every other nonzero code is reduced to 2. aError
        // was already handed to the server call.
        if (mRet.Error == 1) {
            mResult = new TGetResIdsResult(1, null, false);
            return mResult;
        }
        if (mRet.Error != 0) {
            mResult = new TGetResIdsResult(2, null, false);
            return mResult;
        }

        // A null list is replaced with an empty one, so a result with Error 0 always carries a
        // non-null ResIds. HasMore still comes from the server.
        if (mRet.ResIdList == null) {
            mResult = new TGetResIdsResult(0, new ArrayList<TResId>(), mRet.HasMore);
            return mResult;
        }

        mResult = new TGetResIdsResult(0, mRet.ResIdList, mRet.HasMore);
        return mResult;
    }


    /**
     * Only the mail id is sent to the server, so no account lookup is done here. A non-mail path,
     * or a last element that is not an 'M' id, gives null with ParamError.
     */
    static TMail getMail(TResPath aPath, TError aError) {
        TError.makeOk(aError);

        TMail mResult = null;

        if (!TResPathUtils.isMailPath(aPath)) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        String mId = TPackageUtils.mailIdFromMailResIdType(aPath.last());
        if (TBizUtils.isEmptyString(mId)) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        mResult = TCyCenterSever.instance().getMail(mId, aError);

        return mResult;
    }

    /**
     * Same mail-id checks as getMail, but the server call also needs the account id, so the
     * account path must resolve as well.
     */
    static TMailContent getMailContent(TResPath aPath, TError aError) {
        TError.makeOk(aError);

        TMailContent mResult = null;

        if (!TResPathUtils.isMailPath(aPath)) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        String mId = TPackageUtils.mailIdFromMailResIdType(aPath.last());
        if (TBizUtils.isEmptyString(mId)) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        mResult = TCyCenterSever.instance().getMailContent(
                mAccountPath.last().Id, mId, aError);

        return mResult;
    }

    /**
     * Fetches the translated copy of a mail. The id comes from aMail.CurrForeignMailId, not from
     * the path; aPath only supplies the account. A null aMail is a ParamError, while an empty
     * foreign id is reported as OtherError.
     */
    static TMailContent getMailForeignContent(TResPath aPath, TMail aMail, TError aError) {
        TError.makeOk(aError);

        TMailContent mResult = null;

        if (aMail == null) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }
        // A language of -1 returns null while aError stays OK, so callers must treat a null result
        // with no error as "no foreign version", not as a failure.
        if (aMail.CurrForeignLanguage == -1) {
            return mResult;
        }

        String mId = aMail.CurrForeignMailId;
        if (TBizUtils.isEmptyString(mId)) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.OtherError, null, null
                    );
            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        mResult = TCyCenterSever.instance().getMailContent(
                mAccountPath.last().Id, mId, aError);

        return mResult;
    }

    /**
     * Pure pass-through: aError is not reset here and aUrl is not checked.
     */
    static String getMailBodyHtmlString(String aUrl, TError aError) {
        return TCyCenterSever.instance().getMailBodyHtmlString(aUrl, aError);
    }

    /**
     * Any path that resolves to an account works. With no account it returns false and sets
     * ParamError.
     */
    static boolean questReceiveMail(TResPath aPath, TError aError) {
        TError.makeOk(aError);

        boolean mResult = false;

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    mResult, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        mResult = TCyCenterSever.instance().questReceiveMail(
                mAccountPath.last().Id, aError);
        return mResult;
    }

    /**
     * The path picks update or create. A mail path sends its mail id, while an account-level path
     * sends null. The returned id gets 'n' when no existing id was sent and 'm' otherwise, so a
     * server id "57" for a new mail becomes "n57". A null from the server is returned as null.
     */
    static String sendMail(TResPath aPath, TMail aMail, TMailContent aMailContent,
            TError aError) {
        TError.makeOk(aError);

        String mResult = null;

        String mMailId = null;
        if (TResPathUtils.isMailPath(aPath)) {
            mMailId = TPackageUtils.mailIdFromMailResIdType(aPath.last());
        } else if (TResPathUtils.isContainAccountPath(aPath)) {
            mMailId = null;
        } else {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        String mAccountId = mAccountPath.last().Id;

        String mNewMailId = TCyCenterSever.instance().saveOrSendMail(
                false, mAccountId, mMailId,
                aMail, aMailContent, aError);
        if (mNewMailId == null) return null;

        if (mMailId == null) {
            mResult = new StringBuilder().append('n').append(mNewMailId).toString();
        } else {
            mResult = new StringBuilder().append('m').append(mNewMailId).toString();
        }

        return mResult;
    }
    /**
     * Same as sendMail except the first server argument is true, which selects saving. The 'n' or
     * 'm' prefix follows the same rule.
     */
    static String saveMail(TResPath aPath, TMail aMail, TMailContent aMailContent,
            TError aError) {
        TError.makeOk(aError);

        String mResult = null;

        String mMailId = null;
        if (TResPathUtils.isMailPath(aPath)) {
            mMailId = TPackageUtils.mailIdFromMailResIdType(aPath.last());
        } else if (TResPathUtils.isContainAccountPath(aPath)) {
            mMailId = null;
        } else {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        String mAccountId = mAccountPath.last().Id;

        String mNewMailId = TCyCenterSever.instance().saveOrSendMail(
                true, mAccountId, mMailId,
                aMail, aMailContent, aError);
        if (mNewMailId == null) return null;

        if (mMailId == null) {
            mResult = new StringBuilder().append('n').append(mNewMailId).toString();
        } else {
            mResult = new StringBuilder().append('m').append(mNewMailId).toString();
        }

        return mResult;
    }

    /**
     * Deletes a batch of mails in one account. Every path must be a mail path whose account equals
     * the first path's, or the whole batch fails with ParamError before the server is called. The
     * result holds the caller's paths for the ids the server returns, in the server's order.
     */
    static  TResPath[] deleteMail(TResPath[] aPaths, TError aError) {
        TError.makeOk(aError);

        TResPath[] mResult = null;

        if (aPaths == null || aPaths.length == 0) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }
        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPaths[0]);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        // Keying by mail id lets server ids be turned back into paths. Two paths with the same id
        // collapse into one entry, and the later path wins.
        final HashMap<String, TResPath> mPathMap = new HashMap<String, TResPath>(aPaths.length);

        for (TResPath mPath : aPaths) {
            if (!TResPathUtils.isMailPath(mPath)) {
                mResult = TError.makeError(
                        null, aError,
                        TErrorCode.ParamError, null, null
                        );
                return mResult;
            }

            TResPath mPathAccountPath = TResPathUtils.accountPathFromPath(mPath);
            if (!TResPath.equalsPath(mAccountPath, mPathAccountPath)) {
                mResult = TError.makeError(
                        null, aError,
                        TErrorCode.ParamError, null, null
                        );
                return mResult;
            }

            mPathMap.put(TPackageUtils.mailIdFromMailResIdType(mPath.last()), mPath);
        }

        // Ids come out in HashMap key order, not in the order of aPaths.
        String[] mMailIds = mPathMap.keySet().toArray(new String[mPathMap.size()]);

        String[] mRet = TCyCenterSever.instance().deleteMails(
                mAccountPath.last().Id, mMailIds, aError);
        if (mRet == null) return null;

        ArrayList<TResPath> mResIdList = new ArrayList<TResPath>(aPaths.length);
        // A returned id that was never sent has no map entry and is dropped, so the result can be
        // shorter than the input.
        for (String mId : mRet) {
            TResPath mPath = mPathMap.get(mId);
            if (mPath != null) mResIdList.add(mPath);
        }

        TResPath[] mResIds = mResIdList.toArray(new TResPath[mResIdList.size()]);

        return mResIds;
    }

    /**
     * Same validation, id mapping and result order as deleteMail. aReaded is forwarded to set
     * mails read or unread.
     */
    static TResPath[] changeMailsReadedState(TResPath[] aPaths, boolean aReaded, TError aError) {
        TError.makeOk(aError);

        TResPath[] mResult = null;

        if (aPaths == null || aPaths.length == 0) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }
        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPaths[0]);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    null, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        final HashMap<String, TResPath> mPathMap = new HashMap<String, TResPath>(aPaths.length);

        for (TResPath mPath : aPaths) {
            if (!TResPathUtils.isMailPath(mPath)) {
                mResult = TError.makeError(
                        null, aError,
                        TErrorCode.ParamError, null, null
                        );
                return mResult;
            }

            TResPath mPathAccountPath = TResPathUtils.accountPathFromPath(mPath);
            if (!TResPath.equalsPath(mAccountPath, mPathAccountPath)) {
                mResult = TError.makeError(
                        null, aError,
                        TErrorCode.ParamError, null, null
                        );
                return mResult;
            }

            mPathMap.put(TPackageUtils.mailIdFromMailResIdType(mPath.last()), mPath);
        }

        String[] mMailIds = mPathMap.keySet().toArray(new String[mPathMap.size()]);

        String[] mRet = TCyCenterSever.instance().changeMailsReadedState(
                mAccountPath.last().Id, mMailIds, aReaded, aError);
        if (mRet == null) return null;

        ArrayList<TResPath> mResIdList = new ArrayList<TResPath>(aPaths.length);
        for (String mId : mRet) {
            TResPath mPath = mPathMap.get(mId);
            if (mPath != null) mResIdList.add(mPath);
        }

        TResPath[] mResIds = mResIdList.toArray(new TResPath[mResIdList.size()]);

        return mResIds;
    }

    /**
     * Asks the server to translate a mail again. aReason and aReasonContent go through unchanged.
     * A non-mail path or a missing account gives false with ParamError.
     */
    static boolean retranslate(TResPath aPath,
            int aReason, String aReasonContent,
            TError aError) {
        TError.makeOk(aError);

        boolean mResult = false;

        if (!TResPathUtils.isMailPath(aPath)) {
            mResult = TError.makeError(
                    mResult, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        TResPath mAccountPath = TResPathUtils.accountPathFromPath(aPath);
        if (mAccountPath == null) {
            mResult = TError.makeError(
                    mResult, aError,
                    TErrorCode.ParamError, null, null
                    );
            return mResult;
        }

        String mMailId = TPackageUtils.mailIdFromMailResIdType(aPath.last());

        mResult = TCyCenterSever.instance().retranslate(
                mAccountPath.last().Id,
                mMailId,
                aReason, aReasonContent,
                aError);
        return mResult;
    }

    /**
     * Page result of getResIds. On Error 0, ResIds is never null. On Error 1 or 2, ResIds is null
     * and HasMore is false. The private constructor limits creation to the enclosing class.
     */
    static final class TGetResIdsResult {
        public final int Error;
        public final List<TResId> ResIds;
        public final boolean HasMore;

        private TGetResIdsResult(int aError, List<TResId> aResIds, boolean aHasMore) {
            Error = aError;
            ResIds = aResIds;
            HasMore = aHasMore;
        }
    }

}
