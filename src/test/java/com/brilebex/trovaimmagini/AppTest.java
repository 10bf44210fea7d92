/*
 * Base for the app's Robolectric tests: each test starts with a new Phone and a DCIM folder on
 * external storage. picture writes a small real JPEG or PNG, sets its date and has the phone index
 * it. grid, follow and tap start activities from the intent that a previous activity last started.
 * menu and confirm press menu items and dialog buttons, then call settle on the phone before the
 * test checks results.
 */
package com.brilebex.trovaimmagini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.brilebex.trovaimmagini.stubs.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/** The phone with its media store, a folder of pictures and the app's screens as Android joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Phone phone;
	File dcim;

	@Before
	public void setUpPhone() {
		phone = new Phone();
		dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
	}

	/** A 40x30 picture dated yyyy-MM-dd (noon, file date), indexed by the media store. */
	File picture(File folder, String name, String date) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		// The extension picks the format: .png gives PNG and every other name JPEG at quality 90,
		// so e.gif in GridTest holds JPEG bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Example: 2024-03-05 becomes 2024-03-05 12:00 in the default time zone; noon leaves
		// twelve hours either side, so the day stays the same under any offset up to twelve hours.
		file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH").parse(date + " 12").getTime());
		// Indexed last, once the content and the date are final.
		phone.index(file);
		return file;
	}

	/** The grid as the launcher starts it, with extras as name, value pairs (tipo an int). */
	ActivityController<Activity_aggiungi> grid(String... extras) {
		Intent launch = phone.launcher();
		// Extras are read two at a time, so an odd count makes extras[i + 1] throw. Example:
		// grid("data", "2025-06-10", "tipo", "0") puts data as a String and tipo as an int.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i].equals("tipo")) {
				launch.putExtra("tipo", Integer.parseInt(extras[i + 1]));
			} else {
				launch.putExtra(extras[i], extras[i + 1]);
			}
		}
		return phone.start(launch);
	}

	/** Starts the activity that from asked for last. */
	<T extends Activity> ActivityController<T> follow(Activity from) {
		// getNextStartedActivity also removes that intent, so a second follow on the same activity
		// gets the next one or null.
		return phone.start(shadowOf(from).getNextStartedActivity());
	}

	/** Taps the picture at that position of the grid and starts the viewer that it asks for. */
	FullScreenViewActivity tap(Activity_aggiungi grid, int position) {
		// getChildAt counts laid-out children, so it matches the adapter position only while the
		// grid shows its first item at the top.
		grid.imagegrid.performItemClick(grid.imagegrid.getChildAt(position), position, position);
		return this.<FullScreenViewActivity>follow(grid).get();
	}

	void menu(Activity activity, int id) {
		activity.onOptionsItemSelected(menuOf(activity).findItem(id));
		// Settling lets work started by the action, such as encrypting, finish before the test
		// checks files.
		phone.settle();
	}

	Menu menuOf(Activity activity) {
		// Reads the menu from the toolbar with id action_bar, so items must be inflated there for
		// findItem to find them.
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}

	/** Presses the positive button of the dialog on screen. */
	void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}
}
