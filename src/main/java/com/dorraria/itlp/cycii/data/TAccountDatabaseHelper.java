/*
 * Opens an SQLite database file named account.db inside a caller-given directory. On first
 * creation it builds one Account table keyed by a text id. Only schema version 1 exists, and an
 * upgrade throws instead of migrating.
 */
package com.dorraria.itlp.cycii.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorraria.itlp.cycii.business.utils.I18n;

import java.io.File;

public final class TAccountDatabaseHelper extends SQLiteOpenHelper {
	private static final String cDataBaseName = "account.db";
	private static final int cDataBaseVersion = 1;
	private static final String cSqlCreateConfigTable = "create table [Account] " +
			"(" +
			"    [id] text primary key, " +
			"    [Caption] text, " +
			"    [Email] text, " +
			"    [Order] integer, " +
			"    [CreateDate] integer, " +
			"    [LastSaveDate] integer, " +
			"    [ServerLastReceiveDate] integer " +
			")";

	public TAccountDatabaseHelper(Context aContext, File aDir) {
		// The absolute path of the file inside aDir is passed as the database name, so the file
		// lives in aDir rather than the default database folder. A null factory selects the
		// default cursor factory.
		super(aContext, new File(aDir, cDataBaseName).getAbsolutePath(), null, cDataBaseVersion);

	}

	@Override
	public void onCreate(SQLiteDatabase aDb) {
		createAccountTable(aDb);
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
		// An upgrade aborts the open with an exception, so raising cDataBaseVersion without a
		// migration here leaves existing databases unopenable.
		throw new RuntimeException(I18n.i18n("目前不提供账户数据库升级！"));
	}

	private void createAccountTable(SQLiteDatabase aDb) {
		aDb.execSQL(cSqlCreateConfigTable);
	}

}
