package com.brilebex.trovaimmagini.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the device's media scanner: on Intent.ACTION_MEDIA_SCANNER_SCAN_FILE it indexes the
 * file the intent names into the media store.
 */
public class MediaScannerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any file becomes an image row, while the device's scanner adds only images there.
		index(context, new File(intent.getData().getPath()));
	}

	public static void index(Context context, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
