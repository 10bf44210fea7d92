/*
 * Drives Activity_aggiungi, the picture grid, through each way it is started and each menu action.
 * Browsing, searching by description and searching by date differ only in launch extras, and each
 * case checks imgList2, the ordered paths the grid shows. A long click reveals a checkbox per
 * cell, and share and delete then act on the ticked paths. Further cases cover the refresh that
 * empties the thumbnail cache and the viewer that a tap opens.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class GridTest extends AppTest {

	@Test
	public void browseListsExistingJpgAndPngNewestFirst() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		// An upper-case JPG extension still counts; its date puts b between a and c.
		File b = picture(dcim, "b.JPG", "2025-06-10");
		File c = picture(dcim, "c.png", "2026-01-20");
		// d.jpeg and e.gif are indexed yet missing from the expected list, so only these three
		// extensions are browsed.
		picture(dcim, "d.jpeg", "2026-02-01");
		picture(dcim, "e.gif", "2026-02-01");
		// Indexed and then deleted, so the grid must skip media store rows whose file is gone.
		picture(dcim, "f.jpg", "2026-03-01").delete();

		Activity_aggiungi grid = grid().get();

		// Newest first: c from 2026, b from 2025, a from 2024.
		assertArrayEquals(new String[] { c.getPath(), b.getPath(), a.getPath() }, grid.imgList2);
		assertEquals(3, grid.imagegrid.getAdapter().getCount());
	}

	@Test
	public void browseWithNothingFoundSaysSoAndCloses() {
		Activity_aggiungi grid = grid().get();

		// No pictures at all: a toast, and the grid finishes.
		assertEquals(grid.getString(R.string.trovato_nulla), ShadowToast.getTextOfLatestToast());
		assertTrue(grid.isFinishing());
	}

	@Test
	public void searchByDescriptionListsTheDescribedPicturesThatExist() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.jpg", "2025-06-10");
		DatabaseHelper db = new DatabaseHelper(phone.app);
		// Descriptions go straight into the database, without the describe screen.
		db.salvaDescrizione(a.getPath(), "tramonto al mare");
		db.salvaDescrizione(b.getPath(), "montagna");
		// A described path with no file behind it must not be listed.
		db.salvaDescrizione(new File(dcim, "gone.jpg").getPath(), "mare");
		File fresh = new File(dcim, "fresh.jpg");
		// fresh exists on disk but is never indexed, so only the database can find it.
		Files.copy(a.toPath(), fresh.toPath());
		db.salvaDescrizione(fresh.getPath(), "mare d'inverno");
		db.close();

		Activity_aggiungi grid = grid("descr", "mare").get();
		// mare matches a, gone and fresh but not montagna; gone has no file, so two remain.
		assertArrayEquals(new String[] { a.getPath(), fresh.getPath() }, grid.imgList2);
		// not yet in the media store: the viewer still opens on it, with no details to show
		FullScreenViewActivity viewer = tap(grid, 1);
		assertEquals(fresh.getPath(), viewer.findViewById(R.id.imgDisplay).getTag());
		menu(viewer, R.id.dettagli);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchByDateWidensFromDayToMonthToYear() throws Exception {
		File a = picture(dcim, "a.jpg", "2025-06-10");
		File b = picture(dcim, "b.jpg", "2025-06-20");
		File c = picture(dcim, "c.png", "2025-11-02");
		File exif = picture(dcim, "exif.jpg", "2026-01-01");
		// exif gets an EXIF date in 2023 and a current file date, then is indexed again; the last
		// check finds it by the EXIF date alone.
		ExifInterface tags = new ExifInterface(exif.getPath());
		tags.setAttribute(ExifInterface.TAG_DATETIME, "2023:07:14 09:30:00");
		tags.saveAttributes();
		exif.setLastModified(System.currentTimeMillis());
		phone.index(exif);

		// tipo 0 on a day with pictures lists that day only, with no toast.
		assertDateSearch("2025-06-10", 0, null, a);
		// Nothing on 2025-06-15, so the search widens to June and says so with intero_mese,
		// listing b then a.
		assertDateSearch("2025-06-15", 0, R.string.intero_mese, b, a);
		// Nothing in February 2025 either, so it widens to the whole year with intero_anno.
		assertDateSearch("2025-02-15", 0, R.string.intero_anno, c, b, a);
		// tipo 1 starts at the month, so June's two pictures come with no widening toast.
		assertDateSearch("2025-06-15", 1, null, b, a);
		// An empty month under tipo 1 widens straight to the year.
		assertDateSearch("2025-02-15", 1, R.string.intero_anno, c, b, a);
		// tipo 2 searches the whole year at once.
		assertDateSearch("2025-01-01", 2, null, c, b, a);
		assertDateSearch("2023-07-14", 0, null, exif);
	}

	private void assertDateSearch(String data, int tipo, Integer toast, File... expected) {
		// Cleared so a toast from an earlier search cannot satisfy a check that expects none.
		ShadowToast.reset();
		Activity_aggiungi grid = grid("data", data, "tipo", "" + tipo).get();
		String[] paths = new String[expected.length];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = expected[i].getPath();
		}
		// The message names date and tipo, so a failing case is easy to pick out.
		assertArrayEquals(data + " tipo " + tipo, paths, grid.imgList2);
		// A null toast means none was shown during this search.
		assertEquals(toast == null ? null : grid.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longClickShowsCheckboxesTickingSelectsAndBackHidesThem() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.jpg", "2025-06-10");
		Activity_aggiungi grid = grid().get();
		GridView view = grid.imagegrid;
		assertEquals(View.INVISIBLE, checkBox(view, 0).getVisibility());

		// Long click, then tick positions 0 and 1.
		select(grid, 0, 1);
		assertEquals(View.VISIBLE, checkBox(view, 0).getVisibility());
		// Ticked in grid order, b then a, and listed the same way.
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), grid.adapter.selezionate());
		// Clicking a ticked box unticks it.
		checkBox(view, 0).performClick();
		assertEquals(Arrays.asList(a.getPath()), grid.adapter.selezionate());

		// The first back press only leaves selection mode and hides every checkbox; the second
		// closes the grid.
		grid.onBackPressed();
		phone.settle();
		assertEquals(View.INVISIBLE, checkBox(view, 1).getVisibility());
		assertFalse(grid.isFinishing());
		grid.onBackPressed();
		assertTrue(grid.isFinishing());
	}

	private CheckBox checkBox(GridView view, int position) {
		return (CheckBox) view.getChildAt(position).findViewById(R.id.itemCheckBox);
	}

	/** Long-clicks the grid, then ticks the pictures at those positions. */
	void select(Activity_aggiungi grid, int... positions) {
		// Always long-clicks cell 0; ticking 0 afterwards selects it, so the long click itself
		// ticks nothing.
		grid.imagegrid.getOnItemLongClickListener().onItemLongClick(grid.imagegrid, grid.imagegrid.getChildAt(0), 0, 0);
		phone.settle();
		for (int position : positions) {
			checkBox(grid.imagegrid, position).performClick();
		}
	}

	@Test
	public void shareSendsTheSelectedPicturesAsMediaStoreUris() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		picture(dcim, "b.jpg", "2025-06-10");
		Activity_aggiungi grid = grid().get();

		menu(grid, R.id.condividi);
		// Sharing with nothing ticked asks for a selection with a toast and starts nothing.
		assertEquals(grid.getString(R.string.seleziona_immagine), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(grid).getNextStartedActivity());

		select(grid, 1);
		menu(grid, R.id.condividi);
		// The started intent is a chooser carrying the real ACTION_SEND_MULTIPLE intent in
		// EXTRA_INTENT.
		Intent send = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		Uri uri = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		Cursor row = grid.getContentResolver().query(uri.buildUpon().path(uri.getPath().replaceFirst("/\\d+$", "")).build(),
				new String[] { MediaStore.Images.Media.DATA }, "_id=?", new String[] { uri.getLastPathSegment() }, null);
		assertTrue(row.moveToFirst());
		// Position 1 was ticked, so the row's path must be imgList2[1].
		assertEquals(grid.imgList2[1], row.getString(0));
		row.close();
	}

	@Test
	public void deleteRemovesTheSelectedFilesAndRowsAndWarnsForTheSdCard() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		File b = picture(dcim, "b.jpg", "2025-06-10");
		// A picture under SECONDARY_STORAGE, the oldest, so last in the grid.
		File sd = picture(new File(System.getenv("SECONDARY_STORAGE")), "sd.jpg", "2023-01-01");
		Activity_aggiungi grid = grid().get();

		menu(grid, R.id.elimina2);
		assertEquals(grid.getString(R.string.seleziona_immagine), ShadowToast.getTextOfLatestToast());

		select(grid, 0);
		menu(grid, R.id.elimina2);
		// Deletion waits for the positive button of a confirmation dialog.
		confirm();
		assertFalse(b.exists());
		// b leaves the grid, the adapter and the media store, leaving two of each.
		assertArrayEquals(new String[] { a.getPath(), sd.getPath() }, grid.imgList2);
		assertEquals(2, grid.imagegrid.getAdapter().getCount());
		assertEquals(2, grid.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The card picture is now at position 1; deleting it ends in a problema_sd2 dialog
		// instead.
		select(grid, 1);
		menu(grid, R.id.elimina2);
		confirm();
		assertEquals(grid.getString(R.string.problema_sd2), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void refreshEmptiesTheCacheAndRedraws() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		Activity_aggiungi grid = grid().get();
		ImageView thumb = (ImageView) grid.imagegrid.getChildAt(0).findViewById(R.id.thumbImage);
		assertNotNull(thumb.getDrawable());

		grid.onOptionsItemSelected(menuOf(grid).findItem(R.id.aggiorna));
		// Idling runs the redraw but not the background decode, and the view is blank, so the
		// cache no longer held the bitmap.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(thumb.getDrawable());
		// Settling lets the decode finish and set the thumbnail again.
		phone.settle();
		assertNotNull(thumb.getDrawable());
	}

	@Test
	public void tapOpensTheViewerOnThatPictureAndItPagesThroughTheResults() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		picture(dcim, "b.jpg", "2025-06-10");
		picture(dcim, "c.jpg", "2026-01-20");
		Activity_aggiungi grid = grid().get();

		// Position 1 is b, the middle picture.
		grid.imagegrid.performItemClick(grid.imagegrid.getChildAt(1), 1, 1);
		FullScreenViewActivity viewer = this.<FullScreenViewActivity>follow(grid).get();
		assertEquals(grid.imgList2[1], viewer.findViewById(R.id.imgDisplay).getTag());

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// After paging to c, findViewById must reach c's page, not the one first opened.
		pager.setCurrentItem(2);
		phone.settle();
		viewer.onOptionsItemSelected(menuOf(viewer).findItem(R.id.dettagli));
		assertEquals(grid.imgList2[2], viewer.findViewById(R.id.imgDisplay).getTag());

		// started on a path alone, the viewer pages through the media store from that picture
		Intent alone = new Intent(grid, FullScreenViewActivity.class).putExtra("item", grid.imgList2[2]);
		assertEquals(grid.imgList2[2], phone.<FullScreenViewActivity>start(alone).get().findViewById(R.id.imgDisplay).getTag());
	}

	@Test
	public void backButtonClosesTheGrid() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		Activity_aggiungi grid = grid().get();

		// escBtn finishes the grid directly.
		grid.findViewById(R.id.escBtn).performClick();

		assertTrue(grid.isFinishing());

		// closed before its task has run
		Robolectric.buildActivity(Activity_aggiungi.class, phone.launcher()).setup().destroy();
	}
}
