/*
 * Lists the language names of R.array.lingue. Tapping one stores the code at the same index of
 * R.array.codici_lingue under Language in the CommonPrefs preferences and closes the screen.
 */
package com.brilebex.trovaimmagini;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Settings: the language of the app's screens, kept in CommonPrefs/Language, which they read in
 * onResume.
 */
public class Activity_impostazioni extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		setTitle(getResources().getString(R.string.app_name));
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F97D14")));

		// Names and codes are matched only by position, so both arrays must have the same order; a
		// row with no code at its index throws when tapped.
		final String[] codici = getResources().getStringArray(R.array.codici_lingue);
		ListView lista = (ListView) findViewById(R.id.lista);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.lingue)));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SharedPreferences.Editor editor = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
				editor.putString("Language", codici[position]);
				// commit writes before it returns, so the choice is stored before finish hands
				// control back to the previous screen.
				editor.commit();
				finish();
			}
		});
	}
}
