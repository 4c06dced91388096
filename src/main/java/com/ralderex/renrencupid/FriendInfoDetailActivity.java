/*
 * Shows a friend's detailed profile. It reads "fid" and "gender" from the intent and closes at
 * once when "fid" is 0; otherwise it requests details through FriendBiz and shows a spinning
 * loader. onVNetCallback parses the gzip-compressed reply in OnGetResponse and keeps it in a
 * field. OnUpdateView then renders it through FriendInfoAdapter only when "rc" is 0, and hides the
 * loader.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FriendInfoDetailActivity extends ActionBarActivity {

	/**
	 * friendId defaults to 0 and gender to 2 when the intent extras are missing.
	 */
	private int friendId;
	private int gender;

	private View vLoading;
	private View menuMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info_detail);
		
		initializeActionBar();
		
		initialize();
	}

	private void initializeActionBar() {
		((TextView)findViewById(R.id.action_title)).setText(R.string.detail);
		
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		((ImageView) findViewById(R.id.action_right)).setVisibility(View.INVISIBLE);
	}
	
	private void initialize() {
		Intent intent = getIntent();
		friendId = intent.getIntExtra("fid", 0);
		gender = intent.getIntExtra("gender", 2);
		
		// With no friend id the activity finishes straight away, and vLoading and the pull-down
		// listener are never set up.
		if (friendId == 0) {
			closeWindow();
		} else {
			vLoading = findViewById(R.id.layLoading);
			
			menuMain = findViewById(R.id.panPullDown);
			menuMain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 关上并回主视窗
					goMainWindow();
				}
			});
			
			// to set the sexy background
			if (1 == gender) {
				findViewById(R.id.panHeader).setBackgroundResource(R.color.color_male);
			}

			bindFriendInfo();
		}
	}
	
	private void closeWindow() {
		finish();
	}
	
	private void goMainWindow() {
		Intent mainIntent = new Intent(this, MainTabActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivity(mainIntent);
		
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void bindFriendInfo() {
		// The request is made before startLoading; the callback's OnUpdateView is what hides the
		// loader again.
		FriendBiz biz = new FriendBiz(this, onVNetCallback);
		biz.getFriendInfoDetail(friendId);
		
		startLoading();
	}

	private void displayFriendInfo(JSONObject json) {
		try {
			TextView tvID = (TextView)findViewById(R.id.tvID);
			// The ID shown is the one from the intent, not a value read from the reply.
			tvID.setText(String.valueOf(friendId));
			
			// display details
			FriendInfoAdapter.displayFriendInfoDetail(getWindow().getDecorView(), json, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener() {

		// json is written by OnGetResponse and read by OnUpdateView; it stays null if reading,
		// decompressing or parsing failed.
		private JSONObject json;

		@Override
		public void OnGetResponse(HttpEntity de) {
			try {
				// 把byte[]读进来
				byte[] bResPose = EntityUtils.toByteArray(de);

				// 解压缩
				String result = GZipUtils.decompress(bResPose);

				json = new JSONObject(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void OnUpdateView(boolean bResultOK, View v) {
			try {
				if (null != json) {
					// endLoading below runs whatever "rc" is, so the spinner also stops on a
					// non-zero result.
					int rc = json.getInt("rc");
					if (rc == 0) {
						displayFriendInfo(json);
					}
				}

				endLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);

		View img = vLoading.findViewById(R.id.imgLoading);
		// Each turn lasts 800 ms and repeats until endLoading cancels it.
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animRotate.setDuration(800);
		animRotate.setRepeatCount(Animation.INFINITE);
		img.startAnimation(animRotate);
	}

	private void endLoading() {
		vLoading.setVisibility(View.GONE);

		View img = vLoading.findViewById(R.id.imgLoading);
		// The animation is cancelled only when one is attached to the image.
		if (null != img.getAnimation()) {
			img.getAnimation().cancel();
		}
	}

}
