/*
 * Shows a single-line text dialog configured by the caller: input type, initial text, an optional
 * title resource, a validation type, and an id "vid" that is sent back unchanged. OK runs
 * InputValidation.validate on the text. A nonzero result is a string resource id that is shown as
 * a toast, and the dialog stays open. Zero returns the text with vid as RESULT_OK. Cancel finishes
 * without a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.validation.InputValidation;

public class WidgetInputDialog extends Activity {
	
	private EditText txtText;
	private int validationType;
	/**
	 * Echoed back in the result so the caller can match the returned value to the field it asked
	 * about.
	 */
	private int vId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_input_dialog);
		
		initialize();
	}
	
	private void initialize() {
		Intent intent = getIntent();
		int inputType = intent.getIntExtra("type", InputType.TYPE_CLASS_TEXT);
		validationType = intent.getIntExtra("vtype", 0);
		vId = intent.getIntExtra("vid", 0);
		String defaultText = intent.getStringExtra("text");
		int resTitle = getIntent().getIntExtra("title", 0);
		if (resTitle != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.wheel_title);
			tvTitle.setText(resTitle);
		}
		
		txtText = (EditText)findViewById(R.id.txtText);
		txtText.setInputType(inputType);
		txtText.setText(defaultText);
		
		// Validation type 1 also limits typing to 15 characters, on top of whatever validate
		// checks when OK is pressed.
		if ( validationType == 1 ) {
			txtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		}
		
		View tvOk = findViewById(R.id.tvOK);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkClick(v);
			}
		});
		
		View tvCancel = findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClick(v);
			}
		});
	}
	
	private void onOkClick(View v) {
		try {
			String text =txtText.getText().toString();
			int ret = InputValidation.validate(text, validationType);
			// A nonzero return is used as a string resource id for the error message.
			if ( ret != 0 ) {
				String msg = getResources().getString(ret);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent i = new Intent();
				i.putExtra("vid", vId);
				i.putExtra("value", text);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void onCancelClick(View v) {
		finish();
	}
}
