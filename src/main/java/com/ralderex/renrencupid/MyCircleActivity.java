/*
 * Shows the signed-in user's friend circle as a set of counters: direct friends, indirect friends,
 * loves, fans and honors, each row opening its own list screen. Every onResume reloads the counts.
 * It reads the stored "range" setting, asks FriendBiz for the circle and the honor list, and
 * writes the results into the TextViews found in initialize. When started with request 35 (and not
 * being recreated), it opens a share picker for a recommended friend. The friend's id, name and
 * photo are kept in fields until onActivityResult receives the chosen medium and posts the share.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCircleActivity extends Activity {
	
    /**
     * Settings key read in onResume to fill range, which is then passed to the honor list query.
     */
    private static final String GENDER_KEY = "gender_honor";
    
	// Share
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    private View vLoading;
    private TextView tvFriends;
    private TextView tvFriendsIndirect;
    private TextView tvLoves;
    private TextView tvFans;
    private TextView tvHonors;
    
    private JSONArray friendsArr;
    private JSONArray friendsIndirectArr;
    private JSONArray lovesArr;
    private JSONArray fansArr;
    
    /**
     * Second argument of getHonorList; a stored value of 0 is replaced by this default of 3.
     */
    private int range=3;
    
    // 推荐好友
    private int friendId;
    private String name;
    private String photo;

    /**
     * True when the activity is recreated from saved state, so the one-shot share request in the
     * launch intent is not repeated.
     */
    private boolean restored;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("dev","Here is circle of friend.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);

		initializeActionBar();
		// Must be set before initialize, which reads it to decide whether to honor the launch
		// request.
		restored = savedInstanceState != null;
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after the list screens close, so the
		// counts are refreshed from the server each time.
		try {
	        range = AppConfig.getAppSettingInt(this, GENDER_KEY);
	        if (range == 0)
	        	range = 3;
	        bindMyCircle();
	        bindHonorsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// / 初始化层
	private void initializeActionBar() {
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(R.string.discover_friends);

		View viewLeft = findViewById(R.id.action_left);
		viewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWindow();
			}
		});

		View viewRight = findViewById(R.id.action_right);
		viewRight.setVisibility(View.GONE); // 隐藏
	}

	// / 初始化数据区
	private void initialize() {
		try {
			vLoading = findViewById(R.id.layLoading);
			View vRecommand = findViewById(R.id.layRecommend);
			vRecommand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhonebookActivity();
				}
			});
			View vFriends = findViewById(R.id.layFriends);
			vFriends.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goFriendsActivity();
				}
			});
			View vFriendsIndirect = findViewById(R.id.layFriendsIndirect);
			vFriendsIndirect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goFriendsIndirectActivity();
				}
			});
			View vLoves = findViewById(R.id.layLoves);
			vLoves.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goLovesActivity();
				}
			});
			View vFans = findViewById(R.id.layFans);
			vFans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goFansActivity();
				}
			});
			View vHonors = findViewById(R.id.layHonors);
			vHonors.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHonorsActivity();
				}
			});
			tvFriends = (TextView)findViewById(R.id.tvFriends);
			tvFriendsIndirect = (TextView)findViewById(R.id.tvFriendsIndirect);
			tvLoves = (TextView)findViewById(R.id.tvLoves);
			tvFans = (TextView)findViewById(R.id.tvFans);
			tvHonors = (TextView)findViewById(R.id.tvHonors);
			
			// A recreated activity takes request 0 and skips the switch; otherwise request 35 from
			// the launch intent triggers the share flow.
			int request = restored ? 0 : getIntent().getIntExtra("request", 0);
			switch (request) {
			case 35:
				// Posted to the decor view so the share screen is started on the UI thread 500 ms
				// after the layout has been set up, rather than inside onCreate.
				getWindow().getDecorView().postDelayed(new Runnable() {
					public void run() {
						shareRecommendedFriend(getIntent());
					}
				}, 500);
				break;
			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}
	
	private void goPhonebookActivity() {
		Intent intent = new Intent(this, PhonebookActivity.class);
		startActivity(intent);
	}
	
	private void goFriendsActivity() {
		Intent intent = new Intent(this, MyFriendsActivity.class);
		startActivity(intent);
	}
	
	private void goFriendsIndirectActivity() {
		Intent intent = new Intent(this, MyFriendsCircleActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Hands the last loaded "fd" array to MyFansActivity as a JSON string with index 0; the string
	 * is null if the circle has not loaded yet. Request code 36 has no case in onActivityResult,
	 * so the returned counts are not read; the next onResume reloads them.
	 */
	private void goLovesActivity() {
		String jsonStr = null;
		if (lovesArr != null) {
			jsonStr = lovesArr.toString();
		}
		Intent intent = new Intent(this, MyFansActivity.class);
		intent.putExtra("index", 0);
		intent.putExtra("myLove", jsonStr);
		this.startActivityForResult(intent, 36);
	}
	
	/**
	 * Same as goLovesActivity but with index 1 and the "fr" array under the "loveMe" extra.
	 */
	private void goFansActivity() {
		String jsonStr = null;
		if (fansArr != null) {
			jsonStr = fansArr.toString();
		}
		Intent intent = new Intent(this, MyFansActivity.class);
		intent.putExtra("index", 1);
		intent.putExtra("loveMe", jsonStr);
		this.startActivityForResult(intent, 36);
	}
	
	
	private void goHonorsActivity() {
		Intent intent = new Intent(this, HonorsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * getFriendCircle takes a callback and the loading view; a non-null object returned at once is
	 * shown immediately, and a later onSuccess result is also passed to updateMyCircle, so either
	 * path (or both) can fill the counters.
	 */
	private void bindMyCircle() {
		FriendBiz biz = new FriendBiz(this);
		JSONObject json = biz.getFriendCircle(AppContext.getCurrentUser()
				.getUid(), new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					updateMyCircle(json);
				}
			}
			@Override
			public void onFail(int resId) {
				// The failure callback supplies a string resource id, which is resolved and shown
				// as a short toast.
				String msg = getResources().getString(resId);
				Toast.makeText(MyCircleActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}, vLoading);
		if (json != null) {
			updateMyCircle(json);
		}
	}
	
	private void bindHonorsList() {
		try {
			FriendBiz biz = new FriendBiz(this);
			biz.getHonorList(0, range, new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// The count is shown only when "rc" is 0; any other code or a missing key
						// leaves the previous text in place.
						if (json != null && json.getInt("rc") == 0) {
							int num = json.getInt("count");
							tvHonors.setText(getString(R.string.friend_num_format, num));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onFail(int resId) {
					// The supplied resId is not used here; a generic code_unknown message is shown
					// instead.
					String msg = getString(R.string.code_unknown);
					Toast.makeText(MyCircleActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			}, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each key is handled on its own: a missing or null key keeps the previous array and label.
	 * For example, an "mfl" array of 5 entries sets tvFriends to friend_num_format with 5. An
	 * exception stops the remaining keys.
	 */
	private void updateMyCircle(JSONObject json) {
		try {
			if (!json.isNull("mfl")) {
				friendsArr = json.getJSONArray("mfl");
				tvFriends.setText(getString(R.string.friend_num_format, friendsArr.length()));
			}
			if (!json.isNull("mffl")) {
				friendsIndirectArr = json.getJSONArray("mffl");
				tvFriendsIndirect.setText(getString(R.string.friend_num_format, friendsIndirectArr.length()));
			}
			if (!json.isNull("fd")) {
				lovesArr = json.getJSONArray("fd");
				tvLoves.setText(getString(R.string.friend_num_format, lovesArr.length()));
			}
			if (!json.isNull("fr")) {
				fansArr = json.getJSONArray("fr");
				tvFans.setText(getString(R.string.friend_num_format, fansArr.length()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores "fid" (0 if absent), name and photo in fields because the share is posted later, in
	 * onActivityResult case 23, after ShareBarRecommendActivity returns.
	 */
	private void shareRecommendedFriend(Intent data) {
		friendId = data.getIntExtra("fid", 0);
		name = data.getStringExtra("name");
		photo = data.getStringExtra("photo");
		UMUtils.initializeSocialConfig(this, mController);
		Intent intent = new Intent(this, ShareBarRecommendActivity.class);
		intent.putExtra("name", name);
		startActivityForResult(intent, 23);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled results skip all handling.
		if (resultCode == -1) {
			try {
				switch (requestCode) {
				case 23:
					try {
						// A "media" value of -1 means no medium was chosen, so nothing is posted.
						int media = data.getIntExtra("media", -1);
						if (-1 != media) {
							SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
							UMUtils.postShare(shareMedia, this, mController, friendId, name, photo);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// A request 35 result restarts the same share flow with the returned intent's fid,
				// name and photo.
				case 35:
					shareRecommendedFriend(data);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
