/*
 * Lets the user pick a marriage filter (0 all, 1 single, 2 married) and a gender filter (0 all, 1
 * male, 2 female), then save both. The two settings keys start as "marriage" and "gender". A
 * caller can replace them through extras of those same names, so different screens can keep
 * separate stored filters. The stored values are loaded from AppConfig and shown through the
 * selected state of the option views. Save writes them back under the keys and returns them as
 * RESULT_OK under the fixed extra names "marriage" and "gender".
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralderex.renrencupid.config.AppConfig;

public class WidgetFriendFilter extends Activity {
	/**
	 * Per launch, so a key replaced by one caller does not carry over to the next
	 */
	private String MARRIAGE_KEY = "marriage";
	/**
	 * Like MARRIAGE_KEY, replaced by the "gender" extra when one is given.
	 */
	private String GENDER_KEY = "gender";

	private View tvAllMarriage;
	private View tvSingle;
	private View tvMarried;
	
	private View tvAllGender;
	private View tvMale;
	private View tvFemale;
	private View btnSave;
	
	private int marriage;
	private int gender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_friend_filter);
		initialize();
	}
	
	private void initialize() {
		Intent intent = getIntent();
		String temp = intent.getStringExtra(MARRIAGE_KEY);
		if ( temp != null ) {
			MARRIAGE_KEY = temp;
		}
		
		temp = intent.getStringExtra(GENDER_KEY);
		if ( temp != null ) {
			GENDER_KEY = temp;
		}
		
		// Bit 1 shows the gender group, bit 2 the marriage group; 0 shows both
		int views = intent.getIntExtra("views", 0);
		// Example: views 1 hides the marriage group, views 2 hides the gender group, and views 3
		// shows both.
		if ( views != 0 ) {
			if ( (views&1) != 1 ) {
				findViewById(R.id.layGender).setVisibility(View.GONE);
			}
			
			if ( (views&2) != 2 ) {
				findViewById(R.id.layMarriage).setVisibility(View.GONE);
			}
		}
		
		tvAllMarriage = findViewById(R.id.tvAll);
		tvAllMarriage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectMarriage(0);
			}
			
		});
		
		tvSingle = findViewById(R.id.tvSingle);
		tvSingle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectMarriage(1);
			}
			
		});
		
		tvMarried = findViewById(R.id.tvMarried);
		tvMarried.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectMarriage(2);
			}
			
		});
		
		tvAllGender = findViewById(R.id.tvAllGender);
		tvAllGender.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectGender(0);
			}
			
		});
		
		tvMale = findViewById(R.id.tvMale);
		tvMale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectGender(1);
			}
			
		});
		
		tvFemale = findViewById(R.id.tvFemale);
		tvFemale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectGender(2);
			}
			
		});
		
		btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				saveFilter();
				closeWindow();
			}
			
		});
		
		
		// If a read throws, the field keeps its value from before the read, 0 ("all") unless the
		// marriage read succeeded first.
		try {
			marriage = AppConfig.getAppSettingInt(this,MARRIAGE_KEY);
			gender = AppConfig.getAppSettingInt(this, GENDER_KEY);
		} catch (Exception ex) {
			
		}
		
		// Applying the loaded values through the select methods marks exactly one option in each
		// group, for values 0 to 2.
		selectMarriage(marriage);
		selectGender(gender);
	}
	
	private void closeWindow() {
		finish();
	}
	
	public void onMainClick(View view) {
		closeWindow();
	}
	
	private void saveFilter() {
		// Settings are stored under the possibly caller-supplied keys, while the result intent
		// always uses the literal names.
		AppConfig.setAppSettingInt(this, MARRIAGE_KEY, marriage);
		AppConfig.setAppSettingInt(this, GENDER_KEY, gender);
		
		Intent i = new Intent();
		i.putExtra("marriage", marriage);
		i.putExtra("gender", gender);
		setResult(Activity.RESULT_OK,i);
		
		closeWindow();
	}
	
	private void selectMarriage(int relation) {
		try {
			marriage = relation;
			// Any value outside 0..2 is still stored, but then no option in the group shows as
			// selected.
			tvAllMarriage.setSelected(0 == relation);
			tvSingle.setSelected(1 == relation);
			tvMarried.setSelected(2 == relation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void selectGender(int gender) {
		try {
			this.gender = gender;
			tvAllGender.setSelected(0 == gender);
			tvMale.setSelected(1 == gender);
			tvFemale.setSelected(2 == gender);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
