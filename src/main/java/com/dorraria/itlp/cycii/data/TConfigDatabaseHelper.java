/*
 * Opens config.db in a caller-given directory and creates a key-value Config table on first use.
 * Field is the text primary key, so each field name holds one Value. Version 1 is the only schema,
 * and an upgrade throws.
 */
package com.dorraria.itlp.cycii.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorraria.itlp.cycii.business.utils.I18n;

import java.io.File;

public final class TConfigDatabaseHelper extends SQLiteOpenHelper {
	private static final String cDataBaseName = "config.db";
	private static final int cDataBaseVersion = 1;
	/**
	 * Value has no declared type, so SQLite stores each value in the storage class it is given,
	 * without conversion.
	 */
	private static final String cSqlCreateConfigTable = "create table [Config] " +
			"(" +
			"    [Field] text primary key  , " +
			"[Value]" +
			")";

	public TConfigDatabaseHelper(Context aContext, File aDir) {
		super(aContext, new File(aDir, cDataBaseName).getAbsolutePath(), null, cDataBaseVersion);

	}

	@Override
	public void onCreate(SQLiteDatabase aDb) {
		createAccountTable(aDb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
		throw new RuntimeException(I18n.i18n("目前不提供配置数据库升级！"));
	}

	private void createAccountTable(SQLiteDatabase aDb) {
		aDb.execSQL(cSqlCreateConfigTable);
	}

}
