/*
 * Lists the people shared with the friend whose id arrives as "fid". bindListView requests them
 * through FriendBiz.getCommonFriends and shows a spinner while waiting. onVNetCallback
 * decompresses the reply and passes its "fl" array to ContactFriendsAdapter. Tapping a row opens
 * that person's profile through IntentUtils, passing id, "st", gender and name.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.ContactFriendsAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.IntentUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsActivity extends ActionBarActivity {

	private int friendId;
	private int gender;

	private ListView lv;
	private View vLoading;

	private ImageView menuMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		
		initializeActionBar();
				
		initialize();
	}
	
	private void initializeActionBar() {
		((TextView)findViewById(R.id.action_title)).setText(R.string.common_friends);
		
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		findViewById(R.id.action_right).setVisibility(View.INVISIBLE);
	}
	
	private void initialize() {
		Intent intent = getIntent();
		// friendId defaults to 0 and gender to 2 when the extras are missing.
		friendId = intent.getIntExtra("fid", 0);
		gender = intent.getIntExtra("gender", 2);

		vLoading = findViewById(R.id.layLoading);

		menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainWindow();
			}
		});

		lv = (ListView) findViewById(R.id.lvFriends);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose id is negative are ignored.
				if (id >= 0) {
					try {
						Adapter adapter = parent.getAdapter();
						// Each adapter item is a JSONObject from the "fl" array; a missing "st",
						// "id", "gd" or "nn" throws and no page opens.
						JSONObject item = (JSONObject) adapter.getItem(position);

						// "st" is what is passed on as the relation argument.
						int relation = item.getInt("st");
						IntentUtils.goFriendInfoActivity(FriendsActivity.this, item.getInt("id"), 
								relation, item.getInt("gd"), item.getString("nn"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		bindListView();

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

	/**
	 * 加载共同好友列表
	 */
	private void bindListView() {
		try {
			FriendBiz biz = new FriendBiz(this, onVNetCallback);
			biz.getCommonFriends(friendId);
			
			// The spinner starts after the request is issued; the finally block in OnUpdateView
			// stops it.
			startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener() {
		
		// json carries the parsed reply from OnGetResponse to OnUpdateView; it stays null when
		// parsing fails, and the list is then left empty.
		private JSONObject json;

		@Override
		public void OnGetResponse(HttpEntity de) {
			try {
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
				// The list is built from "fl" without checking "rc". endLoading is always reached,
				// whether or not "fl" is present.
				if (null != json) {
					displayFriendsInfo(json.getJSONArray("fl"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				endLoading();
			}
		}
	};

	private void displayFriendsInfo(JSONArray json) {
		// A new adapter replaces any earlier one, so the list always shows the latest reply.
		ContactFriendsAdapter adapter = new ContactFriendsAdapter(this, json);
		lv.setAdapter(adapter);
	}

	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);

		View img = vLoading.findViewById(R.id.imgLoading);
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// Each turn lasts 800 ms and repeats until endLoading cancels it.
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
