/*
 * Reads and writes rows of the Account table in the account database. Every method borrows the
 * helper from TDatabaseManager and returns it in a finally block, so early returns and exceptions
 * inside the try still release it. Cursors and compiled statements are closed in their own inner
 * finally. The path-based methods check TResPathUtils.isAccountPath first and address a row by the
 * Id of the path's last element. Column reads and parameter binds go through the superclass
 * helpers cursorString, cursorDate, bindString and bindDate.
 */
package com.dorraria.itlp.cycii.business.account;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.database.TDatabaseOpertion;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResPath;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.business.utils.TResPathUtils;
import com.dorraria.itlp.cycii.data.TAccountDatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class TPackageDatabaseOpertion extends TDatabaseOpertion {
    
    /**
     * Ids come back sorted by Order, with CreateDate breaking ties between equal Order values.
     */
    private static final String cSqlQueryAccountId = 
        "select [Id] "
        + "from [Account] "
        + "order by [Order], [CreateDate]"
        ;
    
    /**
     * Returns null rather than an empty list when the helper, the database or the cursor is
     * unavailable; an empty table gives an empty list. Synchronized on the class, like load, save
     * and exist, so those four never run at the same time.
     */
    synchronized static List<TResId> getResIdList() {
        List<TResId> mList = null;
        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb= null;
        Cursor mCursor = null;
        
        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return mList;
        
        try {
            mDb = mAdh.getReadableDatabase();
            if (mDb == null)
                return mList;
            
            mCursor = mDb.rawQuery(cSqlQueryAccountId, null);
            if (mCursor == null)
                return mList;
            
            try {
                // The list is sized to the cursor count, and each row's Id column becomes one
                // Account TResId.
                mList = new ArrayList<TResId>(mCursor.getCount());
                
                while (mCursor.moveToNext()) {
                    mList.add(
                        new TResId(
                            TResType.Account, 
                            mCursor.getString(0)
                        )
                    );
                }//while
            } finally {
                mCursor.close();
            }//try
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }//try
        
        return mList;
    }
    
    
    
    
    /**
     * The select order fixes the indexes that load reads: 0 Id, 1 Caption, 2 Email, 3 Order, 4
     * CreateDate, 5 LastSaveDate.
     */
    private static final String cSqlQueryAccountById = 
        "select "
        + "  [Id], "
        + "  [Caption], "
        + "[Email], "
        + "  [Order], "
        + "[CreateDate], [LastSaveDate] "
        + "from [Account] "
        + "where [Id] = ?"
        ;
    
    /**
     * Returns null for a non-account path, an unavailable database, or an Id with no row;
     * otherwise it returns a new TAccount filled from the first matching row.
     */
    synchronized static TAccount load(TResPath aPath) 
    {
        TAccount mAccount = null;
        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb = null;
        Cursor mCursor = null;
        
        if (!TResPathUtils.isAccountPath(aPath))
            return mAccount;
        
        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return mAccount;
        
        try {
            mDb = mAdh.getReadableDatabase();
            if (mDb == null)
                return mAccount;
            
            mCursor = mDb.rawQuery(
                cSqlQueryAccountById, 
                new String[] {
                    aPath.last().Id
                }
            );
            if (mCursor == null)
                return mAccount;
            
            try {
                // No row for the Id means no account; the finally still closes the cursor.
                if (!mCursor.moveToFirst())
                    return mAccount;
                
                
                // Only Caption, Email and the two dates are copied, and the indexes follow the
                // select list.
                mAccount = new TAccount();
                mAccount.Caption = cursorString(mCursor, 1);
                mAccount.Email = cursorString(mCursor, 2);
                mAccount.CreateDate = cursorDate(mCursor, 4);
                mAccount.LastSaveDate = cursorDate(mCursor, 5);
            } finally {
                mCursor.close();
            }//try
            
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }//try
        
        return mAccount;
    }
    
    private static final String cSqlQueryAccountCountById = 
        "select count(0) "
        + "from [Account] "
        + "where [Id] = ?"
        ;
    private static final String cSqlQueryAccountIdByEmail = 
        "select " 
        + "  [Id] "
        + "from [Account] "
        + "where [Email] = ?"
        ;
    /**
     * Save binds the five placeholders in order: Id, Caption, Email, CreateDate, LastSaveDate.
     */
    private static final String cSqlReplaceAccountById = 
        "replace into [Account](" 
        + "   [Id]," 
        + "   [Caption], " 
        + "[Email],"
        + "   [CreateDate], [LastSaveDate]" 
        + ") values(" 
        + "   ?," 
        + "   ?, "
        + "?," 
        + "   ?, ?" 
        + ")"
        ;
    
    //return 0=Error; 1=Insert; 2=Replace;
    synchronized static int save(TResPath aPath, TAccount aAccount) 
    {
        // An invalid path or a null account returns 0 before any database work.
        if (!TResPathUtils.isAccountPath(aPath))
            return 0;
        if (aAccount == null)
            return 0;
        
        String mAccountId = aPath.last().Id;
        
        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb = null;
        boolean mExist = false;
        Date mNow;
        Date mCreateDate;
        SQLiteStatement mSqliteStatement = null;
        
        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return 0;
        
        try {
            mDb = mAdh.getWritableDatabase();
            if (mDb == null)
                return 0;
            
            // The existence check and the write share one transaction, so the returned code
            // reflects the state the write saw. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the exception propagates to
            // the caller.
            mDb.beginTransaction();
            try {
                mExist = 0L < DatabaseUtils.longForQuery(
                    mDb, 
                    cSqlQueryAccountCountById, 
                    new String[] {
                        mAccountId
                    }
                );
                
                // One timestamp serves as LastSaveDate and, when needed, as CreateDate, so a new
                // row gets identical dates.
                mNow = new Date();
                
                //有ID, 又已经存在, 才取原本的创建日期.
                mCreateDate = aAccount.CreateDate;
                // Example: a new Id gets CreateDate now even if the account carries a date, and an
                // existing Id with a null CreateDate also gets now; only an existing Id with a
                // non-null CreateDate keeps the caller's date.
                if (!mExist)
                    mCreateDate = mNow;
                if (aAccount.CreateDate == null)
                    mCreateDate = mNow;
                
                mSqliteStatement = mDb.compileStatement(cSqlReplaceAccountById);
                try {
                    // Bind indexes 1 to 5 match the placeholder order of cSqlReplaceAccountById.
                    bindString(mSqliteStatement, 1, mAccountId);
                    bindString(mSqliteStatement, 2, aAccount.Caption);
                    bindString(mSqliteStatement, 3, aAccount.Email);
                    
                    bindDate(mSqliteStatement, 4, mCreateDate);
                    bindDate(mSqliteStatement, 5, mNow);
                    
                    mSqliteStatement.execute();
                } finally {
                    mSqliteStatement.close();
                }//try
                
                mDb.setTransactionSuccessful();
            } finally {
                mDb.endTransaction();
            }//try
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }//try
        
        // The code comes from the count read before the write: 2 when the Id already had a row, 1
        // when it was new.
        if (mExist)
            return 2;
        
        return 1;
    }
    
    /**
     * @see #resIdByEmail(String)
     */
    synchronized static boolean exist(TResPath aPath) 
    {
        // False for a non-account path, an unavailable database, or a zero count for the path's
        // Id.
        boolean mResult = false;

        if (!TResPathUtils.isAccountPath(aPath))
            return mResult;

        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb = null;

        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return mResult;

        try {
            mDb = mAdh.getReadableDatabase();
            if (mDb == null)
                return mResult;

            mResult = 0L < DatabaseUtils.longForQuery(
                    mDb, 
                    cSqlQueryAccountCountById, 
                    new String[] {
                        aPath.last().Id
                    }
            );
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }

        return mResult;
    }

    /**
     * Not synchronized, unlike the Id-based readers. Returns null for empty input, no database, no
     * matching row or an empty stored Id.
     */
    static TResId resIdByEmail(String aEmail) 
    {
        TResId mAccountId = null;
        if (TBizUtils.isEmptyString(aEmail))
            return mAccountId;
        
        // The query compares the stored Email with this lowercased text, so mixed-case input finds
        // rows saved in lower case.
        aEmail = aEmail.toLowerCase(Locale.getDefault());
        
        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb= null;
        Cursor mCursor = null;
        
        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return mAccountId;
        
        try {
            mDb = mAdh.getReadableDatabase();
            if (mDb == null)
                return mAccountId;
            
            mCursor = mDb.rawQuery(
                cSqlQueryAccountIdByEmail, 
                new String[]{
                    aEmail
                }
            );
            if (mCursor == null)
                return mAccountId;
            
            try {
                // If several rows share the email, only the first one returned is used.
                if (!mCursor.moveToFirst())
                    return mAccountId;
                
                String mId = cursorString(mCursor, 0);
                if (TBizUtils.isEmptyString(mId))
                    return mAccountId;
                
                mAccountId = new TResId(TResType.Account, mId);
            } finally {
                mCursor.close();
            }//try
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }//try
        
        return mAccountId;
    }
    
    
    private static final String cSqlDeleteAccountById =
        "delete "
        + "from [Account] "
        + "where [Id] = ?";
    
    /**
     * Not synchronized. True means the delete ran without throwing, even when no row had that Id.
     * Any Throwable becomes false, and the finally still releases the helper.
     */
    public static boolean delete(TResPath aPath) {
        boolean mResult = false;

        if (!TResPathUtils.isAccountPath(aPath))
            return mResult;

        TAccountDatabaseHelper mAdh = null;
        SQLiteDatabase mDb = null;

        mAdh = TDatabaseManager.instance().fetchAccountDatabase();
        if (mAdh == null)
            return mResult;

        try {
            mDb = mAdh.getReadableDatabase();
            if (mDb == null)
                return mResult;

            mDb.execSQL(
                cSqlDeleteAccountById, 
                new String[] {
                    aPath.last().Id
                }
            );
            mResult = true;
        } catch (Throwable e) {
            return mResult;
        } finally {
            TDatabaseManager.instance().releaseAccountDatabase(mAdh);
        }

        return mResult;
    }
    

}
