package com.velterio.android.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the data access objects: runs statements and queries on the database of the helper it
 * is given, which is opened on first use.
 */
public class Dao {
	private final SQLiteOpenHelper mHelper;

	public Dao(final SQLiteOpenHelper helper) {
		super();
		mHelper = helper;
	}

	/**
	 * Runs one statement with its '?' placeholders bound to params in order.
	 */
	protected void execSql(final String sql, final Object[] params) {
		mHelper.getWritableDatabase().execSQL(sql, params);
	}

	protected Cursor query(final String table,
			final String[] columns,
			final String selection,
			final String[] selectionArgs,
			final String groupBy,
			final String having,
			final String orderBy) {
		return mHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void close() {
		mHelper.close();
	}
}
