/*
 * Creates the one phrase table when the database file is first made. When the version number
 * rises, it drops that table and builds it again, so every stored phrase is lost on upgrade.
 */
package com.velterio.android.dearmovapic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "phrase.db";
	/**
	 * Raising this makes the framework call onUpgrade on the next open, which wipes all phrases.
	 */
	private static final int VERSION = 1;

	/**
	 * These column names must match DB.Phrase and the SQL strings in PhraseDao.
	 */
	private static final String CREATE_PHRASE = "create table phrase_table"
			+ " (_id integer primary key autoincrement"
			+ ", phrase text not null"
			+ ", time integer not null" + ");";

	private static final String DROP_PHRASE = "drop table phrase_table";

	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PHRASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_PHRASE);
		onCreate(db);
	}

}
