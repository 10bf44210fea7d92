/*
 * Turns one file into its AES encryption or decryption at another path on a background task, with
 * a blocking progress dialog shown meanwhile. encrypt and decrypt each build a CipherTask and
 * execute it. onPreExecute shows the dialog on the UI thread, and doInBackground streams the bytes
 * through the cipher and then removes the source. onPostExecute dismisses the dialog and calls the
 * listener, whether or not the cipher step succeeded, so a caller learns only that the action
 * ended.
 */
package com.brilebex.trovaimmagini;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides pictures by AES-encrypting them into a hidden folder on external storage, and restores them.
 */
public class AESManager {

	/**
	 * Called on the UI thread from onPostExecute when a task ends; after a failure the source file
	 * is still in place.
	 */
	public interface EncryptionActionListener {
		void onActionComplete();
	}

	/**
	 * The hidden folder; a picture's absolute path is appended to it, so it ends without a slash.
	 */
	public static String encryptedFolderString() {
		// Example: with external storage at /sdcard, /sdcard/DCIM/b.jpg is hidden as
		// /sdcard/.nascoste/sdcard/DCIM/b.jpg, and Activity_nascoste cuts exactly this string's
		// length to get the original back.
		return new File(Environment.getExternalStorageDirectory(), ".nascoste").getAbsolutePath();
	}

	/**
	 * Writes to the AES encryption of from, then deletes from through the media store.
	 */
	public static void encrypt(byte[] key, String from, String to, Context context, EncryptionActionListener listener) {
		// Asynchronous: the call returns before any byte is written, so the caller must wait for
		// the listener.
		new CipherTask(Cipher.ENCRYPT_MODE, key, from, to, context, listener).execute();
	}

	/**
	 * Writes to the AES decryption of from, then deletes from.
	 */
	public static void decrypt(byte[] key, String from, String to, Context context, EncryptionActionListener listener) {
		new CipherTask(Cipher.DECRYPT_MODE, key, from, to, context, listener).execute();
	}

	private static class CipherTask extends AsyncTask<String, String, String> {
		private final int mode;
		private final byte[] key;
		private final String from;
		private final String to;
		private final Context context;
		private final EncryptionActionListener listener;
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog pDialog;

		CipherTask(int mode, byte[] key, String from, String to, Context context, EncryptionActionListener listener) {
			this.mode = mode;
			this.key = key;
			this.from = from;
			this.to = to;
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(context.getResources().getString(R.string.attendere));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			File out = new File(to);
			// Creates the mirrored folders under the hidden folder, or the original folders on
			// restore, before the output stream opens.
			out.getParentFile().mkdirs();
			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(mode, new SecretKeySpec(key, "AES"));
				InputStream in = new FileInputStream(from);
				// The cipher gets the bytes in chunks of up to 8192; the final block is written
				// only when cos is closed, so closing it completes the output file.
				OutputStream cos = new CipherOutputStream(new FileOutputStream(out), cipher);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						cos.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when a read or write throws, and the exception
					// still reaches the catch below.
					in.close();
					cos.close();
				}
			} catch (Exception e) {
				// the source stays where it is
				Log.e("AESManager", "cifratura fallita " + from, e);
				// Drops the partial output, so no half-written file is left at to.
				out.delete();
				return null;
			}
			// The source goes only after the output is complete. Hiding removes the picture
			// through the media store so it also leaves the gallery index; restoring just deletes
			// the encrypted copy.
			if (mode == Cipher.ENCRYPT_MODE) {
				MediaFileFunctions.deleteViaContentProvider(context, from);
			} else {
				new File(from).delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on failure too, because both paths of doInBackground return null.
			pDialog.dismiss();
			listener.onActionComplete();
		}
	}
}
