package com.brilebex.trovaimmagini;

import android.content.Intent;

import com.brilebex.trovaimmagini.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (README): indexes every file of the folder -Dimages=DIR, starts the launcher
 * activity with the optional extras -Ddescr=, -Ddata=, -Dtipo=, and prints what the screen shows.
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone phone = new Phone();
		File[] files = new File(System.getProperty("images", ".")).listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile()) {
				phone.index(f);
			}
		}
		Intent launch = phone.launcher();
		for (String extra : new String[] { "descr", "data" }) {
			if (System.getProperty(extra) != null) {
				launch.putExtra(extra, System.getProperty(extra));
			}
		}
		launch.putExtra("tipo", Integer.parseInt(System.getProperty("tipo", "0")));
		Activity_aggiungi grid = phone.<Activity_aggiungi>start(launch).get();

		System.out.println("title: " + grid.getTitle());
		System.out.println("toast: " + (ShadowToast.getTextOfLatestToast() == null ? "-" : ShadowToast.getTextOfLatestToast()));
		System.out.println(grid.isFinishing() ? "closed" : "grid: " + grid.imgList2.length + " pictures");
		for (String path : grid.imgList2) {
			System.out.println("  " + path);
		}
	}
}
