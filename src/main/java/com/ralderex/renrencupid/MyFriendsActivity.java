/*
 * Lists the friends of one user, given by the "fid" Intent extra or the current user by default,
 * loaded through FriendBiz.getMyFriends. The mfl array is shown with a sorted
 * ContactFriendsAdapter with mail shown when that user is the current one, and with a sorted
 * FriendsAdapter otherwise, while the footer shows the count. Tapping a row opens that friend's
 * info screen, and a result for request 23 posts a share through the service held in mController.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.ContactFriendsAdapter;
import com.ralderex.renrencupid.adapter.FriendsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.Sidebar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendsActivity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private int friendId;

	private View vLoading;
	private ImageView menuMain;
	private ListView lv;
	private TextView tvTotal;
	private Sidebar sidebar;
	/**
	 * Passed to UMUtils.postShare when a share result arrives; one service is obtained per
	 * activity instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		TextView aTitle = (TextView) findViewById(R.id.action_title);
		aTitle.setText(R.string.friend_direct);
		View aLeft = findViewById(R.id.action_left);
		aLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { closeWindow(); }
		});
		View aRight = findViewById(R.id.action_right);
		aRight.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		try {
			Intent intent = getIntent();
			// With no "fid" extra the current user's uid is used, which makes displayMyFriends
			// pick the contact adapter.
			friendId = intent.getIntExtra("fid", AppContext.getCurrentUser().getUid());
			vLoading = findViewById(R.id.layLoading);
			menuMain = (ImageView) findViewById(R.id.menuMain);
			menuMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) { goMainWindow(); }
			});
			
			// 设置查看好友详细信息点击动作
			lv = (ListView) findViewById(R.id.lvFriends);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> ls, View arg1, int position, long id) {
					// The footer row's id is -1 through the wrapping adapter, so taps on the total
					// line are ignored.
					if (id >= 0) {
						try {
							ListView lv = (ListView) ls;
							Adapter adapter = lv.getAdapter();
							JSONObject data = (JSONObject) (adapter.getItem(position));
							// A missing id, st, gd or nn key throws, and the tap is dropped after
							// the trace is printed.
							IntentUtils.goFriendInfoActivity(MyFriendsActivity.this, data.getInt("id"), data.getInt("st"), data.getInt("gd"), data.getString("nn"));
						} catch (Exception ex) { ex.printStackTrace(); }
					}
				}
			});
			
			// 底部小计显示
            LayoutInflater inflater = LayoutInflater.from(MyFriendsActivity.this);
            View vFooter = inflater.inflate(R.layout.item_friend_footer, lv, false);
            tvTotal = (TextView) vFooter.findViewById(R.id.tvTotal);
            lv.addFooterView(vFooter);
            // The footer is attached before any adapter is set, and the list stays empty until
            // data arrives.
            lv.setAdapter(null);
	        
	        // 侧栏
	        sidebar = (Sidebar) findViewById(R.id.sidebar);
	        sidebar.setListView(lv);
	        bindListView();
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void closeWindow() {
		finish();
	}

	private void goMainWindow() {
		Intent intent = new Intent(MyFriendsActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent); overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void bindListView () {
		try {
			FriendBiz friendBiz = new FriendBiz(this);
			// An object returned at once is shown immediately; a callback result rebinds the list
			// again, replacing the adapter each time.
			JSONObject jObj = friendBiz.getMyFriends(friendId, new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject jObj) {
					try {
						// The callback path needs rc to be 0 and mfl to be present; otherwise the
						// list is left as it was.
						if ((jObj != null) && (jObj.getInt("rc") == 0)) {
				            if (!jObj.isNull("mfl")) {
				        		JSONArray arr = jObj.getJSONArray("mfl");
				        		displayMyFriends(arr);
				            }
						}
					} catch (Exception e) { e.printStackTrace(); }
				}

				@Override
				public void onFail(int errCode) {
					String result = MyFriendsActivity.this.getString(errCode);
					Toast.makeText(MyFriendsActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			}, vLoading);
			
			// This path does not check rc; a missing mfl throws and is caught below.
			if (jObj != null) displayMyFriends(jObj.getJSONArray("mfl"));
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	private void displayMyFriends(JSONArray arr) {
		try {
			int count = 0;
			// Only the current user's own list uses ContactFriendsAdapter with mail shown.
			if (friendId == AppContext.getCurrentUser().getUid()) {
				ContactFriendsAdapter adapter = new ContactFriendsAdapter(this, arr);
				adapter.showMail();
				adapter.sortFriends();
				
				lv.setAdapter(adapter); 
				
				count = adapter.getCount();
			} else {
				FriendsAdapter adapter = new FriendsAdapter(this, arr);
				adapter.sortFriends();
				
				lv.setAdapter(adapter);
				count = adapter.getCount();
			}

			String total = String.format(getResources().getString(R.string.total_friends_format), count);
			tvTotal.setText(total);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode)
		{
			try {
				switch (requestCode)
				{
					case 23: {
						// 分享到所选平台
						int media = data.getIntExtra("media", -1);
						// Both -1, meaning no extra, and 0 skip the share; any other value reads a
						// SHARE_MEDIA from share_media and posts to it.
						if (-1 != media && 0 != media) {
							SHARE_MEDIA share_media = (SHARE_MEDIA) data.getSerializableExtra("share_media");
							UMUtils.postShare(share_media, this, mController);
						}
						}
						break;
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
