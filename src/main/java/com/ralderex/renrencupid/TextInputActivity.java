/*
 * Collects free text for the caller and returns it as the activity result, along with the "fid"
 * value the activity was started with. The "title" and "hint" extras label the bar and the edit
 * box. The right bar button validates and returns the text, and the left one closes with no
 * result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class TextInputActivity extends Activity {
	private EditText txtText;
	private int friendId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_input);		
		
		initializeActionBar();
	}
	
	private void initializeActionBar() {
		// Defaults to 0 when the caller passes no "fid". The value is only echoed back in the
		// result.
		friendId = getIntent().getIntExtra("fid", 0);
		
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		String title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
		
		String hint = getIntent().getStringExtra("hint");
		
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});
		
		ImageView actionRight = (ImageView) findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.finish);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishInput();	
			}
		});
		
		txtText = (EditText) findViewById(R.id.txtText);
		if (hint != null) {
			txtText.setHint(hint);
		}
	}
	
	/**
	 * Shared by the left button and a successful finishInput. When it is reached without
	 * setResult, the caller gets the default RESULT_CANCELED with no data.
	 */
	private void closeWindow() {
		this.finish();
	}
	
	private void finishInput() {
		String text = txtText.getText().toString().trim();
		int len = text.length();
		// Length is measured after trimming and must lie in 10..15000 inclusive. For example "
		// short  " trims to 5 characters, so a toast appears and the activity stays open.
		if (len < 10) {
			String str = this.getResources().getString(R.string.code_comment_toolittle);
			Toast.makeText(TextInputActivity.this, str, Toast.LENGTH_SHORT).show();
			return;
		} else if (len > 15000) {
			String str = this.getResources().getString(R.string.code_comment_toomuch);
			Toast.makeText(TextInputActivity.this, str, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (text != null && !"".equals(text)) {
			Intent intent = new Intent();
			intent.putExtra("fid", friendId);
			intent.putExtra("text", text);
			// return the text to the caller
			TextInputActivity.this.setResult(Activity.RESULT_OK, intent);
		}
		closeWindow();
	}
}
