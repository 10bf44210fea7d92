package com.brilebex.trovaimmagini.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Plays the phone under Robolectric: registers the media store stand-ins, indexes files, starts the
 * app's activities from their intents and runs their background tasks to the end.
 */
public class Phone {

	public final Context app = RuntimeEnvironment.getApplication();
	private final PausedExecutorService tasks = new PausedExecutorService();

	public Phone() {
		// Background tasks queue here and run on the test thread only when settle drains them. On
		// a device, AsyncTask runs them on a worker thread without waiting.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.addDataScheme("file");
		app.registerReceiver(new MediaScannerReceiver(), scan);
	}

	public void index(File file) {
		MediaScannerReceiver.index(app, file);
	}

	/** The manifest's launcher intent. */
	public Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the activity that intent names, as Android would, and lets its tasks finish. */
	public <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
			settle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Runs the queued background tasks and the main looper until neither has work left. */
	public void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
	}
}
