/*
 * Shows one friend's profile page. It reads "fid" and "gender" from the launching intent, asks
 * FriendBiz for basic info, and fills the header, title, favorite icon and up to two common-friend
 * names. displayFriendInfo copies the reply into fields (bi, name, photo, mid, relation, favState,
 * gender), and the click handlers read those fields, so share, chat and big-image do nothing until
 * it has run. The favorite toggle goes through FriendBiz.addFav and onFavCallback and is guarded
 * by favLoading. Sharing opens ShareBarActivity and the choice comes back in onActivityResult
 * under request code 23.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ShowBigImage;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.TextUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInfoActivity_bak extends Activity {

	/**
	 * name, mid and photo are filled by displayFriendInfo from the server reply; until then they
	 * are null and the share, chat and big-image handlers skip their work.
	 */
	private String name;
	private String mid;

	/**
	 * bi keeps the whole basic-info object so a friend card can be built from it later in
	 * onActivityResult.
	 */
	private JSONObject bi;
	private String photo;

	/**
	 * friendId comes from the "fid" extra, with 0 if the extra is missing. gender starts from the
	 * "gender" extra (default 2) and is overwritten by "gd" once basic info arrives.
	 */
	private int friendId;
	private int gender;
	/**
	 * relation is set from "re", or 3 when "re" is absent; common friends are shown only when
	 * relation is not 1.
	 */
	private int relation;

	private View vLoading;
	private View panCommonFriends;

	private TextView tvTitle;
	private TextView tvFriendNum;
	private TextView tvFav;

	private View thisView;

	private View ivPhoto;
	private ImageView menuMain;

	/**
	 * favState holds "sf". Values 1 and 2 swap through 3 - favState, and 0 (before info loads)
	 * keeps the favorite button inactive.
	 */
	private int favState = 0;
	/**
	 * favLoading is 1 while an addFav request is outstanding, so repeated taps send no second
	 * request.
	 */
	private int favLoading;

	// Umeng share service
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friend_info);
		// The title is first set from the intent's "name" extra, so something shows before the
		// server reply replaces it in displayFriendInfo.
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		Intent intent = this.getIntent();
		String name = intent.getStringExtra("name");

		tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(name);

		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setVisibility(View.VISIBLE);
		actionLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});
	}

	private void initialize() {
		Intent intent = this.getIntent();
		friendId = intent.getIntExtra("fid", 0);
		gender = intent.getIntExtra("gender", 2);

		// 视图根节点
		thisView = getWindow().getDecorView();
		vLoading = findViewById(R.id.layLoading);

		menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainWindow();
			}
		});

		// init the SocialService
		UMUtils.initializeSocialConfig(this, mController);

		ivPhoto = (ImageView) thisView.findViewById(R.id.ivPhoto);
		ivPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showBigImage();
			}
		});

		View tvShare = thisView.findViewById(R.id.tvShare);
		tvShare.setOnClickListener(onShareClick);

		View tvMail = thisView.findViewById(R.id.tvMail);
		tvMail.setOnClickListener(onMsgClick);

		tvFav = (TextView) thisView.findViewById(R.id.tvLove);
		tvFav.setOnClickListener(onFavClick);

		TextView tvProfile = (TextView) thisView.findViewById(R.id.tvProfile);
		tvProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goFriendInfoDetailActivity();
			}
		});

		tvFriendNum = (TextView) thisView.findViewById(R.id.tvFriendNum);
		panCommonFriends = thisView.findViewById(R.id.panCommonFriends);

		View tvMore = thisView.findViewById(R.id.tvMore);
		tvMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goFriendInfoDetailActivity();
			}
		});

		// The main-menu icon follows the signed-in user's gender, not the friend's.
		if (1 == AppContext.getCurrentUser().getGender()) {
			menuMain.setImageResource(R.drawable.main_male);
		}

		// Only gender 1 changes the colours; any other value keeps the layout's default
		// background. It is called again after basic info arrives.
		setSexyBackground();

		// The fields above must all be looked up first, because bindFriendInfo may display a
		// returned object right away.
		bindFriendInfo();
	}

	private void closeWindow() {
		finish();
	}

	private void setSexyBackground() {
		if (1 == gender) {
			findViewById(R.id.panHeader).setBackgroundResource(
					R.color.color_male);
			thisView.findViewById(R.id.panBasic).setBackgroundResource(
					R.color.color_male);
		}
	}

	private void goMainWindow() {
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainTabActivity forward and closes the
		// activities above it, instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);

		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void showBigImage() {

		// The large image is offered only when the basic info supplied a non-empty photo.
		if (null != photo && !"".equals(photo)) {
			Bitmap bm;
			String fname = ImageNameFormater.format(3, photo);
			String url = PlatformConfig.getHeadPicUrl("origin", photo);

			Intent intent = new Intent(FriendInfoActivity_bak.this,
					ShowBigImage.class);

			// If the format-3 file is already stored locally, only its name is passed. Otherwise
			// "fname" carries the format-3 name, "name" the format-2 name, and "remotepath" the
			// origin URL for ShowBigImage to load.
			bm = LocalFileUtils.getBitmap(this, fname);
			if (null != bm) {
				intent.putExtra("name", fname);
			} else {
				intent.putExtra("fname", fname);

				fname = ImageNameFormater.format(2, photo);
				intent.putExtra("name", fname);
				intent.putExtra("remotepath", url);
			}

			startActivity(intent);
		}
	}

	private void goFriendInfoDetailActivity() {
		Intent intent = new Intent(this, SelfInfoDetailActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("gender", gender);
		startActivity(intent);
	}

	private void goCommonFriendsActivity() {
		Intent intent = new Intent(this, FriendsActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("gender", gender);
		startActivity(intent);
	}

	private void bindFriendInfo() {
		try {
			// 取得Biz
			FriendBiz biz = new FriendBiz(this);

			// 呼叫Biz的方法
			JSONObject json = biz.getFriendInfoBasic(friendId,
					new RrhnCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								// Nothing is shown unless "rc" is 0. displayFriendInfo runs before
								// the relation test, so relation already reflects this reply's
								// "re".
								if (json.getInt("rc") == 0) {
									// 基本资讯
									if (!json.isNull("bi")) {
										JSONObject bi = json
												.getJSONObject("bi");
										displayFriendInfo(bi);
									}

									// 配对资讯不需要显示
									json.isNull("pl");

									if (relation != 1) {
										// 好友资讯
										if (!json.isNull("fl")) {
											JSONArray friends = json
													.getJSONArray("fl");
											displayCommonFriends(friends);
										} else {
											// With no "fl" key only the default text is set;
											// panCommonFriends keeps its layout visibility.
											tvFriendNum
													.setText(R.string.default_common_friends);
										}
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int resId) {
							// onFail receives a string resource id, which is shown as a short
							// toast.
							String msg = getString(resId);
							Toast.makeText(FriendInfoActivity_bak.this, msg,
									Toast.LENGTH_SHORT).show();
						}

					}, null);

			if (null != json) {
				// update Views
				displayFriendInfo(json.getJSONObject("bi"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goChatActivity() {
		if (null != mid && !"".equals(mid)) {
			IntentUtils.goChatActivity(this, mid, 1, gender, name);
		}
	}

	private void showFavState() {
		showFavState(true);
	}

	private void showFavState(boolean firstTime) {
		// firstTime false means the user just toggled, so a toast reports the new state before the
		// icon is redrawn.
		if (!firstTime) {
			String msg;
			if (1 == favState) {
				msg = getResources().getString(R.string.msg_add_love);
			} else {
				msg = getResources().getString(R.string.msg_remove_love);
			}
			Toast.makeText(FriendInfoActivity_bak.this, msg, Toast.LENGTH_SHORT)
					.show();
		}

		// The white icon is used unless favState is 1. Then gender 1 picks fav and gender 2 picks
		// fav_yellow; any other gender stays white.
		int id = R.drawable.fav_white;
		if (1 == favState) {
			if (1 == gender) {
				id = R.drawable.fav;
			} else if (2 == gender) {
				id = R.drawable.fav_yellow;
			}
		}

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		BitmapDrawable bmpLove = new BitmapDrawable(getResources(), bmp);
		tvFav.setCompoundDrawablesWithIntrinsicBounds(bmpLove, null, null, null);
	}

	private void displayFriendInfo(JSONObject item) {
		try {
			bi = item;
			// org.json getString/getInt throw on a missing key, so a missing "nn", "ph", "mid",
			// "sf" or "gd" stops here and leaves the later fields and views unchanged.
			name = item.getString("nn");

			photo = item.getString("ph");

			mid = item.getString("mid");

			if (!item.isNull("re")) {
				relation = item.getInt("re");
			} else {
				// 未返回关系时视为陌生人
				relation = 3;
			}

			favState = item.getInt("sf");
			gender = item.getInt("gd");

			setSexyBackground();
			showFavState();

			tvTitle.setText(name);

			FriendInfoAdapter.displayFriendInfoBasic(
					getWindow().getDecorView(), item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayCommonFriends(JSONArray json) {
		panCommonFriends.setVisibility(View.VISIBLE);
		// An empty array shows the count format with 0 and adds no click listener, so the
		// common-friends list cannot be opened.
		if (json.length() == 0) {
			String msg = String.format(
					getResources().getString(R.string.common_friends_format),
					json.length());
			tvFriendNum.setText(msg);
		} else {
			// 取出头两位
			int end = Math.min(2, json.length());

			int malec = getResources().getColor(R.color.color_male);
			int femalec = getResources().getColor(R.color.color_female);

			SpannableStringBuilder txt = new SpannableStringBuilder();

			int beginIndex = 0;
			// maxLen is the cut length per name: 36 when only one name is shown, 18 each when two
			// are shown.
			int maxLen = 36;
			if (end == 2) {
				maxLen = 18;
			} else if (end > 2) {
				maxLen = 14;
			}

			// Example: names "Anna" and "Li" give "Anna Li ". The spans are [0,4) and [5,7), each
			// coloured male if "gd" is 1, otherwise female.
			for (int i = 0; i < end; i++) {
				try {
					JSONObject item = json.getJSONObject(i);
					int color = 1 == item.getInt("gd") ? malec
							: femalec;
					String name = item.getString("nn");

					name = TextUtils.cutText(name, maxLen);

					txt.append(name);

					txt.setSpan(new ForegroundColorSpan(color), beginIndex,
							beginIndex + name.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					// 加空格符号
					txt.append(" ");
					// The +1 skips the space appended after each name, so the next span starts on
					// the next name.
					beginIndex += name.length() + 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With more than two common friends the total is appended after the two names; for 5
			// friends the format2 text gets 5.
			if (json.length() > 2) {
				String msg = String.format(getResources().getString(
						R.string.common_friends_format2), json.length());
				txt.append(msg);
			}

			tvFriendNum.setText(txt);
			// Only a non-empty list gets a click listener that opens FriendsActivity for this
			// friend.
			tvFriendNum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goCommonFriendsActivity();
				}
			});
		}
	}

	private void updateFavNum() {
		// tvFav's text must be a plain integer. It goes up by one when favState is now 1 and down
		// by one otherwise.
		int num = Integer.parseInt(tvFav.getText().toString());
		if (1 == favState) {
			num++;
		} else {
			num--;
		}
		tvFav.setText(String.valueOf(num));

		Intent intent = new Intent();
		// RESULT_OK is set so the calling activity can tell the favorite count changed.
		setResult(RESULT_OK, intent);

	}

	private void showMenuShare() {
		Intent intent = new Intent(this, ShareBarActivity.class);
		// Request code 23 is the one onActivityResult handles for the share bar's choice.
		startActivityForResult(intent, 23);

		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancelled share bar, are ignored.
		if (Activity.RESULT_OK == resultCode) {

			try {
				switch (requestCode) {
				case 23:
					// -1 means the result carried no "media" extra, and nothing happens.
					int media = data.getIntExtra("media", -1);
					if (-1 != media) {
						// Media 0 sends an in-app friend card built from bi, so bi must already be
						// loaded; MyFriends2Activity receives it as "message".
						if (media == 0) {
							FriendOverviewInfo info = JSONFormatter
									.formatFriendOverviewInfoFromBasicInfo(bi);
							EMMessage ms = EasemobUtils.createFriendCardMessage(this, 
									"",info);
							Intent msg = new Intent(this, MyFriends2Activity.class);
							msg.putExtra("message", ms);
							startActivity(msg);
						} else {
							// Any other media value is treated as a social platform, read from
							// "share_media" and posted with this friend's id, name and photo.
							SHARE_MEDIA share = (SHARE_MEDIA) data
									.getSerializableExtra("share_media");
							UMUtils.postShare(share, this, mController,
									friendId, name, photo);
						}
					}
					break;
				default:
					break;
				}

				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showTextInput() {
		String title = getResources().getString(R.string.impression_friend);
		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("gender", gender);
		// Opens TextInputActivity with the impression title and gender, under request code 14.
		startActivityForResult(intent, 14);
	}

	private OnClickListener onShareClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The share menu opens only after basic info has supplied a non-empty name.
			if (null != name && !"".equals(name)) {
				showMenuShare();
			}
		}
	};

	private OnClickListener onMsgClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			goChatActivity();
		}
	};

	private OnClickListener onFavClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while a request is outstanding or before "sf" has been loaded
			// (favState 0).
			if (1 != favLoading && favState > 0) {

				favLoading = 1;
				FriendBiz biz = new FriendBiz(FriendInfoActivity_bak.this,
						onFavCallback);
				// 切换收藏状态 (1 <-> 2)
				biz.addFav(friendId, 3 - favState);

			}
		}
	};

	private OnVNetCallbackListener onFavCallback = new OnVNetCallbackListener() {

		// json is handed from OnGetResponse, which parses the gzip-compressed body, to
		// OnUpdateView, which consumes it.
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
			// The reply is taken and the field cleared, so a later update with no new response
			// sees null and changes nothing.
			JSONObject res = json;
			json = null;
			try {
				// 判断JSON
				if (null != res && res.getInt("rc") == 0) {
					// success
					favState = 3 - favState;
					updateFavNum();
					showFavState(false);
				}
				favLoading = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
