/*
 * Shows a static about screen whose action bar carries the about-us title and a left button that
 * closes the activity, with the right action hidden.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		this.initializeActionBar();
		this.initialize();
	}

	private void initializeActionBar() {
		TextView title = (TextView) this.findViewById(R.id.action_title);
		title.setText(R.string.about_us);
		
		View action_left = (View) this.findViewById(R.id.action_left);
		action_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		this.findViewById(R.id.action_right).setVisibility(View.GONE);
	}
	
	private void initialize() {
		TextView tvWeb = (TextView) findViewById(R.id.tvWeb);
		// Makes links inside the text respond to taps instead of showing as plain text.
		tvWeb.setMovementMethod(LinkMovementMethod.getInstance());  
	}
	
	private void closeWindow() {
		this.finish();
	}
}
