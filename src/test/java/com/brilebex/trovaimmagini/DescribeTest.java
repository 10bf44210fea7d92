/*
 * Checks the description round trip: from the viewer's menu into Activity_foto, saving text, back
 * to a viewer on the same picture, and the grid finding it by that text.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import java.io.File;

public class DescribeTest extends AppTest {

	@Test
	public void describedPictureIsFoundByItsDescription() throws Exception {
		File a = picture(dcim, "a.jpg", "2024-03-05");
		picture(dcim, "b.jpg", "2025-06-10");
		// Position 1 is a, the older picture, since the grid lists newest first.
		FullScreenViewActivity viewer = tap(grid().get(), 1);

		// The first pass expects a blank field, as a has no row yet.
		viewer = describe(viewer, "", "tramonto al mare");
		assertEquals(a.getPath(), viewer.findViewById(R.id.imgDisplay).getTag());
		// A grid started with descr lists only pictures whose description contains the term.
		assertArrayEquals(new String[] { a.getPath() }, grid("descr", "tramonto").get().imgList2);

		describe(viewer, "tramonto al mare", "alba");
		// Once the description changed, the old term finds nothing and the grid closes as on an
		// empty browse.
		assertTrue(grid("descr", "tramonto").get().isFinishing());
		assertArrayEquals(new String[] { a.getPath() }, grid("descr", "alba").get().imgList2);
		DatabaseHelper db = new DatabaseHelper(phone.app);
		// A blank term matches every described row; a count of 1 shows the second save updated a's
		// row instead of adding one.
		assertEquals(1, db.getImmadineDaDescrizione("").getCount());
		db.close();
	}

	/** From the viewer's menu: checks the stored text, saves the new one and follows back to the viewer. */
	private FullScreenViewActivity describe(FullScreenViewActivity viewer, String stored, String text) {
		menu(viewer, R.id.descrizione_immagine);
		// The viewer finishes as it opens the description screen; saving there starts a fresh
		// viewer.
		assertTrue(viewer.isFinishing());
		Activity_foto foto = this.<Activity_foto>follow(viewer).get();
		EditText descrizione = (EditText) foto.findViewById(R.id.descrizione);
		assertEquals(stored, descrizione.getText().toString());
		descrizione.setText(text);
		foto.findViewById(R.id.salva).performClick();
		return this.<FullScreenViewActivity>follow(foto).get();
	}
}
