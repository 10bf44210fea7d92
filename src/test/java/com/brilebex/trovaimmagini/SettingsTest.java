/*
 * Checks that picking the first language in the settings list closes the settings screen. It also
 * checks that the grid's button and menu, and a viewer opened afterwards, then show Italian texts.
 */
package com.brilebex.trovaimmagini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

	@Test
	public void pickedLanguageSwitchesTheScreensTexts() throws Exception {
		picture(dcim, "a.jpg", "2024-03-05");
		ActivityController<Activity_aggiungi> grid = grid();
		// Before the pick, the grid shows the English text.
		assertEquals("Back", ((Button) grid.get().findViewById(R.id.escBtn)).getText().toString());

		menu(grid.get(), R.id.action_settings);
		Activity_impostazioni settings = this.<Activity_impostazioni>follow(grid.get()).get();
		// The grid is paused while settings is in front, so the resume below is where it must take
		// up the new language.
		grid.pause();
		ListView list = (ListView) settings.findViewById(R.id.lista);
		// Row 0 is the language whose texts are asserted below as Italian.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(settings.isFinishing());
		grid.resume();
		phone.settle();

		assertEquals("Indietro", ((Button) grid.get().findViewById(R.id.escBtn)).getText().toString());
		assertEquals("Impostazioni", menuOf(grid.get()).findItem(R.id.action_settings).getTitle().toString());
		// The viewer is opened only after the switch, so its button and menu must come up in the
		// chosen language too.
		FullScreenViewActivity viewer = tap(grid.get(), 0);
		assertEquals("Chiudi", ((Button) viewer.findViewById(R.id.btnClose)).getText().toString());
		assertEquals("Dettagli", menuOf(viewer).findItem(R.id.dettagli).getTitle().toString());
	}
}
