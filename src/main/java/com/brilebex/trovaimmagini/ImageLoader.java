/*
 * DisplayImage first records which path a view should show, then serves a cached bitmap at once.
 * Otherwise it clears the view and starts a task that decodes the file to thumbnail size, caches
 * it, and sets it only if the view still wants that path. One cache is shared by all calls on a
 * loader, and clearCache empties it.
 */
package com.brilebex.trovaimmagini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows pictures by path in ImageViews: each is decoded downsampled off the UI thread and kept in a
 * memory cache by path.
 */
public class ImageLoader {

	// lato minimo, in pixel, di una miniatura
	private static final int REQUIRED_SIZE = 120;

	/**
	 * maxMemory and getByteCount are both in bytes, so with a 256 MB heap the cache holds up to 32
	 * MB of bitmaps before evicting the least recently used.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// the path each view was last bound to: a late result for an older path is dropped
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String path, final ImageView imageView) {
		imageViews.put(imageView, path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The view shows nothing rather than an older picture until the decode ends; GridTest's
		// refresh test checks this blank state.
		imageView.setImageDrawable(null);
		new AsyncTask<String, String, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... args) {
				Bitmap decoded = decodeFile(path, REQUIRED_SIZE);
				// LruCache refuses null values, so a file that is not a picture is never cached
				// and each later call decodes it again.
				if (decoded != null) {
					cache.put(path, decoded);
				}
				return decoded;
			}

			@Override
			protected void onPostExecute(Bitmap decoded) {
				// If the view was bound to another path while this task ran, the late bitmap is
				// dropped; it stays cached for its own path.
				if (path.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(decoded);
				}
			}
		}.execute();
	}

	public void clearCache() {
		cache.evictAll();
	}

	/**
	 * Decodes the picture halving it while both sides stay at least requiredSize; null when the
	 * file is no picture.
	 */
	static Bitmap decodeFile(String path, int requiredSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		// Example: 4000x3000 with requiredSize 120 doubles scale to 16, where 3000/16/2 is 93,
		// under 120; it decodes at about 250x188. After a failed bounds pass outWidth is -1 and
		// scale stays 1.
		while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Always a power of two, so the decoder uses it as given.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
