/*
 * Walks the hidden folder recursively, cuts the folder prefix from each file to recover the path
 * it was hidden from, and lists those paths; an empty result shows a toast and closes. Tapping a
 * row decrypts that file back to its original path through AESManager.decrypt. The listener then
 * asks the media scanner to index the restored file, records its path under aggiungi in the img
 * preferences, and finishes.
 */
package com.brilebex.trovaimmagini;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the hidden pictures by their original paths; tapping one restores it there.
 */
public class Activity_nascoste extends ActionBarActivity {

	// la stessa chiave con cui FullScreenViewActivity le nasconde
	private byte[] mPasswordBytes = new byte[16];
	/**
	 * Filled once in onCreate by cerca and read by the adapter, so its order is whatever listFiles
	 * returns, which File does not fix.
	 */
	private final ArrayList<String> nascoste = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		setTitle(getResources().getString(R.string.app_name));
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F97D14")));

		final String cartella = AESManager.encryptedFolderString();
		// Passing the folder's length makes cerca cut exactly that prefix:
		// /x/.nascoste/x/DCIM/b.jpg leaves /x/DCIM/b.jpg, still starting with a slash.
		cerca(new File(cartella), cartella.length());
		if (nascoste.size() == 0) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.trovato_nulla), Toast.LENGTH_LONG).show();
			finish();
			// Returns so no adapter or listener is set on a finishing activity.
			return;
		}
		ListView lista = (ListView) findViewById(R.id.lista);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nascoste));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final String originale = nascoste.get(position);
				// The source is the hidden copy, folder plus original path; the target is the
				// original path, whose missing parent folders decrypt recreates.
				AESManager.decrypt(mPasswordBytes, cartella + originale, originale, Activity_nascoste.this, new AESManager.EncryptionActionListener() {
					@Override
					public void onActionComplete() {
						// Runs once the task ends, successful or not; the scan puts the restored
						// file back into the media store.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(originale))));
						// Activity_aggiungi.onResume shows it first
						SharedPreferences.Editor editor = getSharedPreferences("img", Context.MODE_PRIVATE).edit();
						editor.putString("aggiungi", originale);
						editor.commit();
						finish();
					}
				});
			}
		});
	}

	// raccoglie i percorsi originali dei file nascosti sotto dir
	private void cerca(File dir, int prefisso) {
		// listFiles gives null when dir is missing or unreadable, as before anything was hidden,
		// and the empty list then closes the screen.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Recurses with the same prefix, since every file's absolute path starts with the
				// hidden folder however deep it lies.
				cerca(f, prefisso);
			} else {
				nascoste.add(f.getAbsolutePath().substring(prefisso));
			}
		}
	}
}
