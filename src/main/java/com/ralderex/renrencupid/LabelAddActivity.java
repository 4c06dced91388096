/*
 * Hosts a LabelFragment for picking labels and sends the chosen set to the server when the action
 * bar's forward button is tapped. On another user's profile the labels are added; on the user's
 * own profile they are removed. The activity returns RESULT_OK only after the server answers rc 0;
 * closing in any other way returns RESULT_CANCELED. Through ILabelContainer it gives the fragment
 * the gender from the intent and the shared loading view.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ILabelContainer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelAddActivity extends ActionBarActivity implements ILabelContainer {
	
	private int friendId;
	private int gender;
	/**
	 * Starts as RESULT_CANCELED and becomes RESULT_OK only inside a success callback, so the back
	 * button reports a cancel unless a save has already succeeded.
	 */
	private int result;
	private View vLoading;
	private LabelFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_add);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		int customViewId = R.layout.tmpl_actionbar_dialog_finish;
		actionBar.setCustomView(customViewId);
		
		View foucsView = actionBar.getCustomView();
		TextView titleView = (TextView)foucsView.findViewById(R.id.action_title);
		titleView.setText(R.string.label);
		
		View myView = foucsView.findViewById(R.id.action_backward);
		myView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				closeWindow();
			}});
		
		 View alertView = foucsView.findViewById(R.id.action_forward);
		 alertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLabels();
			}});
	}
	
	private void initialize() {
		result = Activity.RESULT_CANCELED;
		Intent intent = getIntent();
		friendId = intent.getIntExtra("fid", 0);
		// Gender defaults to 1 when the caller gives none, and the fragment reads it through
		// getGender().
		gender = intent.getIntExtra("gender", 1);
		String strArr = intent.getStringExtra("arr");
		vLoading = findViewById(R.id.layLoading);
		Bundle arg = new Bundle();
		// The "arr" string, when present, is passed unchanged to LabelFragment as its "arr"
		// argument.
		if (strArr != null) arg.putString("arr", strArr);
		fragment = (LabelFragment)Fragment.instantiate(this, LabelFragment.class.getName(), arg);
		switchFragment(fragment, 0);
	}
	
	private void closeWindow() {
		setResult(result);
		finish();
	}
	
	@Override
	public int getGender() { return gender; }
	
	@Override
	public View getLoadingView() { return vLoading; }
	
	private void addLabels() {
		try {
			FriendBiz biz = new FriendBiz(this);
			// The same forward button adds labels for others and removes them on one's own
			// profile. Both calls use friendId and the fragment's current tab array.
			if (friendId != AppContext.getCurrentUser().getUid()) {
				JSONArray tabArr = fragment.getTabs();
				// An empty or null selection closes the window without a request, so the result
				// stays as it was.
				if (tabArr == null || tabArr.length() == 0) {
					closeWindow();
					return;
				}
				biz.doAddLabels(friendId, tabArr, new RrhnCallback(){

					@Override
					public void onSuccess(JSONObject json) {
						try {
							int rc = json.getInt("rc");
							// A non-zero rc leaves the window open and shows no message; only
							// onFail shows an error toast.
							if (rc == 0) {
								LabelAddActivity.this.result = Activity.RESULT_OK;
								closeWindow();
							}
						} catch (Exception e){ e.printStackTrace();}
					}

					@Override
					public void onFail(int result) {
		    			// onFail's argument is a string resource id, which getString resolves for
		    			// the toast.
		    			String errMsg = LabelAddActivity.this.getString(result);
		    			Toast.makeText(LabelAddActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}}, vLoading);
			} else {
				JSONArray tabArr = fragment.getTabs();
				if (tabArr == null || tabArr.length() == 0) {
					closeWindow();
					return;
				}
				biz.doRemoveLabels(friendId, tabArr, new RrhnCallback(){

					@Override
					public void onSuccess(JSONObject json) {
						try {
							int rc = json.getInt("rc");
							if (rc == 0) {
								LabelAddActivity.this.result = Activity.RESULT_OK;
								closeWindow();
							}
						} catch (Exception e){ e.printStackTrace();}
					}

					@Override
					public void onFail(int result) {
		    			String errMsg = LabelAddActivity.this.getString(result);
		    			Toast.makeText(LabelAddActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}}, vLoading);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param flag 0 first 
	 * 1 forward 
	 * -1 backward
	 */
	private void switchFragment(Fragment fragment, int flag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (1 == flag) { // 向右，进入
        	ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        else if (-1 == flag) { // 向左，退出
        	ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // Called here only with flag 0, so the first fragment is placed without animation, and
        // replace drops any fragment already in fragmentLay.
        ft.replace(R.id.fragmentLay, fragment);
        ft.commit();
	}
}
