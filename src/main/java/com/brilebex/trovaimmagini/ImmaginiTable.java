/*
 * Names the immagini table and its columns; COLUMNS lists the inherited _ID first, then PERCORSO,
 * DESCRIZIONE and ALTRO, in that order.
 */
package com.brilebex.trovaimmagini;

import android.provider.BaseColumns;

public interface ImmaginiTable extends BaseColumns {
	public static final String TABLE_NAME = "immagini";
	public static final String PERCORSO = "percorso";
	public static final String DESCRIZIONE = "descrizione";
	public static final String ALTRO = "altro";

	public static final String[] COLUMNS = { _ID, PERCORSO, DESCRIZIONE, ALTRO };
}
