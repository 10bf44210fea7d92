/*
 * Shows a swipeable full-screen pager over a list of image paths and runs per-image actions from
 * the action bar: details, share, encrypt, delete, a description screen and settings. onCreate
 * reads the start position, source flag, path list and selected path from the launching Intent,
 * then FotoTask resolves the selected image's media store id and builds the FullScreenImageAdapter
 * off the main thread before attaching it to the ViewPager on the main thread. Details come in two
 * steps: getMediaItemIdFromProvider maps a file path to a media store _ID, and dettagli reads that
 * row into a fixed ten-slot array that MyAdapter shows beside the row labels. Every action uses
 * the ViewPager's current item as its index into imagePaths2.
 */
package com.brilebex.trovaimmagini;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FullScreenViewActivity extends ActionBarActivity {

	/**
	 * -1 means no saved page; onSaveInstanceState and onRestoreInstanceState set it to the pager
	 * index, and onPostExecute applies it last, so after recreation it overrides the position
	 * passed in the Intent.
	 */
	int ripristina_id_se_rotazione=-1;
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	int position;
	/**
	 * Read from the "d" extra; only the value 1 makes the description menu item open
	 * Activity_foto, and any other value just closes this screen.
	 */
	int sourceType;
	String fileName;
	String selectedPath;
	int real_id;
	int seconds;
	/**
	 * Paths shown by the pager, indexed by viewPager.getCurrentItem(); taken from the "bitmaps"
	 * extra, or replaced in the background by Util.getFilePaths() when that extra is missing or
	 * empty.
	 */
	ArrayList<String> imagePaths2;
	private Locale myLocale;

	/**
	 * Row labels for the details dialog; MyAdapter takes its row count from this array.
	 */
	private String[] listItemsFirstRow;

	/**
	 * Values parallel to listItemsFirstRow, same index and order; it must hold at least six
	 * entries before the details dialog is shown, or MyAdapter reads past its end.
	 */
	private String[] listItemsSecondRow;
	private Util util;
	/**
	 * Sixteen-byte buffer passed unchanged to AESManager.encrypt; formatPassword produces arrays
	 * of the same length. onDestroy drops the reference.
	 */
	private byte [] mPasswordBytes = new byte[16];
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		setTitle(getResources().getString(R.string.app_name));
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F97D14")));

		// Order must match the six values built from dettagli: file name, formatted size, date
		// taken, modification date, full path, and width x height.
		listItemsFirstRow = new String[] {
				getResources().getString(R.string.nome),
				getResources().getString(R.string.dimensione),
				getResources().getString(R.string.data_acquisizione),
				getResources().getString(R.string.data_modifica),
				getResources().getString(R.string.percorso), 
				getResources().getString(R.string.dimensioni) 
		};
		viewPager = (ViewPager) findViewById(R.id.pager);
		util= new Util(getApplicationContext());
		Intent i = getIntent();
		position = i.getIntExtra("position", 0);
		sourceType = i.getIntExtra("d", 0);
		imagePaths2= i.getStringArrayListExtra("bitmaps");
		selectedPath= i.getStringExtra("item");
		Log.d("fullscreenactivity ARRAY",""+imagePaths2);
		seconds = Calendar.getInstance().get(Calendar.SECOND);
		// Loading runs in FotoTask, which shows a spinner first and sets the pager adapter only
		// when the background step ends.
		new FotoTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPasswordBytes = null;
	}

	public void onResume(){
		super.onResume();
		// Reapplied on every resume so a language chosen elsewhere, stored under "Language" in
		// "CommonPrefs", takes effect when returning to this screen.
		loadLocale();
	}

	public void loadLocale(){
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		String language = prefs.getString(langPref, "");
		changeLang(language);	
	}

	public void saveLocale(String lang){
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(langPref, lang);
		editor.commit();

	}
	/**
	 * An empty string means no stored choice and keeps the current locale; otherwise the language
	 * is saved again, made the default, pushed into the resources configuration, and the visible
	 * texts and action bar menu are refreshed.
	 */
	public void changeLang(String lang){	
		if (lang.equalsIgnoreCase("")){
			return;
		}
		myLocale = new Locale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		updateTexts();

	}
	private void updateTexts() {
		setTitle(getResources().getString(R.string.app_name));
		Button w = (Button) findViewById(R.id.btnClose);
		if(w!=null) {
			w.setText(R.string.close);
		}
		VersionHelper.refreshActionBarMenu(this);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Saved under the key "item" by onSaveInstanceState; read here so FotoTask can return to
		// that page once the adapter exists.
		ripristina_id_se_rotazione=savedInstanceState.getInt("item");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("item", viewPager.getCurrentItem());
		ripristina_id_se_rotazione=viewPager.getCurrentItem();

	}

	/**
	 * Scans every row newest-first (_ID descending) and returns the _ID of a row whose DATA equals
	 * selectedPath exactly, counting only paths ending in jpg or png, case-insensitively. With
	 * several matching rows the last one met, the lowest _ID, wins. It returns 0 when nothing
	 * matches, and callers read 0 as "not indexed, no details". For example "/sdcard/DCIM/a.JPG"
	 * ends in "JPG", lowered to "jpg", so it is accepted. The counter i only feeds the log line.
	 */
	public int getMediaItemIdFromProvider(Uri mediaUriToQuery, Context ct, String selectedPath){
		int id = 0;
		// Index 1 is _ID because the projection lists DATA first and _ID second.
		int columnIndexForId = 1;

		String orderBy = MediaStore.Images.Media._ID+" DESC";
		int i= 0;
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID };
		Cursor cursor = ct.getContentResolver().query(mediaUriToQuery, projection, null, null, orderBy);

		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

		while (cursor.moveToNext()) {
			String absolutePathOfImage = cursor.getString(column_index_data);
			int lenghtOfPath = cursor.getString(column_index_data).length();
			String extensionFoto = cursor.getString(column_index_data).substring(lenghtOfPath-3);
			if((extensionFoto.toLowerCase(Locale.ENGLISH).equals("jpg") || extensionFoto.toLowerCase(Locale.ENGLISH).equals("png")) && absolutePathOfImage.equals(selectedPath)) {
				id = cursor.getInt(columnIndexForId);

				Log.d("fullscreenactivity",position+"-"+i+"-"+selectedPath+"-"+absolutePathOfImage);
			}
			if(extensionFoto.toLowerCase(Locale.ENGLISH).equals("jpg") || extensionFoto.toLowerCase(Locale.ENGLISH).equals("png")) {
				i++;

			}

		}
		cursor.close();
		return id;
	} 
	/**
	 * Queries the single row whose _ID is idfoto and fills ten slots: 0 id, 1 path, 2 title, 3
	 * date taken, 4 size in bytes, 5 latitude, 6 longitude, 7 modification date, 8 width, 9
	 * height. It returns null only when the query cursor is null; if no row matches, the array
	 * stays all nulls.
	 */
	public String[] dettagli(int idfoto){
		int column_index_data;
		int column_index_id;
		int column_index_title;
		int column_index_latitude;
		int column_index_longitude;
		int column_index_size;
		int column_index_modified;
		int column_index_width;
		int column_index_height;

		String[] data = null;
		String[] projekcija = new String[]{MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.LATITUDE,
				MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.WIDTH,
				MediaStore.Images.Media.HEIGHT

		};

		String sortOrder = MediaStore.Images.Media._ID+" DESC";
		String selection = MediaStore.MediaColumns._ID+ "=?";
		String[] selectionArgs = {idfoto+""};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projekcija, selection, selectionArgs, sortOrder);

		if(cursor == null){
			Log.d("fullscreenactivity dettagli","Null cursor for file "+fileName);
		}
		else {
			data = new String[10];

			if(cursor.getCount()>=0){

				while(cursor.moveToNext()) {

					column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					int id_corrente = cursor.getInt(column_index_id);
					if(id_corrente==idfoto){
						data[0]= String.valueOf(cursor.getInt(column_index_id));
						column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						column_index_title = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
						column_index_size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
						column_index_latitude = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
						column_index_longitude = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
						column_index_modified = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
						column_index_width = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
						column_index_height = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);


						data[1]=cursor.getString(column_index_data);
						data[2]=cursor.getString(column_index_title);
						String s = cursor.getString(column_index_modified);
						// DATE_MODIFIED is read as seconds since the epoch, so it is multiplied by
						// 1000 to get the milliseconds Date expects, then shown as day/month/year
						// in UTC.
						Long data_ultima_modifica = Long.parseLong(s);
						Date d = new Date(data_ultima_modifica * 1000L);
						SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault() );
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						data[7]= df.format(d);
						String dateString = null;
						ExifInterface exif;
						try {
							// The date taken comes from the file's EXIF header rather than the
							// media store's DATE_TAKEN column; a read failure is only logged and
							// leaves dateString null.
							exif = new ExifInterface(cursor.getString(column_index_data));

							dateString = exif.getAttribute(ExifInterface.TAG_DATETIME);
						} catch (IOException e) {

							e.printStackTrace();
						}
						// EXIF dates look like "yyyy:MM:dd hh:mm:ss"; turn the date separators into slashes
						if(dateString!=null) {
							dateString = dateString.replaceFirst(":", "/");
						}
						if (dateString!=null){
							dateString = dateString.replaceFirst(":", "/");
						}
						// After the two replacements the date part reads "yyyy/MM/dd" and the time
						// keeps its colons, which is the shape this pattern parses.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss",Locale.getDefault());
						Date convertedDate = null;
						if(dateString!=null){
							try {
								convertedDate = dateFormat.parse(dateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						} 

						// The parsed date is reformatted in the default locale's date-time style.
						// If parsing fails, the slashed raw EXIF text is kept. Only when there is
						// no EXIF date at all does the modification date in data[7] stand in.
						DateFormat format = DateFormat.getDateTimeInstance(); 


						if(convertedDate!=null) {
							dateString =format.format(convertedDate) ;
						} 
						if(dateString==null) {
							dateString=data[7];
						}

						data[3]=dateString;
						data[4]=cursor.getString(column_index_size);

						data[5]=cursor.getString(column_index_latitude);
						data[6]=cursor.getString(column_index_longitude);
						data[8]=cursor.getString(column_index_width);
						data[9]=cursor.getString(column_index_height);

						Log.d("fullscreenactivity dettagli","id:"+data[0]+"-filename:"+ data[1]+"-title:"+ data[2]+"-date_taken:"+ data[3]+"-size:"+ data[4]+"-width:"+
								data[8]+"-height:"+ data[9]);
					}


				}


			}
			cursor.close();
		}
		return data;

	}
	/**
	 * Items are addressed by position, so this relies on the menu resource's item order and on it
	 * having at least eight items; item 0 is left as inflated and item 2 is always disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(1).setEnabled(true);
		menu.getItem(2).setEnabled(false);
		menu.getItem(3).setEnabled(true);
		menu.getItem(4).setEnabled(true);
		menu.getItem(5).setEnabled(true);
		menu.getItem(6).setEnabled(true);
		menu.getItem(7).setEnabled(true);
		return true;
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_fullscreen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent i = new Intent(FullScreenViewActivity.this, Activity_impostazioni.class);
			startActivity(i);
			return true;

		} else if(id ==  R.id.descrizione_immagine){

			if(sourceType==1) {
				adapter.notifyDataSetChanged();

				TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);

				// The image's file path is read from the tag of the image view that findViewById
				// returns.
				fileName=imgDisplay.getTag().toString(); 
				Intent po = new Intent(FullScreenViewActivity.this, Activity_foto.class);
				po.putExtra("item", fileName);
				po.putStringArrayListExtra("bitmaps",  new ArrayList<String>(imagePaths2));
				po.putExtra("position", viewPager.getCurrentItem());
				startActivity(po);
				// Finishing after the launch means Back from Activity_foto does not return to this
				// pager.
				finish();

			}
			else finish();

			return true;
		} else if(id == R.id.dettagli){

			adapter.notifyDataSetChanged();
			TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);
			fileName=imgDisplay.getTag().toString(); 
			int real_id2 = getMediaItemIdFromProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this, fileName);
			// A return of 0 from getMediaItemIdFromProvider means the file has no media store row.
			if(real_id2==0) { // no media store row, no details
				return true;
			}
			// Six values in label order. The name is the text after the last '/', so
			// "/sdcard/DCIM/a.jpg" gives "a.jpg", and the byte count from slot 4 is parsed and
			// shown in human-readable units.
			String[] dett = { 
					dettagli(real_id2)[1].substring(dettagli(real_id2)[1].lastIndexOf("/")+1),
					Formatter.formatFileSize(this, Long.parseLong(dettagli(real_id2)[4])), 
					dettagli(real_id2)[3],
					dettagli(real_id2)[7],
					dettagli(real_id2)[1],
					dettagli(real_id2)[8]+" x "+dettagli(real_id2)[9]
			};
			listItemsSecondRow=dett;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The list rows come from MyAdapter; the null listener means tapping a row does
			// nothing.
			builder.setAdapter(new MyAdapter(),null);
			builder.setTitle(getResources().getString(R.string.dettagli)); 
			builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			return true;}
		else if(id == R.id.condividi) { 
			createShareIntent();
			return true;
		}
		else if (id == R.id.action_share) { 
			createShareIntent();
			return true;
		}

		else if(id == R.id.cripta){
			// The target path is the encrypted-folder prefix from AESManager followed by the full
			// source path.
			String newFilePath=AESManager.encryptedFolderString()+imagePaths2.get(viewPager.getCurrentItem());

			// On KitKat and later, a file under the removable-storage root gets only a warning
			// dialog and is not encrypted.
			if (isFileOnRemovableStorage(new File (imagePaths2.get(viewPager.getCurrentItem()))) && Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.attenzione));

				alertDialogBuilder
				.setMessage(getResources().getString(R.string.problema_sd))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});
				AlertDialog alert = alertDialogBuilder.create();
				alert.show();

			} else {
				// Before encrypting, the source path is committed synchronously under
				// "immagine"/"cancella", the same key the delete action writes, so both record the
				// path of the image being acted on.
				String PREF_NAME = "immagine";
				String deletePref = "cancella";
				SharedPreferences sharedpreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(deletePref, imagePaths2.get(viewPager.getCurrentItem())); 
				editor.commit();

				// The listener closes this screen once AESManager reports the encryption finished.
				AESManager.encrypt(mPasswordBytes, imagePaths2.get(viewPager.getCurrentItem()), newFilePath, this, new AESManager.EncryptionActionListener() {

					@Override
					public void onActionComplete() {
						finish();

					}
				});
			}
			return true;

		}

		else if(id == R.id.elimina) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle(getResources().getString(R.string.elimina_conf));

			alertDialogBuilder
			.setMessage(getResources().getString(R.string.sure))
			.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// The current path is split at its last '/' into folder and file name, then
					// joined again as a File.
					File dir= new File (imagePaths2.get(viewPager.getCurrentItem()).substring(0,imagePaths2.get(viewPager.getCurrentItem()).lastIndexOf("/")));
					File file= new File (dir, imagePaths2.get(viewPager.getCurrentItem()).substring(imagePaths2.get(viewPager.getCurrentItem()).lastIndexOf("/")+1));

					Log.d("fullscreenactivity","dir "+dir);
					Log.d("fullscreenactivity","file "+file);
					String PREF_NAME = "immagine";
					String deletePref = "cancella";

					SharedPreferences sharedpreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(deletePref, file.toString()); 
					editor.commit();
					// The delete result is only logged; the screen finishes whether or not the
					// file was removed.
					boolean deleted = file.delete();
					if(deleted){
						Log.d("fullscreenactivity","cancellato " + deleted+ " " +imagePaths2.get(viewPager.getCurrentItem()));
					}

					finish();
					dialog.dismiss();

				}
			})
			.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Reads the SECONDARY_STORAGE environment variable as a colon-separated list and returns the
	 * first entry that is an existing directory. It returns null when the variable is unset or
	 * empty or no entry is a directory.
	 */
	public static File getRemovableStorage(){
		String value = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(value))
		{
			String[] paths = value.split(":");
			for (String path : paths){
				File fPath = new File(path);
				if(fPath.isDirectory()) return fPath;
			}
		}

		return null;
	}
	/**
	 * The canonical path resolves links and ".." before the prefix check against the removable
	 * root; with no such root, or when resolving throws IOException, the answer is false.
	 */
	public static boolean isFileOnRemovableStorage (File f){
		File microSD = getRemovableStorage();
		if (microSD != null){
			try {
				String canonical = f.getCanonicalPath();
				if (canonical.startsWith(microSD.getAbsolutePath())) return true;
			} catch (IOException e){
				return false;
			}
		}
		return false;
	}

	/**
	 * Turns a string's bytes in the platform default charset into exactly 16 bytes. "abc" gives 3
	 * bytes followed by 13 zero bytes, and a 20-byte input keeps only its first 16. Input of
	 * exactly 16 bytes goes through the padding branch and is copied whole.
	 */
	public byte[] formatPassword(String pass) {
		byte [] password = pass.getBytes();
		byte[] nuovapassword = new byte[16];
		if (password.length > 16) {
			for (int i = 0; i < 16; i++){
				nuovapassword[i] = password[i];
			}
			return nuovapassword;

		}
		else { 
			for(int i = 0; i < password.length; i++)
				nuovapassword[i] = password[i];
			for(int i = password.length; i < 16; i++)
				nuovapassword[i] = 0x00;
			return nuovapassword;
		}


	}
	/**
	 * From KitKat on, only the one file is scanned; older releases get a media-mounted broadcast
	 * for the whole external storage root instead.
	 */
	private void refreshMediascan(File myFile) {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(myFile);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}


	}
	/**
	 * Decodes the current image and writes it again as JPEG at quality 100 into an "<app
	 * name>4Share" folder on external storage, under the same file name. The copy is then scanned
	 * and sent with ACTION_SEND, along with a text of the file name plus a store address built
	 * from the package name. Any write failure is rethrown as a RuntimeException. The image/jpeg
	 * type matches the re-encoded copy even when the source was a png.
	 */
	private void createShareIntent() {
		Bitmap bm = BitmapFactory.decodeFile(imagePaths2.get(viewPager.getCurrentItem()));

		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File dirml = new File(extStorageDirectory, "/"+getResources().getString(R.string.app_name)+"4Share/");
		dirml.mkdirs();
		File fileml = new File (dirml, imagePaths2.get(viewPager.getCurrentItem()).substring(imagePaths2.get(viewPager.getCurrentItem()).lastIndexOf("/")+1));

		try {
			FileOutputStream out = new FileOutputStream(fileml);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

		}
		catch (Exception e) { throw new RuntimeException(e); }
		refreshMediascan(fileml);
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileml));

		String condividi_text = imagePaths2.get(viewPager.getCurrentItem()).substring(imagePaths2.get(viewPager.getCurrentItem()).lastIndexOf("/")+1);
		String market_text = Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()).toString();
		sharingIntent.putExtra(Intent.EXTRA_TEXT, condividi_text + "\n" + market_text);
		sharingIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.condividi_con)));
	}	



	/**
	 * Each row pairs a label and a value that share the same index in the two arrays.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItemsFirstRow.length;
		}

		@Override
		public Object getItem(int position) {
			return listItemsFirstRow[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dettagli_dialog, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text1)).setText(listItemsFirstRow[position]);
			((TextView) convertView.findViewById(R.id.text2)).setText(listItemsSecondRow[position]);
			return convertView;
		}
	}
	class FotoTask extends AsyncTask<String, String, String> {
		public FotoTask(){}
		@Override
		protected void onPreExecute()
		{			
			super.onPreExecute();
			// The spinner cannot be cancelled, which keeps the user out of the menu actions until
			// the adapter exists; onPostExecute dismisses it.
			pDialog = new ProgressDialog(FullScreenViewActivity.this);
			pDialog.setMessage(FullScreenViewActivity.this.getResources().getString(R.string.caricamento_foto));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			// The id lookup scans the whole image table, so it runs here in the background rather
			// than on the main thread.
			real_id = getMediaItemIdFromProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FullScreenViewActivity.this, selectedPath);

			// Rechecks the raw Intent extra; when it is missing or empty, the whole file list from
			// Util replaces imagePaths2 and the start page is found by path in onPostExecute.
			if(getIntent().getStringArrayListExtra("bitmaps")!=null && imagePaths2.size()>0) {
				adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,  imagePaths2);
			} else {

				imagePaths2 = Util.getFilePaths();
				adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,  imagePaths2);
			}

			return null;
		}
		protected void onProgressUpdate(Integer... progress) {
			setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String vecchia) {
			super.onPostExecute(vecchia);
			// The adapter built in the background is attached here on the main thread.
			viewPager.setAdapter(adapter);
			
			if(getIntent().getStringArrayListExtra("bitmaps")!=null && imagePaths2.size()>0) {

				viewPager.setCurrentItem(position);

				// id 0: the picture has no media store row (not yet indexed), so no details
				if(real_id!=0) {
					// Prebuilds the details values so listItemsSecondRow is filled before the
					// dialog can first be opened.
					String[] dett = { 
							dettagli(real_id)[1].substring(dettagli(real_id)[1].lastIndexOf("/")+1),
							Formatter.formatFileSize(FullScreenViewActivity.this, Long.parseLong(dettagli(real_id)[4])), 
							dettagli(real_id)[3],
							dettagli(real_id)[7],
							dettagli(real_id)[1],
							dettagli(real_id)[8]+" x "+dettagli(real_id)[9]
					};
					listItemsSecondRow=dett;   
					Log.d("fullscreenactivity DETTAGLI POSITION ",dettagli(real_id)[0]+"-"+real_id);
				}

			}else{
				// With the fallback list, the start page is the index of selectedPath in it rather
				// than the Intent position.
				viewPager.setCurrentItem(imagePaths2.indexOf(selectedPath));

				Log.d("fullscreenactivity DETTAGLI REAL ID ",""+dettagli(real_id));
			} 

			if(ripristina_id_se_rotazione> -1) {  
				viewPager.setCurrentItem(ripristina_id_se_rotazione); 
			}
			adapter.notifyDataSetChanged();

			Log.d("fullscreenactivity","seconds: " +fileName);
			// Closes the spinner opened in onPreExecute once the pager is ready.
			if ( pDialog!=null && pDialog.isShowing()){
				pDialog.dismiss();

			}
		}
	}


}
