/*
 * Static helpers that subclasses use to move Java values into and out of SQLite. Booleans are
 * stored as 1 or 0, and dates as epoch milliseconds in a long. A null String or Date is written as
 * SQL NULL and read back as null. Statement bind indexes are 1-based, while Cursor column indexes
 * are 0-based.
 */
package com.dorraria.itlp.cycii.business.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public abstract class TDatabaseOpertion 
{
    protected static final void bindBoolean(SQLiteStatement aStatement, int aIndex, boolean aValue)
    {
        // true binds 1 and false binds 0, matching queryStringBoolean and cursorBoolean.
        aStatement.bindLong(aIndex, (aValue == true) ? 1 : 0);
    }
    
    protected static final void bindNull(SQLiteStatement aStatement, int aIndex)
    {
        aStatement.bindNull(aIndex);
    }
    
    protected static final void bindString(SQLiteStatement aStatement, int aIndex, String aValue)
    {
        if (aValue == null)
        {
            aStatement.bindNull(aIndex);
        }
        else
        {
            aStatement.bindString(aIndex, aValue);
        }
    }
    
    protected static final void bindLong(SQLiteStatement aStatement, int aIndex, long aValue)
    {
        aStatement.bindLong(aIndex, aValue);
    }

    protected static final void bindDate(SQLiteStatement aStatement, int aIndex, Date aValue)
    {
        if (aValue == null)
        {
            aStatement.bindNull(aIndex);
        }
        else
        {
            // Stored as milliseconds since the epoch, e.g. new Date(1000) binds 1000.
            aStatement.bindLong(aIndex, aValue.getTime());
        }
    }
    
    protected static final String queryStringInteger(int aValue)
    {
        return Integer.toString(aValue);
    }

    /**
     * For selection arguments, which are strings, so they compare against the 1/0 stored by
     * bindBoolean.
     */
    protected static final String queryStringBoolean(boolean aValue)
    {
        return (aValue) ? "1" : "0";
    }
    
    protected static final boolean cursorIsNull(Cursor aCursor, int aIndex)
    {
        return aCursor.isNull(aIndex);
    }
    
    protected static final boolean cursorBoolean(Cursor aCursor, int aIndex)
    {
        // Any nonzero value reads as true, not only 1.
        return (aCursor.getLong(aIndex) != 0);
    }
    
    protected static final String cursorString(Cursor aCursor, int aIndex)
    {
        return aCursor.getString(aIndex);
    }
    
    protected static final String cursorStringOrNull(Cursor aCursor, int aIndex)
    {
        return aCursor.isNull(aIndex) ? null : aCursor.getString(aIndex);
    }
    
    /**
     * There is no null form here, so callers check cursorIsNull first where NULL must be told
     * apart.
     */
    protected static final int cursorInteger(Cursor aCursor, int aIndex)
    {
        return aCursor.getInt(aIndex);
    }
    
    protected static final long cursorLong(Cursor aCursor, int aIndex)
    {
        return aCursor.getLong(aIndex);
    }
    
    protected static final Date cursorDate(Cursor aCursor, int aIndex)
    {
        // The reverse of bindDate: NULL gives null, otherwise the stored millis become a Date
        // again.
        return aCursor.isNull(aIndex) ? null : new Date(aCursor.getLong(aIndex));
    }

}
