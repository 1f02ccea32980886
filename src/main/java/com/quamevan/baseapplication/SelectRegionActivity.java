/*
 * Lets the user choose one of two regions. The chosen index, 0 or 1, picks a name from
 * R.array.cidades_values, which is saved as the local name through ConfigManager. The same index
 * is set as the activity result before the activity finishes.
 */
package com.quamevan.baseapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quamevan.baseapplication.util.ConfigManager;
import com.comscore.instrumentation.InstrumentedActivity;

public class SelectRegionActivity extends InstrumentedActivity implements View.OnClickListener{
	
	private ImageButton btnPoa;
	private ImageButton btnFloripa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_region);
		
		btnPoa = (ImageButton) findViewById(R.id.btn_portoalegre);
		btnFloripa = (ImageButton) findViewById(R.id.btn_floripa);
		btnPoa.setOnClickListener(this);
		btnFloripa.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_portoalegre){
			savePreferences(0);
			setResult(0);
			finish();
		} else if (v.getId() == R.id.btn_floripa){
			savePreferences(1);
			setResult(1);
			finish();
		}
	}
	/**
	 * responseCode is an index into cidades_values, so that array needs at least two entries.
	 */
	public void savePreferences(int responseCode) {
		CharSequence[] items = getResources().getStringArray(R.array.cidades_values);
		String emissora = (String) items[responseCode];
		
		ConfigManager configManager = new ConfigManager(this);
		configManager.setLocalName(emissora);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(0);
	}
}
