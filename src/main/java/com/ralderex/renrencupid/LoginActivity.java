/*
 * Entry screen that asks for a phone number, prefilled from the device, and enables login and
 * register only while the number passes a local format check. Either button validates the number
 * again with AccountValidation, sends a verification request through AccountBiz.doVerify, and
 * opens VCodeActivity with "type" (0 for login, 1 for register) and "phone". Pressing back goes to
 * the home screen instead of finishing this activity.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.SysUtils;
import com.ralderex.renrencupid.validation.AccountValidation;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

	private EditText txtPhone;
	private Button btnLogin;
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initializeActionBar();
		initialize();
	}

	/**
	 * Accepts only 11 characters that start with '1' and are all digits. For example,
	 * "12345678901" passes, while "1234567890" (10 characters) and "22345678901" fail.
	 */
	private boolean isValidPhoneNumber(String text) {
		boolean valid = false;
		if ((text.length() == 11) && ('1' == text.charAt(0))) {
			valid = true;
			char chr;
			for (int i = 0; i < text.length(); i++) {
				chr = text.charAt(i);
				if (!Character.isDigit(chr)) {
					valid = false;
					break;
				}
			}
		}

		return valid;
	}

	private void initializeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.tmpl_actionbar_login);

		View customView = actionBar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
		tvTitle.setText(R.string.login_title);

		customView.findViewById(R.id.action_backward).setVisibility(View.INVISIBLE);
		View v = customView.findViewById(R.id.action_forward);
		v.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		String phoneNumber = SysUtils.getPhoneNumber(this);
		txtPhone.setText(phoneNumber);
		// The listener is attached after setText, so the prefilled number does not trigger it; the
		// initial button state is set separately below.
		txtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {		
				boolean valid = isValidPhoneNumber(s.toString());
				btnRegister.setEnabled(valid);
				btnLogin.setEnabled(valid);
			}
		});

		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		// The initial state depends only on whether the device returned a number; from the first
		// edit on, the watcher applies the format check.
		btnRegister.setEnabled((phoneNumber != null) ? true : false);
		btnLogin.setEnabled((phoneNumber != null) ? true : false);
	}

	public void onRegisterClick(View v) {
		goVerifyActivity(1);
	}

	public void onLoginClick(View v) {
		goVerifyActivity(0);
	}

	private void goVerifyActivity(int actionType) {
		String phone = txtPhone.getText().toString().trim();
		// A non-zero result is a string resource id, which is shown as a toast.
		int ret = AccountValidation.validatePhoneNumber(phone);
		if (ret != 0) {
			Toast.makeText(this, getResources().getString(ret),
					Toast.LENGTH_SHORT).show();
		} else {
			// The callback decompresses the gzip response body and parses it into its own json
			// field.
			AccountBiz biz = new AccountBiz(this, new OnVNetCallbackListener() {
				private JSONObject json;
				@Override
				public void OnUpdateView(boolean isDismiss, View view) {
				}

				@Override
				public void OnGetResponse(HttpEntity httpEntity) {
					try {
						byte[] bytes = EntityUtils.toByteArray(httpEntity);
						String text = GZipUtils.decompress(bytes);
						this.json = new JSONObject(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			biz.doVerify(phone);

			// The code screen opens straight after doVerify is called, without waiting for the
			// response.
			Intent intent = new Intent(this, VCodeActivity.class);
			intent.putExtra("type", actionType);
			intent.putExtra("phone", phone);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.anim_hold);
		}
	}

	@Override
	public void onBackPressed() {
		// Starting the home intent sends this task to the background while leaving the activity
		// alive.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
