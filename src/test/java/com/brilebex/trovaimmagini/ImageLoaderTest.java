/*
 * Checks that ImageLoader shows in each ImageView the picture bound to it last, even when an
 * earlier load for that view is still queued, and that a large picture arrives downsampled.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoaderTest extends AppTest {

	@Test
	public void showsTheLastBoundPictureDownsampled() throws Exception {
		File big = new File(dcim, "big.jpg");
		FileOutputStream out = new FileOutputStream(big);
		// A plain 1000 x 800 JPEG, so downsampling shows up in the decoded width.
		Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		File small = picture(dcim, "small.jpg", "2024-03-05");
		ImageLoader loader = new ImageLoader(phone.app);
		ImageView first = new ImageView(phone.app);
		ImageView second = new ImageView(phone.app);

		// The second view's first load finishes before the rebinding below. The first view gets
		// two binds with no settle between them, so only the later one, small, may show.
		loader.DisplayImage(small.getPath(), second);
		phone.settle();
		loader.DisplayImage(big.getPath(), first);
		loader.DisplayImage(small.getPath(), first);
		loader.DisplayImage(big.getPath(), second);
		phone.settle();

		// The first view shows small at 40 wide. The second shows big at 250, a quarter of its
		// 1000 pixels.
		assertEquals(40, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertEquals(250, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
	}
}
