/*
 * Shows the current user's indirect friends (their friends' friends) in a list with a footer that
 * shows the total count. Data comes from FriendBiz.getCircleFriends, which can return a result
 * right away and also deliver one through its callback. Either path stores the "mffl" array and
 * rebinds the list. A filter screen opened for request 25 returns marriage and gender values,
 * which narrow the existing adapter in place. The action bar and the main-menu icon handle leaving
 * the screen.
 */
package com.ralderex.renrencupid;

import android.annotation.SuppressLint;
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

import com.ralderex.renrencupid.adapter.ContactIndirectFriendsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendsCircleActivity extends Activity {

	private ImageView menuMain;

	/**
	 * The last "mffl" array received. It stays null until a response has that key.
	 */
	private JSONArray indirectFriendsArr;
	private ListView lv;
	private TextView tvTotal;
	private ContactIndirectFriendsAdapter contactAdapter;

	private View vLoading;


	/**
	 * Social-share service that UMUtils.postShare uses when a share result comes back under
	 * request 23.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends_circle);

		initializeActionBar();

		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter exists only after the first bind. Redrawing on return lets rows show changes
		// made to item objects, such as the "vd" value set before opening a friend's page.
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	private void initializeActionBar() {
		((TextView) findViewById(R.id.action_title))
				.setText(R.string.friend_indirect);
		TextView actionLeft = (TextView) findViewById(R.id.action_backward);
		actionLeft.setText(R.string.cancel);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		TextView actionRight = (TextView) findViewById(R.id.action_forward);
		actionRight.setText(R.string.filter);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuFilter();
			}
		});
	}

	@SuppressLint("NewApi")
	private void initialize() {
		try {
			this.vLoading = findViewById(R.id.layLoading);

			// Any failure during setup is caught as a whole, so a later step such as loading the
			// list is skipped silently.
			this.menuMain = ((ImageView) findViewById(R.id.menuMain));
			this.menuMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goMainWindow();
				}
			});

			this.lv = ((ListView) findViewById(R.id.lvFriends));
			this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the footer row has a negative id
                    if(id>=0){
                        try{
							JSONObject jo = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);

                            int married = jo.getInt("st");
							// This writes into the same JSONObject the adapter returned, so the
							// change stays in the list data after the friend page closes.
							jo.put("vd", 1);
                            IntentUtils.goFriendInfoActivity(
									MyFriendsCircleActivity.this,
									jo.getInt("id"),
									married,
									jo.getInt("gd"),
									jo.getString("nn"));

                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

				}
			});

			LayoutInflater lif = LayoutInflater.from(this);
			// The footer is inflated with the list as parent but not attached, so its layout
			// params apply. The list then adds it as a non-data row.
			View vFooter = lif.inflate(R.layout.item_friend_footer,
					this.lv, false);
			this.tvTotal = ((TextView) vFooter.findViewById(R.id.tvTotal));
			// The footer is added before refreshFriendsList, so it is in place before any
			// setAdapter call.
			this.lv.addFooterView(vFooter);

			refreshFriendsList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}

	private void goMainWindow(){
		Intent iGo = new Intent(MyFriendsCircleActivity.this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainTabActivity and removes the
		// activities above it, instead of stacking a new copy.
		iGo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		iGo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iGo);
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void showMenuFilter() {
		Intent iFriendFilter = new Intent(MyFriendsCircleActivity.this, WidgetFriendFilter.class);
		startActivityForResult(iFriendFilter, 25);
	}

	private void refreshFriendsList() {
        try{
			FriendBiz biz = new FriendBiz(this);
			// The return value and onSuccess go through the same store-then-bind steps. A null
			// from either one leaves the list as it is.
			JSONObject result = biz.getCircleFriends(AppContext.getCurrentUser().getUid(),
					new RrhnCallback() {
						@Override
						public void onSuccess(JSONObject result) {
                            if (result != null) {
								try {
									// A missing or null "mffl" keeps the earlier array but still
									// rebinds, so a stale or null array can be passed to the
									// adapter.
									if (!result.isNull("mffl")) {
										MyFriendsCircleActivity.this.indirectFriendsArr = result.getJSONArray("mffl");
									}
									bindListView();

								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onFail(int code) {
							String err_desc = MyFriendsCircleActivity.this
									.getString(R.string.code_unknown);
							Toast.makeText(MyFriendsCircleActivity.this,
									err_desc, Toast.LENGTH_SHORT)
									.show();
						}
					}, vLoading);
            if (result != null) {
				if (!result.isNull("mffl")) {
					this.indirectFriendsArr = result.getJSONArray("mffl");
				}
                bindListView();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListView() {
		try {
			displayFriendsInfoIndirect(this.indirectFriendsArr);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayFriendsInfoIndirect(JSONArray arr) {
		// Each bind builds a new adapter and sorts it before attaching, which replaces the one set
		// up by any earlier bind.
		this.contactAdapter = new ContactIndirectFriendsAdapter(this, arr);
		this.contactAdapter.sortFriends();
		this.lv.setAdapter(this.contactAdapter);

		// The footer count is taken from getCount after sorting. The footer row is not counted.
		String strTotal = String.format(
				getResources().getString(R.string.total_friends_format),
				this.contactAdapter.getCount());
		this.tvTotal.setText(strTotal);
	}

	private void filterFriendInfoIndirect(int intStatusFilter, int intGenFilter) {
		if (this.contactAdapter != null) {
			// The adapter takes gender first and marital status second, the reverse of this
			// method's parameters.
			this.contactAdapter.setFilter(intGenFilter, intStatusFilter);
			this.contactAdapter.notifyDataSetChanged();

			String strTotal = String.format(
					this.getResources().getString(R.string.total_friends_format),
					this.contactAdapter.getCount());
			this.tvTotal.setText(strTotal);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results do nothing. Any exception, such as a null data intent, is caught and
		// printed.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
					case 23:
						int intShare = data.getIntExtra("media", -1);
						// Only media values other than -1 (the extra is missing) and 0 start a
						// post.
						if (-1 != intShare && intShare != 0) {
							SHARE_MEDIA mediaShare = (SHARE_MEDIA) data
									.getSerializableExtra("share_media");
							UMUtils.postShare(mediaShare, MyFriendsCircleActivity.this, mController);
						}
						break;

					case 25:
						// A missing extra becomes 0 for that filter.
						int intStatusFilter = data. getIntExtra("marriage", 0);
						int intGenFilter = data.getIntExtra("gender", 0);
						filterFriendInfoIndirect(intStatusFilter,intGenFilter);
						break;
				}
			} catch (Exception e){
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
