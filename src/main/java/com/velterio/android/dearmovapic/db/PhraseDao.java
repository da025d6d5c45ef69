/*
 * Reads and writes rows of the phrase table by passing SQL with bound arguments to the inherited
 * execSql and query, on a DbHelper built from the context. insert stamps each row with the current
 * time, updateTime rewrites that stamp, and selectAll returns every row with the largest time
 * first.
 */
package com.velterio.android.dearmovapic.db;

import android.content.Context;
import android.database.Cursor;

import com.velterio.android.lib.db.Dao;

public class PhraseDao extends Dao {
	private static final String INSERT_PHRASE = "insert into phrase_table"
			+ " (phrase, time)"
			+ " values (?, ?);";

	private static final String UPDATE_PHRASE = "update phrase_table set"
			+ " time=?"
			+ " where _id=?;";

	private static final String DELETE_PHRASE = "delete from phrase_table"
			+ " where _id=?;";

	public PhraseDao(Context context) {
		super(new DbHelper(context));
	}

	public void insert(String phrase) {
		// Time is milliseconds since the epoch, so the newest insert sorts to the top in
		// selectAll.
		final Object[] params = { phrase, System.currentTimeMillis() };
		execSql(INSERT_PHRASE, params);
	}

	public void updateTime(int id, long time) {
		// Argument order follows the placeholders: time first, then _id.
		final Object[] params = { time, id };
		execSql(UPDATE_PHRASE, params);
	}

	public void delete(int id) {
		final Object[] params = { id };
		execSql(DELETE_PHRASE, params);
	}

	public Cursor selectAll() {
		final String[] PROJECTION = { DB.Phrase.ID,
				DB.Phrase.PHRASE,
				DB.Phrase.TIME };
		final String[] SELECTION_ARGS = null;
		String WHERE = null;
		String GROUP_BY = null;
		String HAVING = null;
		// Giving a row a later time through updateTime moves it to the top of this result.
		String SORT_ORDER = "time desc";
		return query(DB.PHRASE, PROJECTION, WHERE, SELECTION_ARGS, GROUP_BY, HAVING, SORT_ORDER);
	}

}
