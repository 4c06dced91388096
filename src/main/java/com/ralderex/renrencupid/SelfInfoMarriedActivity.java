/*
 * Shows a user's profile for the married-user flow, for either the signed-in user or another user,
 * whose id, gender and name come from the "fid", "gender" and "name" intent extras. onCreate reads
 * those extras first, then binds the views and asks FriendBiz for the profile detail.
 * showSelfInfoView copies the detail's "bi" object into the header and basic-info section, and
 * stores the chat id, follow state, fans count and account status for the buttons. The follow
 * button toggles the follow state between 1 and 2 through FriendBiz, and sets a dirty flag that
 * closeWindow turns into RESULT_OK for the caller. onActivityResult handles the results of the
 * screens this one opens: the photo menu leads to pick or capture, then zoom, then an
 * upload-and-set-avatar chain; it also handles the share bar, the detail editor and the field
 * pickers.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.easemob.chatui.activity.ShowBigImage;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.TransitionFriendsAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.AppUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.TextUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.AbstractMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoMarriedActivity extends Activity {
	/**
	 * Logger used to warn when the server's relation code falls outside the values 1 to 4.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	/**
	 * Server image name taken from "ph"; showBigImage does nothing while it is null or empty.
	 */
	private String photo;
	/**
	 * Relation code, reset to 0 on start; displayRelation leaves the relation view untouched while
	 * it is 0.
	 */
	private int relation;
	private JSONObject basicInfo;
	private TextView btnMail, btnFav;
	private TextView tvTitle;

	private View vGender, vMarriage;

	private HorizontalListView hListView;

	/**
	 * True when the "fid" extra equals the signed-in user's uid; this decides whether the settings
	 * button shows, whether the score loads and whether friend lists show.
	 */
	private boolean isSelf;
	private TextView tvRel, tvFans, tvLoves, tvDirectFriendsNum;
	private TextView tvTransitionTitle, tvTransitionMemo;

	/**
	 * Raw JSON strings from "fd" and "fr", passed unparsed to MyFansActivity.
	 */
	private String myLove, loveMe;
	private TextView tvDirectFriends;

	private TextView tvCoins;
	private TextView tvCheckin;

	/**
	 * Set after a successful follow toggle so that closeWindow reports RESULT_OK.
	 */
	private boolean dirty;
	
    /**
     * Share service handed to UMUtils.postShare when the share bar returns a chosen medium.
     */
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initializeActionBar must run before initialize, because it sets mFriendId, which
		// bindSelfInfo uses to request the profile.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info_married);
		initializeActionBar();
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On one's own profile, this screen stays open only while the current user's married value
		// is 2; otherwise it opens the self-info screen and finishes. The check runs on every
		// resume, so it also applies after returning from settings.
		if (mFriendId == AppContext.getCurrentUser().getUid()
				&& AppContext.getCurrentUser().getMarried() != 2) {
			IntentUtils.goSelfInfoActivity(this);
			finish();
		}

		// Score and check-in state are fetched again on every resume, but only on one's own
		// profile.
		if (isSelf) {
			bindMyScore();
		}
	}

	private void initializeActionBar() {
		Intent intent = getIntent();
		// A missing "fid" gives -1, a missing "gender" gives 2, and relation starts at 0 until the
		// server supplies one.
		mFriendId = intent.getIntExtra("fid", -1);
		mGender = intent.getIntExtra("gender", 2);
		mName = intent.getStringExtra("name");
		relation = 0;

		isSelf = (mFriendId == AppContext.getCurrentUser().getUid());
		tvTitle = (TextView) findViewById(R.id.action_title);

		View btn = findViewById(R.id.action_left);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				closeWindow();
			}
		});

		TextView txtRight = (TextView) findViewById(R.id.action_right);
		// Only the owner gets the settings button; for anyone else it is removed from the layout.
		if (isSelf) {
			txtRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					goSettingsActivity();
				}
			});
		}
		else {
			txtRight.setVisibility(View.GONE);
		}

	}

	private View mLoadingView = null;
	private ImageView mAvatarView = null;
	private ImageView mGenderView = null;
	private TextView mAddressView = null;
	private TextView mFansView = null;
	private TextView mRelationView = null;
	private TextView mBasicUidView = null;
	private TextView mBasicNameView = null;
	private TextView mBasicAddressView = null;
	private int mGender = 0;
	private String mName = null;
	/**
	 * Chat id from "mid"; the mail button ignores taps while it is null.
	 */
	private String mEmid = null;

	private void initialize() {

		// Spinner container, shown by startLoading and passed to addFav as its loading view.
		mLoadingView = findViewById(R.id.layLoading);

		View vHeader = findViewById(R.id.info_header);
		mAvatarView = (ImageView) vHeader.findViewById(R.id.avatar);
		mAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigImage();
			}
		});

		mGenderView = (ImageView) vHeader.findViewById(R.id.gender);

		View tvAge = vHeader.findViewById(R.id.age);
		tvAge.setVisibility(View.GONE);

		mAddressView = (TextView) vHeader.findViewById(R.id.address);

		View vHeaderBar = vHeader.findViewById(R.id.bar);

		mFansView = (TextView) vHeaderBar.findViewById(R.id.bar_info1_value);
		((TextView) vHeaderBar.findViewById(R.id.bar_info1_name)).setText(R.string.fans);

		// The second bar slot and the check-in slot are hidden on this screen; only fans and
		// relation remain.
		vHeaderBar.findViewById(R.id.bar_info2).setVisibility(View.GONE);
		mRelationView = (TextView) vHeaderBar.findViewById(R.id.bar_relation);

		View vCheckin = vHeaderBar.findViewById(R.id.bar_checkin);
		vCheckin.setVisibility(View.GONE);

		View vBasic = findViewById(R.id.info_basic);
		View vEdit = vBasic.findViewById(R.id.info_edit);
		vEdit.setVisibility(View.GONE);

		mBasicUidView = (TextView) vBasic.findViewById(R.id.user_id);
		// Shows the signed-in user's uid until the fetched "id" replaces it in showSelfInfoView.
		mBasicUidView.setText(String.valueOf(AppContext.getCurrentUser().getUid()));
		mBasicNameView = (TextView) vBasic.findViewById(R.id.user_name);
		mBasicAddressView = (TextView) vBasic.findViewById(R.id.user_address);

		bindSelfInfo();

		btnMail = (TextView) findViewById(R.id.btnMail);
		// Mail stays disabled until a "pst" value of 1 arrives from the server.
		btnMail.setEnabled(false);
		btnMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEmid != null) {
					IntentUtils.goChatActivity(SelfInfoMarriedActivity.this, mEmid, 2, mGender, mName);
				}
			}
		});

		btnFav = (TextView) findViewById(R.id.btnFav);
		btnFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavClick();
			}
		});
	}

	private void closeWindow() {
		// The caller receives RESULT_OK only when a follow toggle succeeded; otherwise it gets the
		// default result.
		if (dirty) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void setSexyView() {
		// Gender 1 deselects both indicator views; any other value selects them.
		if (mGender == 1) {
			vGender.setSelected(false);
			vMarriage.setSelected(false);
		}
		else {
			vGender.setSelected(true);
			vMarriage.setSelected(true);
		}
	}

	private void goRrhnTaskActivity() {
		Intent intent = new Intent(this, RrhnTaskActivity.class);
		startActivity(intent);
	}

	/**
	 * flag is passed as "index" together with the raw "fd" and "fr" lists, for MyFansActivity to
	 * use.
	 */
	private void goMyFansActivity(int flag) {
		Intent intent = new Intent(this, MyFansActivity.class);
		intent.putExtra("index", flag);
		intent.putExtra("myLove", myLove);
		intent.putExtra("loveMe", loveMe);
		startActivity(intent);
	}

	private void showMyLove(int loves) {
		tvLoves.setText(String.valueOf(loves));
	}

    private void showBigImage(){
    	if(photo != null && !"".equals(photo)){
          // Format 3 names the stored original image. If that bitmap exists locally, only its name
          // is passed. Otherwise the viewer receives the format-2 local name as "name", the
          // original's name as "fname" and the remote "origin"-size URL, so it can download the
          // image.
          String fname = ImageNameFormater.format(3, photo);    
    	  String imgUrl = PlatformConfig.getHeadPicUrl("origin", photo);

          Intent intent = new Intent(this, ShowBigImage.class);         
        	  Bitmap bitmap = LocalFileUtils.getBitmap(this, fname);
        	  if(bitmap!=null){//原图是存起来的            
        		  intent.putExtra("name", fname);                
        	  }else{//原图没有存起来   
        		  intent.putExtra("fname", fname);
        	      String localFName = ImageNameFormater.format(2, photo);
        	      intent.putExtra("name", localFName);
        		  intent.putExtra("remotepath", imgUrl);
        	  }
        	  startActivity(intent);
    	}
    }
	private void goDetailActivity() {
		// Opened with request code 31; onActivityResult case 31 applies the edited "bi" JSON it
		// returns.
		Intent intent = new Intent(this, SelfInfoDetailMarriedActivity.class);
		intent.putExtra("fid", mFriendId);
		intent.putExtra("gender", mGender);
		intent.putExtra("editable", isSelf);
		startActivityForResult(intent, 31);
	}

	private void goSettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	private void goFriendsActivity() {
		Intent intent = new Intent(this, MyFriendsActivity.class);
		intent.putExtra("fid", mFriendId);
		startActivity(intent);
	}

	/**
	 * getFriendInfoDetailEx both returns a JSON value at once and reports later through the
	 * callback. Both paths feed showSelfInfoView, so the view can be filled twice, first from the
	 * returned value and then from the callback. The callback applies data only when "rc" is 0 and
	 * "bi" is present; on failure it shows the string resource whose id it receives.
	 */
	private void bindSelfInfo() {
		try {
			FriendBiz biz = new FriendBiz(this);
			JSONObject json = biz.getFriendInfoDetailEx(mFriendId, new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (json.getInt("rc") == 0 && !json.isNull("bi")) {
							showSelfInfoView(json.getJSONObject("bi"));
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int errorId) {
					String msg = SelfInfoMarriedActivity.this.getString(errorId);
					Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}, null);
			// The value returned at once is used without checking "rc".
			if (json != null && !json.isNull("bi")) {
				showSelfInfoView(json.getJSONObject("bi"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int mFansCount = 0;
	/**
	 * 1 means followed and 2 means not followed, as showFavNum's labels show. It stays 0 until the
	 * server sends "sf", and onFavClick refuses to act while it is 0.
	 */
	private int mFocusState = 0;
	private int mFriendId = 0;
	/**
	 * Mirrors "pst"; the mail button is enabled only when this is 1.
	 */
	private int accountStatus = 1;

	/**
	 * Each key is applied only when it is present and non-null, so a missing key keeps the
	 * previous value. Any exception stops the remaining keys, because the whole method shares one
	 * try block.
	 */
	private void showSelfInfoView(JSONObject json) {
		try {
			if (!json.isNull("mid")) {
				mEmid = json.getString("mid");

			}
			if (!json.isNull("sf")) {
				mFocusState = json.getInt("sf");
			}
			// Refreshes the follow label without a toast. It shows the fans count already held,
			// and "fc" below then overwrites that text with the fetched number.
			showFavNum(true);
			if (!json.isNull("id")) {
				mBasicUidView.setText(String.valueOf(json.getInt("id")));
			}
			if (!json.isNull("nn")) {
				// On one's own profile the fetched name is also written to the signed-in user's stored name.
				if (isSelf) {
					AppContext.getCurrentUser().setName(json.getString("nn"));
				}
				mBasicNameView.setText(json.getString("nn"));
				mName = json.getString("nn");
			}
			if (!json.isNull("ph")) {
				photo = json.getString("ph");
				FriendInfoAdapter.displayPhoto(mAvatarView, json.getString("ph"));
			}
			if (!json.isNull("gd")) {
				if (1 == json.getInt("gd")) {
					mGenderView.setImageResource(R.drawable.ic_male);
				}
				else {
					mGenderView.setImageResource(R.drawable.ic_female);
				}
				mGender = json.getInt("gd");
			}

			ResourceBiz biz = new ResourceBiz(this);
			String proviceName = null;
			String cityName = "";
			// A missing or zero "rs" leaves province and city empty. Otherwise the first area
			// entry gives the province, and the city stays "" unless exactly two entries come
			// back. Both values are filled into address_format for the header and the basic
			// section.
			if (!json.isNull("rs") && json.getInt("rs") != 0) {
				List<AbstractMap.SimpleEntry<String, String>> area = biz.getResourceAreaItem(json.getInt("rs"));
				proviceName = area.get(0).getValue();
				// a second entry holds the city
				if (2 == area.size()) {
					cityName = area.get(1).getValue();
				}
			}
			else {
				proviceName = "";
				cityName = "";
			}

			String addres = getResources().getString(R.string.address_format, proviceName, cityName);
			mAddressView.setText(addres);
			mBasicAddressView.setText(addres);
			if (!json.isNull("fc")) {
				mFansView.setText(String.valueOf(json.getInt("fc")));
				mFansCount = json.getInt("fc");
			}

			if (!json.isNull("re")) {
				// Codes 1 to 4 choose the friend, second-degree, other and focused labels; any
				// other code blanks the view and logs a warning.
				switch (json.getInt("re")) {
					case 1:
						mRelationView.setText(R.string.relation_friend);
					break;

					case 2:
						mRelationView.setText(R.string.relation_second_friend);
					break;

					case 3:
						mRelationView.setText(R.string.relation_other);
					break;

					case 4:
						mRelationView.setText(R.string.relation_focused);
					break;

					default:
						mRelationView.setText("");
						elog.w("should not default in case %d!!!", json.getInt("re"));
					break;
				}
			}

			if (!json.isNull("pst")) {
				accountStatus = json.getInt("pst");
				// The mail button is enabled only for status 1, including when an earlier value
				// had enabled it.
				btnMail.setEnabled(accountStatus == 1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The response reaches displayMyScore only when it is non-null and "rc" is 0; failures show
	 * the string resource for the error id.
	 */
	private void bindMyScore() {
		AccountBiz biz = new AccountBiz(this);
		biz.getMyScore(new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						displayMyScore(json);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int errorId) {
				String msg = SelfInfoMarriedActivity.this.getString(errorId);
				Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	private void showMenuPhoto() {
		Intent intent = new Intent(this, WidgetMenuPhoto.class);
		// When external storage is not mounted, the menu receives action 1. The result comes back
		// as request 22.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			intent.putExtra("action", 1);
		}
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	private void showFavNum() {
		showFavNum(true);
	}

	/**
	 * next=false comes from a completed toggle and adds a toast confirming the new state; true
	 * only refreshes the button label and the fans number.
	 */
	private void showFavNum(boolean next) {
		if (1 == mFocusState) {
			btnFav.setText(R.string.menu_fav_remove);
		}
		else {
			btnFav.setText(R.string.menu_fav_add);
		}
		mFansView.setText(String.valueOf(mFansCount));
		if (!next) {
			String msg = "";
			if (1 == mFocusState) {
				msg = getResources().getString(R.string.msg_add_love);
			}
			else {
				msg = getResources().getString(R.string.msg_remove_love);
			}
			Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void displayRelation() {

		// Relation 3 shows the follow label only while mFocusState is 1 and otherwise hides the
		// view, so a toggle can make it appear or disappear. Any relation other than 0 also sets
		// the mail button from accountStatus.
		if (relation != 0) {
			btnMail.setEnabled(accountStatus == 1);
			mRelationView.setVisibility(View.VISIBLE);
			if (relation == 2) {
				mRelationView.setText(R.string.friend_indirect);
			}
			else if (relation == 4) {
				mRelationView.setText(R.string.friend_lov);
			}
			else if (relation == 1) {
				mRelationView.setText(R.string.friend_direct);
			}
			else if (relation == 3) {
				if (mFocusState == 1) {
					mRelationView.setText(R.string.friend_lov);
				}
				else {
					mRelationView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Unlike showSelfInfoView, this reads "gd", "nn", "mid", "ph", "sf" and "fc" without checking
	 * them first, so any missing key throws and skips everything after it. A missing "re" is
	 * treated as relation 3.
	 */
	private void displaySelfInfo(JSONObject json) {
		try {
			mGender = json.getInt("gd");
			mName = json.getString("nn");
			mEmid = json.getString("mid");
			photo = json.getString("ph");

			mFocusState = json.getInt("sf");
			mFansCount = json.getInt("fc");
			tvTitle.setText(mName);

			if (!json.isNull("re")) {
				relation = json.getInt("re");
			}
			else {
				relation = 3;
			}
			if (!json.isNull("pst")) {
				accountStatus = json.getInt("pst");
			}
			displayRelation();

			if (mGender == 1) {
				vGender.setSelected(false);
			}
			else {
				vGender.setSelected(true);
			}
			showFavNum();
			FriendInfoAdapter.displayFriendInfoBasic(getWindow().getDecorView(), json);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Direct friends ("mfl") are shown only on another user's profile. "fd" is kept as a raw
	 * string and parsed a second time as an array to count its entries.
	 */
	private void displaySelfInfoView(JSONObject json) throws JSONException {
		if (!json.isNull("bi")) {
			displaySelfInfo(json.getJSONObject("bi"));
		}

		if (AppContext.getCurrentUser().getUid() != mFriendId && !json.isNull("mfl")) {
			displayDirectFriends(json.getJSONArray("mfl"));
		}
		if (!json.isNull("fl")) {
			displayCommonFriends(json.getJSONArray("fl"));
		}
		if (!json.isNull("fd")) {
			myLove = json.getString("fd");
			if (!TextUtils.isEmpty(myLove))
				showMyLove(json.getJSONArray("fd").length());
		}
		if (!json.isNull("fr")) {
			loveMe = json.getString("fr");
		}

	}

	private void displayMyScore(JSONObject json) {
		try {
			// The check-in button is disabled if AppUtils reports a check-in today. A "checkin" of
			// 0 shows the plain label; otherwise the count is formatted into the label.
			boolean check = AppUtils.isCheckinToday(this);
			tvCheckin.setEnabled(!check);

			if (json.getInt("checkin") == 0) {
				tvCheckin.setText(R.string.checkin);
			}
			else {
				tvCheckin.setText(getString(R.string.checkin_format_0, json.getInt("checkin")));
			}
			tvCoins.setText(json.getString("score"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doCheckin() {
		AccountBiz biz = new AccountBiz(this);
		// Handled like bindMyScore: a successful response redraws the score and check-in state.
		biz.checkin(new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						displayMyScore(json);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int errorId) {
				String msg = SelfInfoMarriedActivity.this.getString(errorId);
				Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	/**
	 * Applies a partial update returned by the detail editor. Here only "gd" and "nn" are taken,
	 * and the title follows the new name; the rest is left to FriendInfoAdapter.
	 */
	private void updateSelfInfo(JSONObject json) {
		try {
			if (!json.isNull("gd")) {
				mGender = json.getInt("gd");
			}

			if (!json.isNull("nn")) {
				mName = json.getString("nn");
				tvTitle.setText(mName);
			}

			FriendInfoAdapter.updateFriendInfoBasic(getWindow().getDecorView(), json);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayDirectFriends(JSONArray friends) {

		try {

			// The stub can be inflated only once, so the null tvDirectFriends marks that inflation
			// has already happened and later calls just update the texts.
			if (tvDirectFriends == null) {

				ViewStub stub = (ViewStub) findViewById(R.id.stubDirectFriends);
				View inflated = stub.inflate();

				tvDirectFriends = (TextView) inflated.findViewById(R.id.tvDirectFriends);
				tvDirectFriends.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a direct friend (relation 1) may open the friend list; every other
						// relation shows a refusal toast.
						if (relation == 1) {
							goFriendsActivity();
						}
						else {
							String msg = getString(R.string.msg_cant_relation_indirect_friends);
							Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});

				tvDirectFriendsNum = (TextView) inflated.findViewById(R.id.tvDirectFriendsNum);
			}

			tvDirectFriends.setText(getResources().getString(R.string.friends_format, mName));

			int num = 0;
			// A null array counts as 0 friends.
			if (friends != null) {
				num = friends.length();
			}

			tvDirectFriendsNum.setText(getResources().getString(R.string.friends_num_format, num));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayCommonFriends(JSONArray friends) {
		try {
			// Shown only on another user's profile with a non-empty list. hListView serves as the
			// marker that the stub is already inflated, and the adapter is replaced on every call.
			if (!isSelf && friends.length() != 0) {
				if (hListView == null) {
					ViewStub stub = (ViewStub) findViewById(R.id.stubTransitionFriends);
					View inflated = stub.inflate();

					tvTransitionTitle = (TextView) inflated.findViewById(R.id.tvTransitionTitle);
					tvTransitionMemo = (TextView) inflated.findViewById(R.id.tvTransitionMemo);
					hListView = (HorizontalListView) inflated.findViewById(R.id.hListView);
					hListView.setOnItemClickListener(onFriendItemClick);
				}

				String it;
				// Gender 1 takes the "he" string for the title; any other gender takes "she".
				if (1 == mGender) {
					it = getResources().getString(R.string.he);
				}
				else {
					it = getResources().getString(R.string.she);
				}
				tvTransitionTitle
								.setText(getResources().getString(R.string.transition_friends_title_married, it));

				tvTransitionMemo.setText(getResources().getString(R.string.transition_friends_num_format, friends.length()));
				TransitionFriendsAdapter adapter = new TransitionFriendsAdapter(this, friends);
				hListView.setAdapter(adapter);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1 while a follow request is in flight, so that repeated taps send nothing more; it goes back
	 * to 0 on both success and failure.
	 */
	private int favLoading = 0;

	private void onFavClick() {
		try {
			if (favLoading != 1 && mFocusState > 0) {
				favLoading = 1;
				FriendBiz biz = new FriendBiz(this);
				// focus state toggles between 1 and 2
				biz.addFav(mFriendId, 3 - mFocusState, new RrhnCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						// Marks the caller's data as stale, so closeWindow returns RESULT_OK.
						dirty = true;
						if (mFocusState == 1) {
							mFansCount--;
						}
						else {
							mFansCount++;
						}
						mFocusState = 3 - mFocusState;
						showFavNum(false);
						displayRelation();
						favLoading = 0;
					}

					@Override
					public void onFail(int errorId) {
						favLoading = 0;
						String msg = SelfInfoMarriedActivity.this.getString(errorId);
						Toast.makeText(SelfInfoMarriedActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}, mLoadingView);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onFeedbackClick(View view) {
		// Opens this app's store page through a market URI. NO_HISTORY keeps the store activity
		// out of the back stack once the user leaves it.
		String appPkgName = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
	}

	public void onCheckUpgradeClick(View view) {
		AppUtils.showUpgradeDialog(this);
	}

	public void onScoreClick(View view) {
		String appPkgName = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
	}

	public void onShareClick(View view) {
		Intent intent = new Intent(this, ShareBarActivity.class);
		// Request code 23; the chosen medium is posted in onActivityResult.
		startActivityForResult(intent, 23);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	public void onExitClick(View view) {
		// Clears the session before opening the login screen.
		AppContext.signout(this);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Second step of the avatar change: it tells the server that the uploaded image is now the
	 * avatar. The response body is gzip-decompressed before it is parsed. OnUpdateView reads the
	 * json field set in OnGetResponse; if parsing failed, that field stays null and the failure
	 * toast shows. The spinner is ended on both outcomes.
	 */
	private void setMyPhoto(final String imgName) {
		AccountBiz biz = new AccountBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] temp = EntityUtils.toByteArray(entity);
					String strJson = GZipUtils.decompress(temp);
					json = new JSONObject(strJson);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean isSucc, View view) {
				try {
					if (json != null && 0 == json.getInt("rc")) {
						// On success the middle-size avatar is loaded from the server into the
						// header under its format-2 local name.
						String fname = ImageNameFormater.format(2, imgName);
						String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
						ImageUtils.loadImageAsync(mAvatarView, imgUrl, fname, 1, 1);
					}
					else {
						String errMsg = getResources()
										.getString(R.string.msg_fail_upload_photo);
						Toast.makeText(SelfInfoMarriedActivity.this, errMsg,
										Toast.LENGTH_SHORT).show();
					}

					endLoading();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		biz.updateMyPhoto(imgName);
	}

	/**
	 * First step of the avatar change: it shows the spinner and uploads the image. Its response is
	 * plain JSON, not gzip. On "rc" 0, the returned "id" becomes the image name for setMyPhoto,
	 * which ends the spinner; on failure the spinner is ended here.
	 */
	private void uploadMyPhoto(Uri uri) {
		startLoading();

		ResourceBiz biz = new ResourceBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					String strJson = EntityUtils.toString(entity);
					json = new JSONObject(strJson);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean isSucc, View view) {
				try {
					if (json != null && 0 == json.getInt("rc")) {
						String imgName = json.getString("id");
						setMyPhoto(imgName);
					}
					else {
						endLoading();
						String errMsg = getResources()
										.getString(R.string.msg_fail_upload_photo);
						Toast.makeText(SelfInfoMarriedActivity.this, errMsg,
										Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		biz.uploadImage(uri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed results go straight to the superclass without any handling here.
			if (resultCode != Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			Uri uri = null;

			switch (requestCode) {
				// Cases 1 and 3 send the picked or captured photo to the zoom step, and case 2
				// uploads the cropped result from the picker cache.
				case 1:
					if (data != null) {
						uri = data.getData();
						PhotoPicker.startZoom(this, uri);
					}
				break;

				case 2:
					if (data != null) {
						uri = PhotoPicker.getCacheRectPhotoUri(this);
						uploadMyPhoto(uri);
					}
				break;

				case 3:
					if (RESULT_OK == resultCode) {
						uri = PhotoPicker.getCachePhotoUri(this);
						PhotoPicker.startZoom(this, uri);
					}
				break;

				case 22: {
					// Menu command 4 starts picking from the gallery and command 5 starts the
					// camera; other commands do nothing.
					int command = data.getIntExtra("cmd", 0);
					if (4 == command) {
						PhotoPicker.startPick(this);
					}
					else if (5 == command) {
						PhotoPicker.startCapture(this);
					}
				}
				break;

				case 23: {
					int media = data.getIntExtra("media", -1);
					// A missing medium (-1) or 0 means nothing was chosen, so nothing is shared.
					if (-1 != media && 0 != media) {
						SHARE_MEDIA share_media = (SHARE_MEDIA) data
										.getSerializableExtra("share_media");
						UMUtils.postShare(share_media, this, UM_SOCIAL_SERVICES);
					}
				}
				break;

				case 31:
					if (data.hasExtra("bi")) {
						JSONObject json = new JSONObject(data.getStringExtra("bi"));
						updateSelfInfo(json);
					}
				break;

				case 10: {
					// The picker returns the id of the view it edited plus a display text and a
					// numeric value string. A non-numeric value makes parseInt throw, which the
					// outer catch swallows, so the superclass call is skipped. Age, gender, height
					// and degree map to the "age", "gd", "he" and "ed" keys of basicInfo.
					int vid = data.getIntExtra("vid", 0);
					String bText = data.getStringExtra("text");
					String bValue = data.getStringExtra("value");
					int value = Integer.parseInt(bValue);
					if (vid != 0) {
						if (vid == R.id.tvAge) {
							basicInfo.put("age", value);
						}
						else if (vid == R.id.tvGender) {
							basicInfo.put("gd", value);
						}
						else if (vid == R.id.tvHeight) {
							basicInfo.put("he", value);
						}
						else if (vid == R.id.tvDegree) {
							basicInfo.put("ed", value);
						}
						TextView textView = (TextView) findViewById(vid);
						textView.setText(bText);
					}
				}
				break;

				case 11: {
					int id = data.getIntExtra("vid", 0);
					String text = data
									.getStringExtra("text");
					String vValue = data
									.getStringExtra("value");
					// Only the current-address view writes its region code to "rs"; any view id
					// still gets its text updated.
					int rValue = Integer.parseInt(vValue);

					if (id == R.id.tvCurrentAddress) {
						basicInfo.put("rs", rValue);
					}

					TextView textView = (TextView) findViewById(id);
					textView.setText(text);
				}
				break;

				case 13: {
					int bId = data.getIntExtra("vid", 0);
					String bValue2 = data
									.getStringExtra("value");
					// The name is trimmed first, so a name made only of spaces counts as empty and
					// leaves the label unchanged.
					bValue2 = bValue2.trim();

					boolean isValid = true;
					String bText2 = "";

					if (bId == R.id.tvName) {
						if ("".equals(bValue2)) {
							isValid = false;
						}
						else {
							bText2 = bValue2;
							basicInfo.put("nn", bValue2);
						}
					}

					if (isValid) {
						TextView textView = (TextView) findViewById(bId);
						textView.setText(bText2);
					}
				}
				break;

				default:
					break;
			}

			// Reached only for RESULT_OK; handled results also reach the superclass after their
			// case.
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener onFriendItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Skips items whose id is negative. Otherwise it opens the tapped friend's profile
			// using the friend's "id", "st", "gd" and "nn".
			if (id >= 0) {
				try {
					JSONObject friend = (JSONObject) parent.getAdapter().getItem(position);
					int status = friend.getInt("st");
					IntentUtils.goFriendInfoActivity(SelfInfoMarriedActivity.this, friend.getInt("id"), status, friend.getInt("gd"), friend
									.getString("nn"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void startLoading() {
		mLoadingView.setVisibility(View.VISIBLE);

		View img = mLoadingView.findViewById(R.id.imgLoading);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// One rotation every 800 ms, repeated until endLoading cancels it.
		anim.setDuration(800);
		anim.setRepeatCount(Animation.INFINITE);

		img.startAnimation(anim);
	}

	private void endLoading() {
		mLoadingView.setVisibility(View.GONE);

		View img = mLoadingView.findViewById(R.id.imgLoading);
		// Cancels the rotation only if one is attached, so calling this without a prior
		// startLoading is harmless.
		if(img.getAnimation() != null){
			img.getAnimation().cancel();
	    }
	}

}
