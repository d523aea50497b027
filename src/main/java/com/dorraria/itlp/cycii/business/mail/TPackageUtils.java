/*
 * Builds, once in a static initializer, resource-id tables for the mail folders from the
 * TMailFolderType enum. It converts between those ids, resource paths and folder types. It also
 * reads mail resource ids whose first character marks their kind: 'M' for a mail id and 'D' for a
 * date group holding a millisecond count. The Box arrays are parallel, so index i in one matches
 * index i in the other.
 */
package com.dorraria.itlp.cycii.business.mail;

import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;

import java.util.ArrayList;
import java.util.Date;

final class TPackageUtils {
    /**
     * The Root arrays hold exactly one entry, for RootFolder. UiBoxResIds is the subset of
     * BoxResIds whose type has CanUiShow set, and it reuses the same TResId objects.
     */
    static final TResId[] RootResIds;
    static final TMailFolderType[] RootInfos;
    static final TResId[] BoxResIds;
    static final TMailFolderType[] BoxInfos;
    static final TResId[] UiBoxResIds;

    static {
        // Each folder id is (MailFolder, ordinal), so the ids depend on the enum's declaration
        // order.
        TMailFolderType[] mTypeArray = TMailFolderType.values();
        ArrayList<TResId> mResIdList = new ArrayList<TResId>(mTypeArray.length);
        ArrayList<TMailFolderType> mInfoList = new ArrayList<TMailFolderType>(mTypeArray.length);
        ArrayList<TResId> mUiResIdList = new ArrayList<TResId>(mTypeArray.length);

        mResIdList.clear();
        mInfoList.clear();
        mResIdList.add(new TResId(TResType.MailFolder, TMailFolderType.RootFolder.ordinal()));
        mInfoList.add(TMailFolderType.RootFolder);
        RootResIds = mResIdList.toArray(new TResId[0]);
        RootInfos = mInfoList.toArray(new TMailFolderType[0]);

        mResIdList.clear();
        mInfoList.clear();
        mUiResIdList.clear();
        for (TMailFolderType mType : mTypeArray) {
            // Skipping RootFolder keeps it out of the Box arrays, so it appears only in the Root
            // arrays.
            if (mType == TMailFolderType.RootFolder) continue;
            TResId mResId = new TResId(TResType.MailFolder, mType.ordinal());
            mResIdList.add(mResId);
            mInfoList.add(mType);
            if (mType.CanUiShow) mUiResIdList.add(mResId);
        }
        BoxResIds = mResIdList.toArray(new TResId[0]);
        BoxInfos = mInfoList.toArray(new TMailFolderType[0]);
        UiBoxResIds = mUiResIdList.toArray(new TResId[0]);
    }

    /**
     * Checks the root id first, then does a linear search of BoxResIds. An id that is in neither
     * table gives null.
     */
    static  TMailFolderType getFolderType(TResId aResId) {
        TMailFolderType mResult = null;

        if (RootResIds[0].equals(aResId)) {
            mResult = RootInfos[0];
        } else {
            int mIndex = TBizUtils.indexOfArray(BoxResIds, aResId);
            if (mIndex != -1) {
                mResult = BoxInfos[mIndex];
            }
        }
        return mResult;
    }
    /**
     * Root and folder paths use their own last element, a mail path uses its parent's, and any
     * other path gives null.
     */
    static TMailFolderType getFolderType(TResPath aResPath) {
        TResPath mFolderPath;

        if (TResPathUtils.isMailRootFolderPath(aResPath)) {
            mFolderPath = aResPath;
        } else if (TResPathUtils.isMailFolderPath(aResPath)) {
            mFolderPath = aResPath;
        } else if (TResPathUtils.isMailPath(aResPath)) {
            mFolderPath = aResPath.parent();
        } else {
            return null;
        }

        return getFolderType(mFolderPath.last());
    }

    /**
     * RootFolder yields account path plus root id. Any other type yields account path plus root id
     * plus that box's id, for example Draft gives account, root, then BoxResIds at Draft's index.
     * A null argument or an unknown type gives null.
     */
    static TResPath getFolderPath(TResPath aResPath,
            TMailFolderType aType) {
        TResPath mResult = null;

        if (aResPath == null || aType == null) return mResult;

        if (aType == TMailFolderType.RootFolder) {
            TResPath mAccountPath = TResPathUtils.accountPathFromPath(aResPath);
            mResult = mAccountPath.append(TPackageUtils.RootResIds[0]);
        } else {
            int mIndex = TBizUtils.indexOfArray(TPackageUtils.BoxInfos, aType);
            if (mIndex != -1) {
                TResPath mAccountPath = TResPathUtils.accountPathFromPath(aResPath);
                mResult = mAccountPath.append(TPackageUtils.RootResIds[0], TPackageUtils.BoxResIds[mIndex]);
            }
        }

        return mResult;
    }

    /**
     * Ids shorter than two characters, such as "M" alone, give null, as does any first character
     * other than 'D' or 'M'.
     */
    static TMailResIdType mailResIdType(TResId aResId) {
        TMailResIdType mResult = null;
        if (aResId == null || aResId.Type != TResType.Mail) return mResult;
        String mId = aResId.Id;
        if (mId == null || mId.length() <= 1) return mResult;
        char mCh = mId.charAt(0);
        switch (mCh) {
        case 'D':
            mResult = TMailResIdType.DateGroup;
            break;
        case 'M':
        mResult =  TMailResIdType.Mail;
            break;
        }
        return mResult;
    }
    /**
     * "M123" yields "123". A 'D' id, a non-Mail type or a one-character id yields null.
     */
    static String mailIdFromMailResIdType(TResId aResId) {
        String mResult = null;
        if (aResId == null || aResId.Type != TResType.Mail) return mResult;
        String mId = aResId.Id;
        if (mId == null || mId.length() <= 1) return mResult;
        if (mId.charAt(0) == 'M') mResult = mId.substring(1);
        return mResult;
    }
    /**
     * "D1000" yields the Date 1000 ms after the epoch. Text that is not a valid long makes
     * parseLong throw, and the exception is swallowed, so the result is null.
     */
    static  Date dateGroupFromMailResIdType(TResId aResId) {
        Date mResult = null;
        if (aResId == null || aResId.Type != TResType.Mail) return mResult;
        String mId = aResId.Id;
        if (mId == null || mId.length() <= 1) return mResult;
        if (mId.charAt(0) != 'D') return mResult;
        String mS = mId.substring(1);
        try {
            long mLong = Long.parseLong(mS);
            mResult = new Date(mLong);
        } catch (Exception exp) {
        }
        return mResult;
    }

}
