package com.brilebex.trovaimmagini.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"), a host part that Robolectric lacks:
 * one SQLite table of the image columns the app reads. Query; delete, the rows and their files; insert,
 * the columns filled from the file as the media scanner does.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, datetaken INTEGER,"
				+ " date_modified INTEGER, _size INTEGER, latitude REAL, longitude REAL, width INTEGER, height INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is ignored here, as in delete and update, so an item uri ending in a row id
		// selects by selection alone. The device's provider limits such a uri to that row.
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor c = db.query("images", new String[] { "_data" }, selection, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			new File(c.getString(0)).delete();
		}
		c.close();
		return db.delete("images", selection, selectionArgs);
	}

	/** values holds _data, the file's path; a file indexed again replaces its row. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File file = new File(values.getAsString("_data"));
		String name = file.getName();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		values.put("_size", file.length());
		values.put("date_modified", file.lastModified() / 1000);
		values.put("datetaken", dateTaken(file));
		values.put("width", bounds.outWidth);
		values.put("height", bounds.outHeight);
		db.delete("images", "_data=?", new String[] { file.getPath() });
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	/** EXIF DateTime in milliseconds, else the file's last change. */
	private static long dateTaken(File file) {
		try {
			String exif = new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_DATETIME);
			if (exif != null) {
				return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(exif).getTime();
			}
		} catch (IOException | ParseException e) {
			// no readable EXIF: the file's date
		}
		return file.lastModified();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri, where the device's media provider reports a MIME type.
		return null;
	}
}
