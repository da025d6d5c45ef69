/*
 * Names the phrase table and its three columns, which PhraseDao uses when it queries rows.
 */
package com.velterio.android.dearmovapic.db;

public final class DB {
	public static final String PHRASE = "phrase_table";

	public static class Phrase {
		public static final String ID = "_id";
		public static final String PHRASE = "phrase";
		public static final String TIME = "time";
	}

}
