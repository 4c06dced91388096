/*
 * Lists either the people the user loves (index 0, "myLove" extra) or the user's fans (index 1,
 * "loveMe" extra), using a single FansAdapter over a JSONArray. The arrays start from JSON strings
 * passed by the caller. Tapping a row opens the friend's info screen with request 41; an OK result
 * refetches both arrays through FriendBiz.getFavFriends and rebinds the shown list. Closing
 * through the left action button returns both list sizes to the caller as "fans" and "loves".
 */
package com.ralderex.renrencupid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FansAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.IntentUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFansActivity extends Activity {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * Chooses which array is shown and the title: 1 means fans, any other value means loves.
     */
    private int index;
    
    private JSONArray myLoveArr;
    private JSONArray loveMeArr;

	private FansAdapter adapter;

	private View vLoading;
	private ImageView menuMain;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);

		initializeActionBar();
		initialize();
	}

	// / 初始化层
	private void initializeActionBar() {
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		if (index == 0) {
			tvTitle.setText(R.string.my_love);
		} else {
			tvTitle.setText(R.string.fans);
		}

		View viewLeft = findViewById(R.id.action_left);
		viewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWindow();
			}
		});

		View viewRight = findViewById(R.id.action_right);
		viewRight.setVisibility(View.INVISIBLE); // 隐藏
	}

	// / 初始化数据区
	@SuppressLint("NewApi")
	private void initialize() {
		try {
			Intent intent = getIntent();
			// Either extra may be null when the caller had no data; the matching array then stays
			// null and bindListView passes null to the adapter.
			String fansStr = intent.getStringExtra("myLove");
			String loveMeStr = intent.getStringExtra("loveMe");
			if (fansStr != null) {
				myLoveArr = new JSONArray(fansStr);
			}
			if (loveMeStr != null) {
				loveMeArr = new JSONArray(loveMeStr);
			}
			
			
			vLoading = findViewById(R.id.layLoading);
			
			menuMain = (ImageView) findViewById(R.id.menuMain);
			menuMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goMainWindow();
				}
			});
			lv = (ListView) findViewById(R.id.lvFans);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows with a negative id, such as header or footer rows, are ignored.
					if (id < 0)
						return;
					try {
						JSONObject json = (JSONObject)parent.getAdapter().getItem(position);
						// The row's "st", "id", "gd" and "nn" values are forwarded, with request
						// code 41 so a changed friend triggers refreshFriendsList on return.
						int mStatus = json.getInt("st");
						IntentUtils.goFriendInfoActivity(MyFansActivity.this , json.getInt("id"),
								mStatus, json.getInt("gd"), json.getString("nn"), 41);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			bindListView(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current sizes, 0 for a null array; for example, 4 entries in loveMeArr and 2 in
	 * myLoveArr give fans=4 and loves=2.
	 */
	private void closeWindow() {
		Intent data = new Intent();
		int fans = 0;
		int loves = 0;
		if (loveMeArr != null) {
			fans = loveMeArr.length();
		}
		if (myLoveArr != null) {
			loves = myLoveArr.length();
		}
		data.putExtra("fans", fans);
		data.putExtra("loves", loves);
		setResult(RESULT_OK, data);
		finish();
	}

	private void goMainWindow() {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void refreshFriendsList() {
		try {
			// The listener keeps the parsed response in its own json field: OnGetResponse fills it
			// from the gzip-compressed body and OnUpdateView reads it afterwards. If reading or
			// parsing fails, json stays null and only the loading view is hidden.
			FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener() {
				JSONObject json;
				@Override
				public void OnGetResponse(HttpEntity response) {
					try {
						byte[] results = EntityUtils.toByteArray(response);
						String json_str = GZipUtils.decompress(results);
						json = new JSONObject(json_str);
					} catch (Exception ex) {
					}
				}
				@Override
				public void OnUpdateView(boolean bLoadedData, View view) {
					try {
						if (null != json) {
							int rc = json.getInt("rc");
							// Both arrays are replaced on rc 0 even though only one is shown, so
							// closeWindow reports fresh counts.
							if (rc == 0) {
								if (!json.isNull("fd")) {
									myLoveArr = json.getJSONArray("fd");
								}
								if (!json.isNull("fr")) {
									loveMeArr = json.getJSONArray("fr");
								}
								bindListView(index);
							} 
						}
						endLoading();
					} catch (Exception ex) {
					}
				}
			});
			biz.getFavFriends();
			startLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter shadows the field; callers pass the field.
	 */
	private void bindListView(int index) {
		try {
			if (1 == index) {
				displayFansInfo(loveMeArr);
			} else {
				displayMyLovesInfo(myLoveArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayFansInfo(JSONArray json) {
		// The adapter is built once on the first bind; later binds reload its data and notify the
		// ListView instead of replacing the adapter.
		if (adapter == null) {
			adapter = new FansAdapter(this, json);
			lv.setAdapter(adapter);
		} else {
			adapter.loadJSON(json);
			adapter.notifyDataSetChanged();
		}
	}

	private void displayMyLovesInfo(JSONArray json) {
		if (adapter == null) {
			adapter = new FansAdapter(this, json);
			lv.setAdapter(adapter);
		} else {
			adapter.loadJSON(json);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case 41:
					refreshFriendsList();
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
	
	/**
	 * Shows the loading overlay and spins its image with the rotate animation, 800 ms per turn,
	 * repeating until endLoading cancels it.
	 */
	private void startLoading() {
		this.vLoading.setVisibility(View.VISIBLE);
		View progressBar = vLoading.findViewById(R.id.imgLoading);
		Animation process = AnimationUtils.loadAnimation(this, R.anim.rotate);
		process.setDuration(800);
		process.setRepeatCount(Animation.INFINITE);
		progressBar.startAnimation(process);
	}
	
	private void endLoading() {
		this.vLoading.setVisibility(View.GONE);
		View progressBar = vLoading.findViewById(R.id.imgLoading);
		if (progressBar.getAnimation() != null)
			progressBar.getAnimation().cancel();
	}

}
