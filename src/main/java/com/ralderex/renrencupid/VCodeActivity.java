/*
 * Second login step: the user enters the verification code sent to the phone number passed in the
 * launching intent, and may ask for a new code after a countdown. A daemon Timer ticks once a
 * second on its own thread and posts messages to uiHandler. The handler updates the resend button
 * on the main thread and cancels the timer at the end. Tapping OK sends the phone and code through
 * AccountBiz with vNetCallback. On success the user is signed in through AppContext. Depending on
 * the returned status, the user either has their own profile fetched and goes to MainTabActivity,
 * or continues to RegisterActivity.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.SysUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VCodeActivity extends ActionBarActivity {
	/**
	 * Countdown period in milliseconds, used both as the first delay and as the repeat interval.
	 */
	private static int TIMER_TICK = 1000;
	private static int MSG_TIMER_TASK = 0;
	private static int MSG_TIMER_END = 1;
	/**
	 * Length of the resend countdown. The button first shows 60, and each tick lowers the count by
	 * one down to 1. The tick that finds 1 sends MSG_TIMER_END, so the button comes back after 60
	 * ticks, about one minute.
	 */
	private static int RESEND_SECONDS = 60;
	/**
	 * Seconds left. The timer thread writes this value and showScheduleText reads it on the main
	 * thread.
	 */
	private int currentResendSenconds;
	private EditText txtVCode;
	private Button btnOK;
	private Button btnResend;
	private String phone;
	private View vLoading;
	private Timer timer;
	/**
	 * Created on the main thread when the activity is built, so its messages are handled there;
	 * this is how timer ticks reach the views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(MSG_TIMER_TASK == msg.what) {
				// show schedule text
				showScheduleText();
			} else if(MSG_TIMER_END == msg.what) {
				btnResend.setText(getResources().getString(R.string.send_vcode_resend));
				btnResend.setEnabled(true);
				// Cancelling here ends the ticks; otherwise the one-second task would keep posting
				// MSG_TIMER_END.
				timer.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcode);
		initializeActionBar();
		initialize();
	}
	
	@Override
	protected void onDestroy() {
		if(timer != null)
			timer.cancel();
		// Clears queued tick messages so none of them reaches the views after the activity is
		// destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initializeActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.tmpl_actionbar_login);
        View actionView = actionBar.getCustomView();
        
        TextView actionMidView = (TextView)actionView.findViewById(R.id.action_title);
        actionMidView.setText(R.string.vcode_title);
        
        View actionLeftView = actionView.findViewById(R.id.action_backward);
        actionLeftView.setVisibility(View.VISIBLE);
        actionLeftView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                finish();
            }
        });
        
        View actionRightView = actionView.findViewById(R.id.action_forward);
        actionRightView.setVisibility(View.INVISIBLE);
	}
	
	private void initialize() {
		vLoading = findViewById(R.id.layLoading);
		
		// obtain phone
		phone = this.getIntent().getStringExtra("phone");
		
		// get txtVCode
		txtVCode = (EditText)findViewById(R.id.txtVCode);
		txtVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// OK is enabled only while the field holds at least one character. btnOK is
            	// assigned later in initialize, before any typing can fire this callback.
            	btnOK.setEnabled(s.length() > 0);
            }
        });
		
		// get btnResend
		btnResend = (Button)findViewById(R.id.btnResend);
		btnResend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccountBiz bll = new AccountBiz(VCodeActivity.this);
				// Asks for a new code for the same phone and restarts the 60-second countdown,
				// which also disables this button again.
				bll.doVerify(phone);
				scheduleResendTask();
			}
		});
		
		// get phone textview
		TextView tvPhone = (TextView)findViewById(R.id.tvPhone);
		tvPhone.setText(phone);
		
		// get btnOK
		btnOK = (Button)findViewById(R.id.btnOK);
		
		// schedule the resend task
		scheduleResendTask();
	}
	
	// render the resend button text
	private void showScheduleText() {
		// The format string receives the remaining seconds as its argument.
		String txtText = String.format(getResources().getString(R.string.send_vcode_resend_schedule), 
										this.currentResendSenconds);
		btnResend.setText(txtText);
	}
	
	private void scheduleResendTask() {
		this.currentResendSenconds = RESEND_SECONDS;
		showScheduleText();
		btnResend.setEnabled(false);
		
		// A daemon timer does not keep the process alive. Its task runs on the timer's own thread,
		// so it only posts messages instead of touching views.
		timer = new Timer(true);
		timer.schedule(new TimerTask(){
			public void run() {
				try {
					if(VCodeActivity.this.currentResendSenconds > 1) {
						VCodeActivity.this.currentResendSenconds--;
						// send a ui message
						Message msg = new Message();
						msg.what = MSG_TIMER_TASK;
						uiHandler.sendMessage(msg);
					} else {
						// send a ui message
						Message msg = new Message();
						msg.what = MSG_TIMER_END;
						uiHandler.sendMessage(msg);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}, TIMER_TICK, TIMER_TICK);
	}
	
	public void onOkClick(View v) {
		SysUtils.hideSoftKeyboard(this);
		
		AccountBiz bll = new AccountBiz(this, vNetCallback);
		// Nothing is sent and no spinner is shown when checkNetworkConnection reports no
		// connection.
		if(bll.checkNetworkConnection()) {
			// get vcode
			String vcode = txtVCode.getText().toString();
			bll.doLogin(phone, vcode);
			
			// start loading
			startLoading();
		}
	}
	
	/**
	 * OnGetResponse gunzips the body and parses it into json. OnUpdateView then acts on that json.
	 * If parsing fails, json is cleared.
	 */
	private OnVNetCallbackListener vNetCallback = new OnVNetCallbackListener() {
		private JSONObject json;
		
		@Override
		public void OnGetResponse(HttpEntity entity) {
			try
			{
				byte[] bytes = EntityUtils.toByteArray(entity);
				String jsonstr = GZipUtils.decompress(bytes);
				json = new JSONObject(jsonstr);
			}
			catch(Exception ex)
			{
				json = null;
				ex.printStackTrace();
			}
		}
		
		@Override
		public void OnUpdateView(boolean localOK, View vLocal) { 
			try
			{
				// If the local step failed or the body could not be parsed, the spinner is hidden
				// with no message.
				if(localOK && json != null){
					int rc = json.getInt("rc");
					
					// login successfully
					if(rc == 0){
						// Gender and marital status are optional in the reply and default to 0
						// when absent or null. The other fields read here are required, and a
						// missing one throws into the catch below.
						final int gender = (!json.isNull("gd")) ? json.getInt("gd") : 0;
						final int married = (!json.isNull("sst")) ? json.getInt("sst") : 0;
						
						AppUser appuser = new AppUser();
						appuser.setUid(json.getInt("id"));
						appuser.setName("");
						appuser.setSid(json.getString("sid"));
						appuser.setMid(json.getString("mid"));
						appuser.setMpwd(json.getString("mpwd"));
						appuser.setGender(gender);
						appuser.setMarried(married);
						
						// The third argument is true only when status st is 1, the same case that
						// goes to the main screen below.
						AppContext.signin(	VCodeActivity.this,
											appuser, 
								            1 == json.getInt("st"));
						
						// status 1 goes to the main screen, any other continues registration
						int st = json.getInt("st");
						if(1 == st)
							fetchSelfInfo(appuser.getUid());
						else {
							// sic defaults to 2 when the reply has no value for it. Only status 3
							// carries a "bi" object, which is forwarded to RegisterActivity.
							int sic = (json.isNull("sic")) ? 2 : json.getInt("sic");
							JSONObject binew = null;
							if(3 == st)
								binew = json.getJSONObject("bi");
							
							// to register
							goRegisterActivity(sic, st, binew);
						}
					}else{
						endLoading();
						
						String errmsg;
						// Error codes 4 and 5 get their own messages; any other non-zero rc shows
						// the generic one.
						if(4 == rc)
							errmsg = VCodeActivity.this.getResources().getString(
									R.string.msg_expired_vcode);
						else if(5 == rc)
							errmsg = VCodeActivity.this.getResources().getString(
									R.string.msg_invalid_vcode);
						else
							errmsg = VCodeActivity.this.getResources().getString(
									R.string.msg_error_vcode);
						
						Toast.makeText(VCodeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				}else{
					endLoading();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	
	private void goRegisterActivity(int sic, int status, JSONObject bi) {
		endLoading();
		Intent intent = new Intent(VCodeActivity.this, RegisterActivity.class);
		intent.putExtra("sic", sic);
		intent.putExtra("status", status);
		if(bi != null)
			intent.putExtra("bi", bi.toString());
		startActivity(intent);
	}
	
	private void goMainActivity() {
		endLoading();
		// logout chat (reset)
        AppContext.chatLogout();
        
        Intent intent = new Intent(VCodeActivity.this, MainTabActivity.class);
        // CLEAR_TOP closes any activities above an existing MainTabActivity; the "first" extra is
        // set to true for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("first", true);
        startActivity(intent);
	}
	
	private void fetchSelfInfo(int uid) {
    	try
    	{
    		FriendBiz bll = new FriendBiz(this);
    		// A non-null return value is stored with updateSelfInfo and leads straight to the main
    		// screen. The callback goes to the main screen only when its reply has rc 0 and
    		// getLocalFind() returns false, and onFail does nothing.
    		JSONObject json = bll.getFriendInfoDetailEx(uid, new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						int rc = json.getInt("rc");
						if(0 == rc){
							boolean localfind = this.getLocalFind();
							if(!localfind){
								goMainActivity();
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFail(int rc) { }
    		}, null);
    		
    		if(json != null) {
    			JSONObject binew = json.getJSONObject("bi");
    			bll.updateSelfInfo(binew);
    			
    			goMainActivity();
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	
	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);
		View imgLoading = vLoading.findViewById(R.id.imgLoading);
		// A rotate animation of 800 ms that repeats without end; endLoading cancels it and hides
		// the overlay.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		anim.setDuration(800);
		anim.setRepeatCount(Animation.INFINITE);
		imgLoading.startAnimation(anim);
	}
	
	private void endLoading() {
		vLoading.setVisibility(View.GONE);
		View imgLoading = vLoading.findViewById(R.id.imgLoading);
		// getAnimation returns null if startLoading never ran, so the cancel is guarded.
		if(imgLoading.getAnimation() != null) {
			imgLoading.getAnimation().cancel();
		}
	}

}
