/*
 * Hiding from the viewer's menu encrypts a picture into the hidden folder and removes it from disk
 * and media store. Restoring from Activity_nascoste decrypts it back byte for byte. The grid is
 * paused while another screen covers it and resumed afterwards, so it lists the pictures again as
 * it would when that screen finishes.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class HideTest extends AppTest {

	@Test
	public void hideEncryptsThePictureAwayUnlessItIsOnTheSdCard() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.jpg", "2025-06-10");
		byte[] original = Files.readAllBytes(b.toPath());
		ActivityController<Activity_aggiungi> grid = grid();
		// Position 0 is b, the newer picture.
		FullScreenViewActivity viewer = tap(grid.get(), 0);
		grid.pause();

		menu(viewer, R.id.cripta);
		File hidden = new File(AESManager.encryptedFolderString() + b.getPath());
		// The hidden copy differs from the original bytes, so the file was not simply moved.
		assertFalse(Arrays.equals(original, Files.readAllBytes(hidden.toPath())));
		assertFalse(b.exists());
		// Also gone from the media store, because encryption deletes through the content provider.
		assertEquals(0, viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
				new String[] { b.getPath() }, null).getCount());
		assertTrue(viewer.isFinishing());
		grid.resume();
		phone.settle();
		// After resuming, the grid lists only a.
		assertArrayEquals(new String[] { a.getPath() }, grid.get().imgList2);

		File sd = picture(new File(System.getenv("SECONDARY_STORAGE")), "sd.jpg", "2026-01-01");
		// On a fresh grid position 0 is sd, the newest picture.
		viewer = tap(grid().get(), 0);
		menu(viewer, R.id.cripta);
		// A picture on the card is refused with problema_sd: the file stays and no hidden copy
		// appears.
		assertEquals(viewer.getString(R.string.problema_sd), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(sd.exists());
		assertFalse(new File(AESManager.encryptedFolderString() + sd.getPath()).exists());
	}

	@Test
	public void restoreDecryptsThePictureBackAndTheGridShowsItFirst() throws Exception {
		File a = picture(dcim, "a.jpg", "2025-06-10");
		File b = picture(dcim, "b.jpg", "2024-03-05");
		byte[] original = Files.readAllBytes(b.toPath());
		ActivityController<Activity_aggiungi> grid = grid();
		menu(grid.get(), R.id.nascoste);
		// With nothing hidden yet, Activity_nascoste toasts trovato_nulla and finishes at once.
		assertTrue(follow(grid.get()).get().isFinishing());
		assertEquals(grid.get().getString(R.string.trovato_nulla), ShadowToast.getTextOfLatestToast());

		// Position 1 is b, the older picture, which gets hidden.
		menu(tap(grid.get(), 1), R.id.cripta);
		grid.resume();
		phone.settle();
		menu(grid.get(), R.id.nascoste);
		Activity_nascoste nascoste = this.<Activity_nascoste>follow(grid.get()).get();
		grid.pause();
		ListView list = (ListView) nascoste.findViewById(R.id.lista);
		// The list shows the original path, recovered by cutting the folder prefix.
		assertEquals(b.getPath(), ((TextView) list.getChildAt(0)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.settle();

		// Restored byte for byte, and the hidden copy is deleted.
		assertArrayEquals(original, Files.readAllBytes(b.toPath()));
		assertFalse(new File(AESManager.encryptedFolderString() + b.getPath()).exists());
		assertTrue(nascoste.isFinishing());
		grid.resume();
		phone.settle();
		// b is older than a yet comes first, because its path was stored under aggiungi on
		// restore.
		assertArrayEquals(new String[] { b.getPath(), a.getPath() }, grid.get().imgList2);
		menu(tap(grid.get(), 0), R.id.dettagli);
		// Unlike the unindexed picture in GridTest, the restored file has a media store row again,
		// so the details dialog opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
