/*
 * Shows a grid of image paths from the device's MediaStore and lets the user share or delete a
 * checked subset of them. Intent extras choose the list: a description looked up through
 * DatabaseHelper, a date matched against each image's EXIF date by day, month or year, or no
 * filter at all. FotoTask builds list2 in the background, then onPostExecute copies it into the
 * imgList2 array and binds a LazyAdapter to the grid. Deletions and onResume updates follow the
 * same pattern: change list2, rebuild the array, install a new adapter. The saved UI language is
 * reapplied on every resume.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Activity_aggiungi extends ActionBarActivity {

	/**
	 * Ordered newest first by date taken, then date modified, then ID, so every list built from it
	 * keeps that order.
	 */
	Cursor imagecursor; 
	/**
	 * count is the number of rows FotoTask read; ids gets one MediaStore ID per image row in the
	 * date and unfiltered branches.
	 */
	private int[] ids;
	private int count;
	private ProgressDialog pDialog;
	GridView imagegrid;
	LazyAdapter adapter;
	boolean[] thumbnailsselection;
	/**
	 * list2 is the working list of paths that deletions and onResume edit; imgList2 is the array
	 * handed to each new LazyAdapter and indexed by grid position in the click listener, so the
	 * two must be refreshed together.
	 */
	String [] imgList2 = {};
	List<String> list2=new ArrayList<>();
	/**
	 * Filters read from the intent: a non-empty descr takes precedence over data, and tipo sets
	 * the date precision (0 exact day with wider fallbacks, 1 month first, 2 year). str_toast
	 * stays empty unless a date search widened its range.
	 */
	String descr = "";
	String data = "";
	String str_toast="";
	int tipo=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);		
		setTitle(getResources().getString(R.string.app_name));
		ActionBar bar=this.getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F97D14")));
		
		//recupero gli extra passati all'activity
		Intent in = getIntent();
		// Without extras the filters stay empty and FotoTask lists every image; a key missing from
		// extras that are present comes back null, which the filter checks also treat as unset.
		if (in.getExtras() != null) {

			descr = in.getExtras().getString("descr");
			data = in.getExtras().getString("data");
			tipo = in.getIntExtra("tipo", 0);		
		}

		thumbnailsselection = new boolean[count];
		// The grid and adapter are only created in onPostExecute, so adapter is null until this
		// task finishes.
		new FotoTask().execute();

		//se ho premuto su ESC
		Button esctBtn = (Button) findViewById(R.id.escBtn);
		esctBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){

		// Items are addressed by position, so this relies on menu_activity_aggiungi holding at
		// least eight items in this order; positions 2 to 4 are disabled on this screen.
		menu.getItem(0).setEnabled(true);
		menu.getItem(1).setEnabled(true);
		menu.getItem(2).setEnabled(false);
		menu.getItem(3).setEnabled(false);
		menu.getItem(4).setEnabled(false);
		menu.getItem(5).setEnabled(true);

		menu.getItem(6).setEnabled(true);
		menu.getItem(7).setEnabled(true);

		return true;
	}


	// Aggiungiamo le voci al menù
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_aggiungi, menu);		
		return true;
	}

	// Gestisco cosa succede quando l'utente pesca una voce del menù
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean out = true;

		int id = item.getItemId();

		if (id == R.id.condividi) {

			// selezionate() yields the checked paths; sharing or deleting with none checked only
			// shows a hint.
			if(adapter.selezionate()==null || adapter.selezionate().size()==0)
			{							
				Toast.makeText(this, getResources().getString(R.string.seleziona_immagine), Toast.LENGTH_LONG).show();
			} else
			{
				share_intent_multiple();
			}

		} else if (id == R.id.elimina2) {
			
			if(adapter.selezionate()==null || adapter.selezionate().size()==0)
			{							
				Toast.makeText(this, getResources().getString(R.string.seleziona_immagine), Toast.LENGTH_LONG).show();
			} else
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.elimina_conf));
				builder.setMessage(getResources().getString(R.string.sure2));
				builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						
						
						// Set when any deleted file lies on removable storage on KitKat or later,
						// so a single warning follows the whole batch instead of one per file.
						int showRemovableWarning = 0;
						
						//per ogni immagine selezionata da eliminare
						for(int j=0;j<adapter.selezionate().size();j++)
						{
							String da_canc=adapter.selezionate().get(j);
							if(isFileOnRemovableStorage(new File(da_canc))&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					        {
					        	showRemovableWarning = 1;
					        }
							MediaFileFunctions.deleteViaContentProvider(Activity_aggiungi.this,da_canc );							
							// Only list2 changes here; the grid reflects it once the adapter below
							// is rebuilt from the new array.
							list2.remove(da_canc);
						}
						
						imgList2 = list2.toArray(new String[list2.size()]);
						// The new array reaches the grid only through a new LazyAdapter, which
						// receives it when constructed.
						adapter = new LazyAdapter(Activity_aggiungi.this, imgList2);
						imagegrid.setAdapter(adapter);
						
						
						dialog.dismiss();
						   // Shown after the confirmation dialog has been dismissed.
						   if (showRemovableWarning == 1) {
					        	AlertDialog.Builder builder = new AlertDialog.Builder(Activity_aggiungi.this);
					        	builder.setTitle(getResources().getString(R.string.attenzione));
					        	builder.setMessage(getResources().getString(R.string.problema_sd2));
					        	builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int which) {

					        			dialog.dismiss();
					        		}
					        	});
					        	AlertDialog alert = builder.create();
					        	alert.show();
					        }

						
						
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}	

		} else if (id == R.id.aggiorna) {

			//pulisco la cache
			adapter.imageLoader.clearCache();

			//ricarico LazyAdapter
			adapter.notifyDataSetChanged();


		} else if (id == R.id.action_settings) {

			Intent i = new Intent(this, Activity_impostazioni.class);
			startActivity(i);
		}
		else if (id == R.id.nascoste) {

			Intent i = new Intent(this, Activity_nascoste.class);
			startActivity(i);
		}
		else {

			out = super.onOptionsItemSelected(item);
			
		}

		return out;
	}

	/**
	 * Returns the first existing directory listed in the
	 * SECONDARY_STORAGE environment variable, or null if none.
	 */
	public static File getRemovableStorage() {
	    String value = System.getenv("SECONDARY_STORAGE"); 
	    if (!TextUtils.isEmpty(value)) {
	        // The variable may list several mount points joined by colons, e.g. "/a:/b"; the first
	        // one that is a directory is returned.
	        String[] paths = value.split(":");
	        for (String path : paths) {
	            File file = new File(path);
	            if (file.isDirectory()) {
	                return file;
	            }
	        }
	    }
	    return null;
	}

	public static boolean isFileOnRemovableStorage(File file) {
	    File microSD = getRemovableStorage();
	    if (microSD != null) {
	        try {
	            // The canonical path resolves symbolic links and ".." segments, so a file reached
	            // through a link into the removable root still matches the prefix.
	            String canonicalPath = file.getCanonicalPath();
	            if (canonicalPath.startsWith(microSD.getAbsolutePath())) {
	                return true;
	            }
	        } catch (IOException e) { }
	    }
	    // False when no removable root is found or the canonical path cannot be computed.
	    return false;
	}
	private void share_intent_multiple()
	{  
        //condivido le foto selezionate
      
        Uri uri;
        // One file URI per checked path, in selection order.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int j=0;j<adapter.selezionate().size();j++)
        {             
            File file = new File(adapter.selezionate().get(j));
            
            uri = Uri.fromFile(file);            
            uris.add(uri);
        }
        
        // File URIs are swapped for MediaStore content URIs. getContentUri returns null when no
        // MediaStore row matches the path; that file keeps its file URI.
        for (int i=0;i<uris.size();i++)
        {
        	uri = uris.get(i);
        	String path = uri.getPath(); // get path of the file   
        	
        	uri = getContentUri(Activity_aggiungi.this, path);
        	if(uri!=null) uris.set(i, uri);
        }
        
        // All streams go out under one image/png type, with a store-page link built from the
        // package name as text; the chooser lets the user pick the receiving app.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        String market_text = Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName()).toString();
        sharingIntent.putExtra(Intent.EXTRA_TEXT,market_text);
        sharingIntent.setType("image/png");
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.condividi_con)));
    }  

	//funzione che mi permette di ottenere content URI a partire dal percorso del file
	private Uri getContentUri(Context context, String absPath) {
	    // Looks for the MediaStore image row whose DATA column equals absPath exactly, so the path
	    // must match the stored string character for character.
	    Cursor cursor = context.getContentResolver()
	            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=?",
	                    new String[] {absPath}, null);
	    Uri uri = null;

	    try {
	        if (cursor != null && cursor.getCount() > 0) {
	            if (cursor.moveToFirst()) {
	                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
	                if (idx > -1) {
	                    int id = cursor.getInt(idx);
	                    // E.g. a row with ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
	                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                            Integer.toString(id));
	                }
	            }
	        }
	    } catch (Exception e) {

	    } finally {

	        // Closing in finally releases the cursor on both the normal and the exception path.
	        if (cursor != null) {
	            try {
	                cursor.close();
	            } catch (Exception ex) {

	            }
	        }
	    }

	    return uri;

	}



	/**
	 * Reads the code saved under "Language" in "CommonPrefs"; an empty value leaves the current
	 * locale untouched because changeLang returns early.
	 */
	public void loadLocale()
	{
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE); 
		String language = prefs.getString(langPref, "");
		changeLang(language);
	}

	public void changeLang(String lang)
	{
		if (lang.equalsIgnoreCase(""))
			return;
		// The code is saved again, made the JVM default and pushed into the base context's
		// resources so later getString calls use it; updateTexts then rewrites the labels already
		// on screen.
		myLocale = new Locale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		updateTexts();
	}

	public void saveLocale(String lang)
	{
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(langPref, lang);
		editor.commit();
	}


	/**
	 * Last locale applied by changeLang.
	 */
	private Locale myLocale;

	/**
	 * Only the title, the back button and the action bar menu are refreshed; the grid contents are
	 * not touched.
	 */
	private void updateTexts()
	{
		setTitle(getResources().getString(R.string.app_name));		
		Button escBtn = (Button)findViewById(R.id.escBtn);
		escBtn.setText(R.string.indietro);

		VersionHelper.refreshActionBarMenu(this);
	}



	@Override
	public void onResume() {		
		
		//aggiorno la gridview se è stata eliminata una immagine
		String deletePref = "cancella";
		SharedPreferences prefs = getSharedPreferences("immagine", Context.MODE_PRIVATE); 
		String del = prefs.getString(deletePref, "");
		
		// Another screen leaves a path in "immagine"/"cancella" after deleting. A value of 2
		// characters or fewer counts as nothing pending. The value is cleared after use so it is
		// applied only once; before FotoTask has filled the grid, its own query already reflects it.
		if(del.length()>2)
		{
			if(imagegrid!=null) {
				list2.remove(del);
				imgList2 = list2.toArray(new String[list2.size()]);
				adapter = new LazyAdapter(this, imgList2);
				imagegrid.setAdapter(adapter);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(deletePref, "");  
			editor.commit();
		}
		

		//aggiorno la gridview se è stata aggiunta una immagine
		String addPref = "aggiungi";
		SharedPreferences prefs2 = getSharedPreferences("img", Context.MODE_PRIVATE); 
		String add = prefs2.getString(addPref, "");
		
		// A path added elsewhere goes to the front, matching the newest-first order of FotoTask's
		// query; like the delete value it is cleared after use, even when the grid does not exist
		// yet.
		if(add.length()>2)
		{
			if(imagegrid!=null) {
				list2.add(0, add);
				imgList2 = list2.toArray(new String[list2.size()]);
				adapter = new LazyAdapter(this, imgList2);
				imagegrid.setAdapter(adapter);
			}
			
			SharedPreferences.Editor editor = prefs2.edit();
			editor.putString(addPref, "");  
			editor.commit();
		}

		// On the first resume adapter is still null, so this throws and is caught; later it clears
		// the loader cache and redraws so changed files load again.
		try {			
			//pulisco la cache
			adapter.imageLoader.clearCache();

			//ricarico LazyAdapter
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reapplied on every resume, so a language saved while another screen was open takes
		// effect on return.
		loadLocale(); 
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// imagecursor is set by managedQuery inside FotoTask; both stay null until it has run.
		if(imagecursor!=null) imagecursor.close();
		if(imagegrid!=null) imagegrid.setAdapter(null);
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		//se ho le checkbox visibili
		if(adapter.verifica_visibilita==1)
		{
			adapter.tutti_invisibili();
			adapter.notifyDataSetChanged();
		}
		else
		{
			super.onBackPressed();
		}

	}
	
	/**
	 * Only checks existence; the jpg/png extension test is left to the callers.
	 */
	public static boolean isImage(File file){

	    return file != null && file.exists();
	}


	/**
	 * Runs the query and filtering off the UI thread behind a non-cancelable progress dialog;
	 * doInBackground only fills list2, count, ids and str_toast, and onPostExecute builds the grid
	 * from them on the UI thread.
	 */
	class FotoTask extends AsyncTask<String, String, String> {
		
		public FotoTask() {

		}

		//b4 starting background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Activity_aggiungi.this);
			pDialog.setMessage(getResources().getString(R.string.indicizzazione));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		//carico le immagini in background
		protected String doInBackground(String... args) {		

			// colonne da leggere: percorso e ID dell'immagine
			String[] columns = {MediaStore.Images.Media.DATA,	MediaStore.Images.Media._ID};
			// Create the cursor         
			imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,null, MediaStore.Images.Media.DATE_TAKEN + " DESC,"+ MediaStore.Images.Media.DATE_MODIFIED + " DESC,"+MediaStore.Images.Media._ID + " DESC");

			// indice della colonna ID
			int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);           

			//FILTRO IN BASE A DESCRIZIONE IMMAGINE
			if(descr != null && !descr.isEmpty()) {

				//prendo i percorsi della immagine in base alla descrizione
				final DatabaseHelper myDBHelper = new DatabaseHelper(getApplicationContext());		
				// Column 1 of each returned row is read as a file path; rows whose file no longer
				// exists are dropped, and this branch applies no jpg/png test.
				Cursor c = myDBHelper.getImmadineDaDescrizione(descr);

				count = c.getCount();
				ids = new int[count];
				for (int i = 0; i < count; i++) {
					try {
						while (c.moveToNext()) {

							String percorso = c.getString(1);  

							if(percorso!=null && !percorso.isEmpty() && isImage(new File(percorso) ))
							{							
								list2.add(percorso);   
							}						

						}
					} finally {
						c.close();
					}


					myDBHelper.close();           
				}    
				// with no rows the loop above never runs
				if(count==0) {
					c.close();
					myDBHelper.close();
				}

			}
			
			//FILTRO IN BASE A DATA IMMAGINE
			else if(data != null && !data.isEmpty()) {

			
				// Date filtering scans every MediaStore image, so ids is sized to the whole
				// cursor.
				count = imagecursor.getCount();
				ids = new int[count];

				
				//prima provo a fare matching con data esatta
				if(tipo==0)
				{
					// Exact day: EXIF DateTime has the form YYYY:MM:DD hh:mm:ss, so its first 10
					// characters with colons turned to dashes give YYYY-MM-DD, compared with data
					// as a whole.
					for (int i = 0; i < count; i++) {        
						imagecursor.moveToPosition(i);
						int id = imagecursor.getInt(image_column_index);           
						ids[i] = id;
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

						// The extension is the last three characters of the path, lowercased with
						// Locale.ENGLISH so the test does not depend on the device language; .jpeg
						// files do not pass.
						String esensione = imagecursor.getString(dataColumnIndex).substring(imagecursor.getString(dataColumnIndex).length() - 3);			

						File file = new File(imagecursor.getString(dataColumnIndex));
						Date lastModDate = new Date(file.lastModified());


						//EXIF
						String exif_modificato="";
						try {
							ExifInterface exif = new ExifInterface(imagecursor.getString(dataColumnIndex));
							exif_modificato =  exif.getAttribute(ExifInterface.TAG_DATETIME);//data modifica
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Without an EXIF date the file's last-modified time is used;
						// java.sql.Date prints as yyyy-mm-dd, which is already in the dashed form.
						if(exif_modificato==null)
						{                                      
							exif_modificato=lastModDate.toString();
						}                                    

						exif_modificato = exif_modificato.substring(0, 10).replace(":","-");


						if ((esensione.toLowerCase(Locale.ENGLISH).equals("jpg")||esensione.toLowerCase(Locale.ENGLISH).equals("png")) && exif_modificato != null && exif_modificato.equals(data) && isImage(new File(imagecursor.getString(dataColumnIndex)))) {
							list2.add(imagecursor.getString(dataColumnIndex));                 	           
						}
					}
				}

				
				//match con mese
				if(list2.size()==0 || tipo==1 ) //se non sono riuscito con data esatta oppure lo forzo con tipo 1
				{
					// Month pass: runs when tipo is 1, or when the exact-day pass found nothing
					// and tipo is not 2. Each pass runs only on an empty list unless forced, and
					// forced passes run first, so list2 ends up holding the results of a single
					// pass.
					if(tipo!=2)
					{
						for (int i = 0; i < count; i++) {        
							imagecursor.moveToPosition(i);
							int id = imagecursor.getInt(image_column_index);           
							ids[i] = id;
							int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

							String esensione = imagecursor.getString(dataColumnIndex).substring(imagecursor.getString(dataColumnIndex).length() - 3);			

							File file = new File(imagecursor.getString(dataColumnIndex));
							Date lastModDate = new Date(file.lastModified());

							//EXIF
							String exif_modificato="";
							try {
								ExifInterface exif = new ExifInterface(imagecursor.getString(dataColumnIndex));
								exif_modificato =  exif.getAttribute(ExifInterface.TAG_DATETIME);//data modifica
							} catch (IOException e) {
								e.printStackTrace();
							}

							if(exif_modificato==null)
							{                                      
								exif_modificato=lastModDate.toString();
							}                                    

							// First 7 characters, so YYYY:MM becomes YYYY-MM, matched against the
							// first 7 characters of data.
							exif_modificato = exif_modificato.substring(0, 7).replace(":","-");



							if ((esensione.toLowerCase(Locale.ENGLISH).equals("jpg")||esensione.toLowerCase(Locale.ENGLISH).equals("png")) && exif_modificato != null && exif_modificato.equals(data.substring(0, 7)) && isImage(new File(imagecursor.getString(dataColumnIndex)))) {
								list2.add(imagecursor.getString(dataColumnIndex));                 	           
							}
						}

						// Only a fallback from an exact-day search gets the whole-month notice; a
						// forced month search does not.
						if(list2.size()>0 && tipo==0)      {
							str_toast = getResources().getString(R.string.intero_mese);   
						}       
					}

				}

				
				//match con anno
				if(list2.size()==0 || tipo==2) //se non sono riuscito con mese oppure lo forzo con tipo 2
				{
					// Year pass: forced by tipo 2, otherwise the last fallback when nothing
					// matched so far; tipo 0 reaches it only after both narrower passes came up
					// empty.
					for (int i = 0; i < count; i++) {        
						imagecursor.moveToPosition(i);
						int id = imagecursor.getInt(image_column_index);           
						ids[i] = id;
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

						String esensione = imagecursor.getString(dataColumnIndex).substring(imagecursor.getString(dataColumnIndex).length() - 3);			

						File file = new File(imagecursor.getString(dataColumnIndex));
						Date lastModDate = new Date(file.lastModified());

						
						//EXIF
						String exif_modificato="";
						try {
							ExifInterface exif = new ExifInterface(imagecursor.getString(dataColumnIndex));
							exif_modificato =  exif.getAttribute(ExifInterface.TAG_DATETIME);//data modifica
						} catch (IOException e) {
							
							e.printStackTrace();
						}

						if(exif_modificato==null)
						{                                      
							exif_modificato=lastModDate.toString();
						}                                    

						// First 4 characters, the year, compared with the first 4 characters of
						// data.
						exif_modificato = exif_modificato.substring(0, 4).replace(":","-");

						if ((esensione.toLowerCase(Locale.ENGLISH).equals("jpg")||esensione.toLowerCase(Locale.ENGLISH).equals("png")) && exif_modificato != null && exif_modificato.equals(data.substring(0, 4)) && isImage(new File(imagecursor.getString(dataColumnIndex)))) {
							list2.add(imagecursor.getString(dataColumnIndex));                 	           
						}
					}

					// The whole-year notice is set for fallbacks from tipo 0 or 1, but not for a
					// forced year search.
					if(list2.size()>0 && tipo!=2)      {
						str_toast = getResources().getString(R.string.intero_anno);   
					}   
				}
				
				
				


				// Logs the first and last paths of the result, which follow the cursor's
				// descending date order.
				String modificato_piu_nuovo="";
				String modificato_piu_vecchio="";
				if(list2.size()>0) { 	 
					modificato_piu_nuovo = list2.get(list2.size()-1);
				}
				if(list2.size()>0) { 	 
					modificato_piu_vecchio = list2.get(0);
				}

				
				Log.i("Activityaggiungi piu vecchio : ",""+modificato_piu_vecchio);
				Log.i("Activityaggiungi piu nuovo : ",""+modificato_piu_nuovo);

			}
			
			//SENZA FILTRI
			else {
				
				count = imagecursor.getCount();
				ids = new int[count]; 
				
				
				// Unfiltered: every existing jpg or png path, in the cursor's newest-first order.
				for (int i = 0; i < count; i++) {        
					imagecursor.moveToPosition(i);
					int id = imagecursor.getInt(image_column_index);            
					ids[i] = id;
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

					String esensione = imagecursor.getString(dataColumnIndex).substring(imagecursor.getString(dataColumnIndex).length() - 3);			

					File file = new File(imagecursor.getString(dataColumnIndex));
					Date lastModDate = new Date(file.lastModified());

					if ((esensione.toLowerCase(Locale.ENGLISH).equals("jpg")||esensione.toLowerCase(Locale.ENGLISH).equals("png")) && isImage(new File(imagecursor.getString(dataColumnIndex)))) {
						list2.add(imagecursor.getString(dataColumnIndex));    
					}
					if ((esensione.toLowerCase(Locale.ENGLISH).equals("jpg")||esensione.toLowerCase(Locale.ENGLISH).equals("png"))) {
						Log.i("File last modified : ",""+lastModDate.toString());
					}
				}

			}
			
			
			

			return null;
		}

		//After completing background task Dismiss the progress dialog
		protected void onPostExecute(String vecchia) {
			// dismiss the dialog
			pDialog.dismiss();

			// str_toast is only non-empty when a date search widened its range.
			if(str_toast !="")
			{
				Toast.makeText(getApplicationContext(), str_toast, Toast.LENGTH_LONG).show();
			}
			
			// The grid is wired only here, so menu actions and onResume updates before this point
			// find imagegrid or adapter null.
			imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
			imgList2 = list2.toArray(new String[list2.size()]);
			adapter = new LazyAdapter(Activity_aggiungi.this, imgList2);
			imagegrid.setAdapter(adapter);

			//con il long click sulla GridView rendo visibili le checkbox
			imagegrid.setLongClickable(true); 
			// A long press switches every cell into checkbox mode instead of acting on the pressed
			// cell; returning true marks the long press as consumed, so no item click follows it.
			imagegrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					adapter.tutti_visibili();
					adapter.notifyDataSetChanged();

					return true;
				}  
			});

			// Every filter opens the viewer the same way: the tapped path, its position, the whole
			// current list and the flag d set to 1.
			imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{

					//se sono nella ricerca per descrizione
					if(descr != null && !descr.isEmpty()) {


						Intent i = new Intent(Activity_aggiungi.this, FullScreenViewActivity.class);
						i.putExtra("item", imgList2[position]);
						i.putExtra("position", position);
						i.putStringArrayListExtra("bitmaps", new ArrayList<String>(Arrays.asList(imgList2)));  
						i.putExtra("d", 1);
						startActivity(i); 

					} 
					//se sono in uno dei filtri per data (data esatta,mese, anno)
					else if(data != null && !data.isEmpty()) {

						Intent i = new Intent(Activity_aggiungi.this, FullScreenViewActivity.class);
						i.putExtra("item", imgList2[position]);
						i.putExtra("position", position);
						i.putStringArrayListExtra("bitmaps", new ArrayList<String>(Arrays.asList(imgList2)));  
						i.putExtra("d", 1);
						startActivity(i);

					}
					//se non sono da nessuna parte quindi non ci sono filtri
					else {

						Intent i = new Intent(Activity_aggiungi.this, FullScreenViewActivity.class);
						i.putExtra("item", imgList2[position]);
						i.putExtra("position", position);
						i.putStringArrayListExtra("bitmaps", new ArrayList<String>(Arrays.asList(imgList2)));  
						i.putExtra("d", 1);
						startActivity(i);

					}

				}
			});

			//se non trovo nulla chiudo
			if(list2.size()==0)
			{
				// An empty result closes the screen right after telling the user, returning to the
				// calling screen.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.trovato_nulla), Toast.LENGTH_LONG).show();
				finish();
			}
			
		}

	}


}
