/*
 * Shows a bottom menu for choosing a photo source. An "action" of 1 hides the camera entry. Camera
 * returns cmd 5 and album returns cmd 4, each with the caller's "source" sent back, as RESULT_OK.
 * Closing without a choice returns no result, and every close plays the slide-out animation.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WidgetMenuPhoto extends Activity {

	/**
	 * Passed through unchanged from the intent so the caller knows which request the choice
	 * belongs to.
	 */
	private int source = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_menu_photo);
		
		initialize();
	}
	
	private void initialize() {
	    if ( 1 == getIntent().getIntExtra("action", 0) ) {
	        findViewById(R.id.menu_camera).setVisibility(View.GONE);
	    }
	    source = getIntent().getIntExtra("source", 0);
	}
	
	private void closeMenu() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
	
	public void onMainClick(View v) {
		closeMenu();
	}
	
	public void onCameraClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("cmd", 5);
		intent.putExtra("source", source);
		setResult(Activity.RESULT_OK, intent);
		closeMenu();
	}
	
	public void onAlbumClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("cmd", 4);
		intent.putExtra("source", source);
        setResult(Activity.RESULT_OK, intent);
		closeMenu();
	}
	
	public void onCancelClick(View v) {
		closeMenu();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
}
