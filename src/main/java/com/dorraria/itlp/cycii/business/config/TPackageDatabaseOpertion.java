/*
 * Reads and writes two application settings, stored as Field/Value rows of the Config table in the
 * config SQLite database. load fetches a database helper from TDatabaseManager, reads every row
 * and copies the recognised fields into a TConfig. save writes both fields with one compiled
 * replace statement inside a transaction. Both methods are synchronized on the class and give the
 * helper back in a finally block, so every helper fetched is released, even when an exception is
 * thrown.
 */
package com.dorraria.itlp.cycii.business.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorraria.itlp.cycii.business.database.TDatabaseManager;
import com.dorraria.itlp.cycii.business.database.TDatabaseOpertion;
import com.dorraria.itlp.cycii.business.type.TResId;
import com.dorraria.itlp.cycii.business.type.TResType;
import com.dorraria.itlp.cycii.data.TConfigDatabaseHelper;

final class TPackageDatabaseOpertion extends TDatabaseOpertion {
	/**
	 * Plain holder that load fills and save reads; a field with no row in the table keeps whatever
	 * value it already had.
	 */
	static final class TConfig {
		TResId DefaultAccountResId;
		boolean QueryBeforeDeleteMail;
	}
	
	/**
	 * Parameter 1 is the field name and 2 the value; the same statement is reused, so each call
	 * rebinds both before executing.
	 */
	private static void replaceConfigForString(SQLiteStatement aSqliteStatement, String aField, String aValue) {
		bindString(aSqliteStatement, 1, aField);
		bindString(aSqliteStatement, 2, aValue);
		aSqliteStatement.execute();
	}
	private static void replaceConfigForBoolean(SQLiteStatement aSqliteStatement, String aField, boolean aValue) {
		bindString(aSqliteStatement, 1, aField);
		bindBoolean(aSqliteStatement, 2, aValue);
		aSqliteStatement.execute();
	}
	
	static private final String cSqlQueryConfigAll = "select [Field], [Value] from [Config]";
	/**
	 * Field names match case-insensitively, and rows with any other name are skipped; if the
	 * Config table is empty, aConfig is left unchanged.
	 */
	static synchronized void load(TConfig aConfig) {
		// 获取数据库的连接实例 ...
		final TConfigDatabaseHelper mCdh = TDatabaseManager.instance().fetchConfigDatabase();
		if(mCdh != null){
			try {
				// 打开数据库 ...
				final SQLiteDatabase mDb = mCdh.getReadableDatabase();
				if(mDb != null){
					final Cursor mCursor = mDb.rawQuery(cSqlQueryConfigAll, null);
					if(mCursor == null){
						// Returning here still runs the outer finally, so the helper is released.
						return;
					}
					try {
						while(mCursor.moveToNext()){
							final String mField = cursorString(mCursor, 0);
							if(mField.equalsIgnoreCase("DefaultAccountResId")){
								aConfig.DefaultAccountResId = new TResId(TResType.Account, cursorString(mCursor, 1));
							}else if(mField.equalsIgnoreCase("QueryBeforeDeleteMail")){
								aConfig.QueryBeforeDeleteMail = cursorBoolean(mCursor, 1);
							}
						}
					}finally{
						mCursor.close();
					}
				}
			}finally{
				// 回收数据库连接实例对象 ...
				TDatabaseManager.instance().releaseConfigDatabase(mCdh);
			}
		}
	}	
	
	private static final String cSqlReplaceConfigItem = 
			"replace into [Config]([Field], [Value]) values(?, ?)";
	
	/**
	 * Returns true only after both rows are written and the transaction is marked successful;
	 * returns false when no helper or database is available. DefaultAccountResId must be non-null,
	 * because its Id is read unconditionally.
	 */
	static synchronized boolean save(TConfig aConfig) {
		// 获取数据库的连接实例 ...
		final TConfigDatabaseHelper mCdh = TDatabaseManager.instance().fetchConfigDatabase();
		if(mCdh != null){
			try {
				// 打开数据库 ...
				final SQLiteDatabase mDb = mCdh.getWritableDatabase();
				if(mDb != null){
					mDb.beginTransaction();
					try {
						final SQLiteStatement mStatement = mDb.compileStatement(cSqlReplaceConfigItem);
						try {
							replaceConfigForString(mStatement, "DefaultAccountResId", aConfig.DefaultAccountResId.Id);
							replaceConfigForBoolean(mStatement, "QueryBeforeDeleteMail", aConfig.QueryBeforeDeleteMail);
						}finally{
							mStatement.close();
						}
						// Reached only if both executes succeed; if either throws, this is skipped
						// and endTransaction rolls back, so neither row is kept.
						mDb.setTransactionSuccessful();
						return true;
					}finally{
						mDb.endTransaction();
					}
				}
			}finally{
				// 回收数据库连接实例对象 ...
				TDatabaseManager.instance().releaseConfigDatabase(mCdh);
			}
		}
		return false;
	}
}
