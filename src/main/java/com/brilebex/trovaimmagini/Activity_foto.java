/*
 * Loads the picture named by the item extra into R.id.foto and its stored description into the
 * edit field. Tapping save writes the text back through DatabaseHelper, reopens
 * FullScreenViewActivity with this screen's own extras plus d set to 1, and finishes.
 */
package com.brilebex.trovaimmagini;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Shows a picture with its stored description, to edit and save; then back to the viewer on it.
 */
public class Activity_foto extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto);
		setTitle(getResources().getString(R.string.app_name));
		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F97D14")));

		final String percorso = getIntent().getStringExtra("item");
		new ImageLoader(this).DisplayImage(percorso, (ImageView) findViewById(R.id.foto));
		final DatabaseHelper myDBHelper = new DatabaseHelper(getApplicationContext());
		final EditText descrizione = (EditText) findViewById(R.id.descrizione);
		// A picture with no row gets an empty description, so the field starts blank rather than
		// null.
		descrizione.setText(myDBHelper.getDescrizione(percorso));
		myDBHelper.close();

		Button salva = (Button) findViewById(R.id.salva);
		salva.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDBHelper.salvaDescrizione(percorso, descrizione.getText().toString());
				myDBHelper.close();

				Intent i = new Intent(Activity_foto.this, FullScreenViewActivity.class);
				// Copies every extra this screen got, item included, so the viewer reopens on the
				// same picture; DescribeTest checks that through imgDisplay's tag.
				i.putExtras(getIntent());
				i.putExtra("d", 1);
				startActivity(i);
				finish();
			}
		});
	}
}
