/*
 * Shows a bottom menu for a comment at list position "pos". Action 0 hides the favourite button,
 * action 2 relabels it as remove, and editable false hides delete. Favourite returns cmd 1 and
 * delete returns cmd 3, each with pos, as RESULT_OK. Every way of closing plays the
 * slide-out-to-bottom animation.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WidgetMenuComment extends Activity{
	private int action;
	private int position;
	private Button btnFav;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_menu_comment);
		
		initialize();
	}
	
	private void initialize() {
		Intent intent = getIntent();
		action = intent.getIntExtra("action", 0);
		boolean editable = intent.getBooleanExtra("editable", false);
		// Defaults to -1 when no "pos" extra is given; it is returned unchanged in every result.
		position = getIntent().getIntExtra("pos", -1);
		btnFav = (Button) findViewById(R.id.menu_fav);
		
		if ( action == 0 ) {
			findViewById(R.id.menu_fav).setVisibility(View.GONE);
		}
		
		if ( !editable ) {
			findViewById(R.id.menu_del).setVisibility(View.GONE);
		}
		
		if ( 2 ==  action ) {
			btnFav.setText(R.string.menu_fav_remove);
		}
	}
	
	private void closeMenu() {
		finish();
		// The transition is set right after finish so it replaces the default exit; 0 gives the
		// screen underneath no entering animation.
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
	
	public void onMainClick(View view) {
		closeMenu();
	}
	
	public void onFavClick(View view) {
		Intent i = new Intent();
		// Adding and removing a favourite both return cmd 1, so the caller must tell them apart
		// from its own state.
		i.putExtra("cmd", 1);
		i.putExtra("pos", position);
		setResult(Activity.RESULT_OK, i);
		closeMenu();
	}
	
	public void onDelClick(View view) {
		Intent i = new Intent();
		i.putExtra("cmd", 3);
		i.putExtra("pos", position);
		setResult(Activity.RESULT_OK, i);
		closeMenu();
	}
	
	public void onCancelClick(View view) {
		closeMenu();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
}
