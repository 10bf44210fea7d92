/*
 * Opens trovaimmagini.db with one table, named and columned by ImmaginiTable, that maps a
 * picture's path to its description. Callers create a helper, use getDescrizione, salvaDescrizione
 * or getImmadineDaDescrizione, and close it; each call opens the database it needs on demand.
 */
package com.brilebex.trovaimmagini;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: one row of ImmaginiTable per described picture.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements ImmaginiTable {

	private static final String DATABASE_NAME = "trovaimmagini.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// PERCORSO is UNIQUE, so a path has at most one row, which getDescrizione and
		// salvaDescrizione rely on.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PERCORSO + " TEXT UNIQUE, " + DESCRIZIONE + " TEXT, " + ALTRO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored description and rebuilds the table empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Rows whose description contains descr, as a cursor over COLUMNS (column 1 is the path).
	 */
	public Cursor getImmadineDaDescrizione(String descr) {
		// The term is wrapped in percent signs, so a blank term matches every row with a
		// description, which DescribeTest uses to count rows; percent or underscore inside descr
		// act as wildcards.
		return getReadableDatabase().query(TABLE_NAME, COLUMNS, DESCRIZIONE + " LIKE ?",
				new String[] { "%" + descr + "%" }, null, null, null);
	}

	/**
	 * The stored description of the picture at percorso, empty when it has none.
	 */
	public String getDescrizione(String percorso) {
		Cursor c = getReadableDatabase().query(TABLE_NAME, new String[] { DESCRIZIONE }, PERCORSO + "=?",
				new String[] { percorso }, null, null, null);
		try {
			// Reads only the first row, the only one the UNIQUE path allows.
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the description of the picture at percorso: its row is updated, or a new one added.
	 */
	public void salvaDescrizione(String percorso, String descrizione) {
		ContentValues values = new ContentValues();
		values.put(PERCORSO, percorso);
		values.put(DESCRIZIONE, descrizione);
		SQLiteDatabase db = getWritableDatabase();
		// Update first and insert only when no row had that path: saving twice leaves one row, as
		// DescribeTest checks with a count of 1.
		if (db.update(TABLE_NAME, values, PERCORSO + "=?", new String[] { percorso }) == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}
}
