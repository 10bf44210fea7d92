/*
 * Removes a picture from the media store by matching its DATA column to the given path.
 */
package com.brilebex.trovaimmagini;

import android.content.Context;
import android.provider.MediaStore;

public class MediaFileFunctions {

	/**
	 * Deletes the MediaStore row of the picture at path; the media provider deletes its file with it.
	 */
	public static void deleteViaContentProvider(Context context, String path) {
		// A path with no row matches nothing and the call changes nothing.
		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[] { path });
	}
}
