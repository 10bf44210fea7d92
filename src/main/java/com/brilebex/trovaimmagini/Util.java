package com.brilebex.trovaimmagini;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

public class Util {
	private static Context context;

	/**
	 * Crea una istanza di Util
	 */
	public Util(Context c) {
		// Kept in a static field: getFilePaths needs a Util to be constructed first.
		context = c;
	}

	/**
	 * Ricerca nella memoria del dispositivo cellulare tutte le immagini e
	 * ritorna il loro percorso.
	 * 
	 * @return lista di percorsi
	 * */
	public static ArrayList<String> getFilePaths() {
		ArrayList<String> listOfAllImages = new ArrayList<String>();
		String absolutePathOfImage = null;
		// Ricerca nel media store esterno
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// ordina per id decrescente
		String orderBy = MediaStore.Images.Media._ID + " DESC";

		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Images.Media._ID };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, orderBy);
		int column_index_data = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

		while (cursor.moveToNext()) {
			absolutePathOfImage = cursor.getString(column_index_data);
			// Last three characters, e.g. "/DCIM/a.JPG" gives "JPG"; ".jpeg" gives "peg" and is
			// skipped.
			String fileEnd = cursor.getString(column_index_data).substring(
					cursor.getString(column_index_data).length() - 3);
			// seleziona file immagine con estensione jpg e png
			if ((fileEnd.toLowerCase(Locale.ENGLISH).equals("jpg") || fileEnd
					.toLowerCase(Locale.ENGLISH).equals("png"))) {
				listOfAllImages.add(absolutePathOfImage);
			}
		}
		cursor.close();

		return listOfAllImages;
	}
}
