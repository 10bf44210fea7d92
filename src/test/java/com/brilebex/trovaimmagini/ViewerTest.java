/*
 * Drives the full-screen viewer opened from the grid: the details dialog, sharing, deleting and
 * closing. Each test writes dated pictures into dcim, opens the grid and taps a cell. It then
 * reads back the latest dialog's rows, the started intent, the files on disk or the grid's list.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

public class ViewerTest extends AppTest {

	@Test
	public void detailsShowThePictureOnScreenAlsoAfterPaging() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.png", "2025-06-10");
		// Cell 0 is b.png, dated 2025, ahead of a.jpg, dated 2024. The delete test relies on the
		// same newest-first order.
		FullScreenViewActivity viewer = tap(grid().get(), 0);

		menu(viewer, R.id.dettagli);
		// Rows are name, size as Android formats it, two dates, path and width x height. Both
		// dates show the date given to picture().
		assertArrayEquals(new String[] { "b.png", android.text.format.Formatter.formatFileSize(viewer, b.length()), "10/06/2025",
				"10/06/2025", b.getPath(), "40 x 30" }, detailsOnScreen());

		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		phone.settle();
		menu(viewer, R.id.dettagli);
		// Row 4 is the path. After paging to item 1, the dialog must describe a.jpg, the page now
		// shown, not the picture first tapped.
		assertEquals(a.getPath(), detailsOnScreen()[4]);
	}

	private String[] detailsOnScreen() {
		// Builds each row's view from the newest dialog's adapter and keeps the text of its text2
		// view.
		ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		String[] shown = new String[rows.getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = ((TextView) rows.getView(i, null, null).findViewById(R.id.text2)).getText().toString();
		}
		return shown;
	}

	@Test
	public void shareSendsAJpegCopyOfThePicture() throws Exception {
		picture(dcim, "a.png", "2024-03-05");
		FullScreenViewActivity viewer = tap(grid().get(), 0);

		// Both menu entries must behave alike, each starting a chooser whose wrapped send intent
		// carries the copy.
		for (int menu : new int[] { R.id.condividi, R.id.action_share }) {
			menu(viewer, menu);
			Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The copy keeps the .png name, yet its bytes must start with FF D8, the JPEG start
			// marker, so the picture is re-encoded.
			File copy = new File(Environment.getExternalStorageDirectory(), "TrovaImmagini4Share/a.png");
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
			FileInputStream in = new FileInputStream(copy);
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
			in.close();
		}
	}

	@Test
	public void deleteRemovesThePictureAndTheGridDropsItOnReturn() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.jpg", "2025-06-10");
		File c = picture(dcim, "c.jpg", "2026-01-20");
		ActivityController<Activity_aggiungi> grid = grid();
		FullScreenViewActivity viewer = tap(grid.get(), 0);
		// The grid is paused while the viewer is in front, so its resume below is what must
		// refresh the list.
		grid.pause();

		menu(viewer, R.id.elimina);
		confirm();
		// c.jpg, dated 2026, is cell 0, so it is the file removed.
		assertFalse(c.exists());
		assertTrue(viewer.isFinishing());

		grid.resume();
		phone.settle();
		// The remaining paths stay newest first, and the adapter shrinks to match.
		assertArrayEquals(new String[] { b.getPath(), a.getPath() }, grid.get().imgList2);
		assertEquals(2, grid.get().imagegrid.getAdapter().getCount());

		// the grid recreated on return, as after a rotation
		menu(tap(grid.get(), 0), R.id.elimina);
		// Cell 0 is now b.jpg, so only a.jpg may remain in the freshly built grid.
		confirm();
		assertArrayEquals(new String[] { a.getPath() }, grid().get().imgList2);
	}

	@Test
	public void closeButtonClosesTheViewer() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		FullScreenViewActivity viewer = tap(grid().get(), 0);

		viewer.findViewById(R.id.btnClose).performClick();

		assertTrue(viewer.isFinishing());
	}
}
