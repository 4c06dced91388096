/*
 * Shows the signed-in user's own profile for the married case: a header with avatar, gender,
 * address, fan count and check-in button, plus a basic-info block with name, id and address.
 * onActivityCreated looks up the views and then calls bindSelfInfo and bindMyScore, whose
 * callbacks feed showSelfInfoView and displayMyScore. onResume sends the user to SelfInfoActivity
 * when the married flag is not 2, and otherwise refreshes the score. Changing the avatar runs as a
 * chain of request codes: menu (22), pick (1) or capture (3), zoom (2), then uploadMyPhoto and
 * setMyPhoto, with the loading spinner shown across both network steps.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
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
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.AbstractMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This is the tab fragment, which show my self info for the case of married
 * 
 */
public class TabMarriedSelfFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	/**
	 * Share service that the share result (request 23) passes to UMUtils.postShare.
	 */
	final UMSocialService UM_SOCIAL_SERVICE = UMServiceFactory.getUMSocialService("com.umeng.share");

	private View mLoadingView = null;

	private ImageView mAvatarView = null;
	private ImageView mGenderView = null;
	private TextView mAddressView = null;
	private TextView mFansView = null;
	private TextView mCheckinView = null;

	private TextView mBasicNameView = null;
	private TextView mBasicAddressView = null;
	/*
	 * Value -1 means blank
	 */
	private int mFriendId = -1;
	/**
	 * Set to true in onActivityCreated, after which every onResume refreshes the score.
	 */
	private boolean mIsSelf = false;

	/**
	 * Shows the coin balance taken from the "score" field in displayMyScore.
	 */
	private TextView mtvCoins = null;
	/**
	 * Refers to the same view as mCheckinView; displayMyScore reads it through this field.
	 */
	private TextView mtvCheckin = null;


	private JSONObject mBasicInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_self_married, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading overlay that startLoading shows and endLoading hides around the photo upload.
		mLoadingView = getView().findViewById(R.id.layLoading);

		View vHeader = getView().findViewById(R.id.info_header);
		mAvatarView = (ImageView) vHeader.findViewById(R.id.avatar);
		mAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPhoto();
			}
		});

		mGenderView = (ImageView) vHeader.findViewById(R.id.gender);
		// The age slot is hidden in this self view.
		vHeader.findViewById(R.id.age).setVisibility(View.GONE);
		mAddressView = (TextView) vHeader.findViewById(R.id.address);

		View vHeaderBar = vHeader.findViewById(R.id.bar);
		mFansView = (TextView) vHeaderBar.findViewById(R.id.bar_info1_value);
		((TextView) vHeaderBar.findViewById(R.id.bar_info1_name)).setText(R.string.fans);

		// Only the fans slot of the bar is used, so the second info slot is hidden.
		vHeaderBar.findViewById(R.id.bar_info2).setVisibility(View.GONE);
		mCheckinView = (TextView) vHeaderBar.findViewById(R.id.bar_checkin);
		mtvCheckin = mCheckinView;
		mCheckinView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheckin();
			}
		});

		vHeaderBar.findViewById(R.id.bar_relation).setVisibility(View.GONE);// Do
																			// not
																			// display
																			// relation
																			// info
																			// for
																			// self
																			// info
																			// detail

		View vBasic = getView().findViewById(R.id.info_basic);

		vBasic.findViewById(R.id.info_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the editable detail screen for the current user's own id (block 1) under
				// request 31, which is handled in onActivityResult.
				Intent intent = new Intent(getActivity(), SelfInfoDetailActivity.class);
				intent.putExtra("fid", AppContext.getCurrentUser().getUid());
				intent.putExtra("editable", true);
				intent.putExtra("block", 1);
				getActivity().startActivityForResult(intent, 31);
			}
		});

		((TextView) vBasic.findViewById(R.id.user_id)).setText(String.valueOf(AppContext.getCurrentUser().getUid()));
		mBasicNameView = (TextView) vBasic.findViewById(R.id.user_name);
		mBasicAddressView = (TextView) vBasic.findViewById(R.id.user_address);
		// Stores the user's own id so that the married check in onResume applies to this fragment.
		mFriendId = AppContext.getCurrentUser().getUid();
		mIsSelf = true;

		bindSelfInfo();
		bindMyScore();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (mFriendId == AppContext.getCurrentUser().getUid()) {
			// A married value other than 2 means this married-only view does not apply.
			if (AppContext.getCurrentUser().getMarried() != 2) {
				// User is not married. Redirect to SelfInfoActivity
				IntentUtils.goSelfInfoActivity(getActivity());
			}
		}

		if (mIsSelf) {
			bindMyScore();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any exception below is printed and super.onActivityResult is skipped; examples are null
		// data for the later cases or a value that Integer.parseInt cannot read.
		try {
			// Non-OK results go straight to super and skip every case below.
			if (Activity.RESULT_OK != resultCode) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}

			switch (requestCode) {
			case 1: {
				if (data != null) {
					// Gallery result: the chosen image goes to the zoom step, whose result comes
					// back as request 2.
					Uri imgUri = data.getData();
					PhotoPicker.startZoom(this, imgUri);
				}
				break;
			}
			case 2: {
				if (data != null) {
					// The zoom step's output is read from the cache location, not from the Intent,
					// and is passed to the upload.
					Uri uri = PhotoPicker.getCacheRectPhotoUri(getActivity());
					uploadMyPhoto(uri);
				}
				break;
			}
			case 3: {
				if (Activity.RESULT_OK == resultCode) {
					// Camera result: the photo is read from the cache location that capture wrote
					// and then sent to zoom.
					Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
					PhotoPicker.startZoom(this, imgUri);
				}
				break;
			}
			case 10: {
				int vid = data.getIntExtra("vid", 0);
				String text = data.getStringExtra("text");
				String value = data.getStringExtra("value");
				int iValue = Integer.parseInt(value);

				// A vid of 0 means no view id came back, so nothing is changed.
				if (vid != 0) {
					if (vid == R.id.tvAge) {
						mBasicInfo.put("age", iValue);
					} else if (vid == R.id.tvGender) {
						mBasicInfo.put("gd", iValue);
					} else if (vid == R.id.tvHeight) {
						mBasicInfo.put("he", iValue);
					} else if (vid == R.id.tvDegree) {
						mBasicInfo.put("ed", iValue);
					}

					// The returned view id is looked up in the host activity's layout and shows
					// the display text rather than the numeric value.
					TextView tv = (TextView) getActivity().findViewById(vid);
					tv.setText(text);
				}
				break;
			}
			case 11: {
				int vid = data.getIntExtra("vid", 0);
				String text = data.getStringExtra("text");
				String value = data.getStringExtra("value");
				int iValue = Integer.parseInt(value);
				if (vid == R.id.tvCurrentAddress) {
					mBasicInfo.put("rs", iValue);
				}

				TextView tv = (TextView) getActivity().findViewById(vid);
				tv.setText(text);
				break;
			}
			case 13: {
				int vId = data.getIntExtra("vid", 0);
				String value = data.getStringExtra("value");
				// The value is trimmed, so "  Ann " becomes "Ann", and a value of only spaces
				// counts as empty.
				value = value.trim();
				String text = "";
				boolean valid = true;
				if (vId == R.id.tvName) {
					if (!"".equals(value)) {
						text = value;
						mBasicInfo.put("nn", value);
					} else {
						valid = false;
					}
				}
				// An empty name keeps the old text; for any other view id the text stays "" and
				// the view is cleared.
				if (valid) {
					TextView tv = (TextView) getActivity().findViewById(vId);
					tv.setText(text);
				}

				break;
			}
			case 22: {
				int command = data.getIntExtra("cmd", 0);
				// Menu command 4 calls startPick and 5 calls startCapture; any other command does
				// nothing.
				if (4 == command) {
					PhotoPicker.startPick(this);
				} else if (5 == command) {
					PhotoPicker.startCapture(this);
				}
				break;
			}
			case 23: {
				int media = data.getIntExtra("media", -1);
				// Shares only when the media extra is present (not -1) and non-zero.
				if (-1 != media && media != 0) {
					SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");

					// Share text to UM_SOCIAL_SERVICE
					UMUtils.postShare(shareMedia, getActivity(), UM_SOCIAL_SERVICE);
				}
				break;
			}
			case 31:{
				// Applies a saved edit: the name goes to the current user and the action-bar
				// title, and a non-empty "bi" JSON string redraws the profile.
				AppContext.getCurrentUser().setName(data.getStringExtra("name"));
				View v = getActivity().getActionBar().getCustomView();
				((TextView) v.findViewById(R.id.actionbar_tab_self_name)).setText(data.getStringExtra("name"));
				
				String biStr = data.getStringExtra("bi");
				if(biStr != null && !"".equals(biStr)){
					JSONObject bi = new JSONObject(biStr);
					showSelfInfoView(bi);
				}
				break;
			}
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showMenuPhoto() {
		Intent intent = new Intent(getActivity(), WidgetMenuPhoto.class);

		// When external storage is not mounted, the menu gets action 1.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			intent.putExtra("action", 1);
		}

		// Request 22 returns the chosen command to onActivityResult.
		startActivityForResult(intent, 22);
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	private void doCheckin() {
		AccountBiz biz = new AccountBiz(getActivity());
		RrhnCallback callback = new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Only a reply with rc 0 updates the display; other codes are ignored without
					// a message.
					if (json != null && (json.getInt("rc") == 0)) {
						displayMyScore(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				Activity activity = getActivity();
				// The fragment may already be detached when the reply arrives, so the toast is
				// skipped then.
				if (activity == null) {
					return;
				}
				// The failure code is used as a string resource id for the toast text.
				String text = activity.getString(code);
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		};

		biz.checkin(callback, null);
	}

	private void displayMyScore(JSONObject json) {
		try {
			// The check-in button stays enabled only if AppUtils reports no check-in today.
			boolean isCheckin = AppUtils.isCheckinToday(getActivity());
			mtvCheckin.setEnabled(!isCheckin);
			// A "checkin" of 0 shows the plain label; for example, 3 shows the formatted label
			// with 3.
			if (json.getInt("checkin") == 0) {
				mtvCheckin.setText(R.string.checkin);
			} else {
				mtvCheckin.setText(getString(R.string.checkin_format_0, json.getInt("checkin")));
			}

			mtvCoins.setText(json.getString("score"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindSelfInfo() {
		try {
			AppUser user = AppContext.getCurrentUser();
			FriendBiz biz = new FriendBiz(getActivity());
			RrhnCallback callback = new RrhnCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try {
						if (json.getInt("rc") == 0) {
							if (!json.isNull("bi")) {
								showSelfInfoView(json.getJSONObject("bi"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int code) {
					String text = getActivity().getString(code);
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				}
			};
			// A non-null return value is shown at once; the callback separately shows the "bi"
			// object of a reply whose rc is 0.
			JSONObject json = biz.getFriendInfoDetailEx(user.getUid(), callback, null);
			if(json != null){
				showSelfInfoView(json.getJSONObject("bi"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showSelfInfoView(JSONObject item) {
		try {
			if (!item.isNull("nn")) {
				// The name is copied into the current user as well as the view.
				AppContext.getCurrentUser().setName(item.getString("nn"));
				mBasicNameView.setText(item.getString("nn"));
			}
			if (!item.isNull("ph")) {
				FriendInfoAdapter.displayPhoto(mAvatarView, item.getString("ph"));
			}
			if (!item.isNull("gd")) {
				// Gender 1 shows the male icon, and any other value shows the female icon.
				if (1 == item.getInt("gd")) {
					mGenderView.setImageResource(R.drawable.ic_male);
				} else {
					mGenderView.setImageResource(R.drawable.ic_female);
				}
			}

			ResourceBiz biz = new ResourceBiz(getActivity());
			String province = null;
			String city = "";
			// An absent or 0 "rs" gives empty province and city. Otherwise the first entry is the
			// province, and city stays empty unless the list has exactly two entries. An empty list
			// throws, so the address is left unchanged.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				province = "";
				city = "";
			} else {
				List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));
				province = list.get(0).getValue();
				if (2 == list.size()) {
					city = list.get(1).getValue();
				}
			}

			// Province and city are filled into the address_format string and used in both the
			// header and the basic block.
			String addres = getResources().getString(R.string.address_format, province, city);
			mAddressView.setText(addres);
			mBasicAddressView.setText(addres);
			if (!item.isNull("fc"))
				mFansView.setText(String.valueOf(item.getInt("fc")));
		} catch (Exception e) {
			// An exception skips any steps after it, so later fields keep their old values.
			e.printStackTrace();
		}
	}

	private void bindMyScore() {
		// Called when the fragment is created and on each resume; it shares the success handling
		// of doCheckin.
		AccountBiz biz = new AccountBiz(getActivity());

		RrhnCallback callback = new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json != null && (json.getInt("rc") == 0)) {
						displayMyScore(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				String text = getActivity().getString(code);
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
		};

		biz.getMyScore(callback, null);
	}

	public void onFeedbackClick(View view) {
		String appPackageName = getActivity().getPackageName();
		// Opens the store's details page for this app's own package name.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		// The store page keeps no history entry and opens in its own document task.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		startActivity(marketIntent);
	}

	public void onScoreClick(View view) {

		String appPackageName = getActivity().getPackageName();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(marketIntent);

	}

	public void onShareClick(View view) {
		Intent intent = new Intent(getActivity(), ShareBarActivity.class);

		// Request 23 carries the chosen medium back to onActivityResult for sharing.
		startActivityForResult(intent, 23);
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	public void onExitClick(View view) {
		// Signs out before opening the login screen.
		AppContext.signout(getActivity());
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Second step of the avatar change: tells the server to use the uploaded image name as the
	 * user's photo.
	 */
	private void setMyPhoto(final String imgName) {

		AccountBiz biz = new AccountBiz(getActivity(), new OnVNetCallbackListener() {

			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					// This reply is gzip-compressed, so it is decompressed before it is parsed.
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					json = new JSONObject(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean success, View view) {
				try {
					// OnUpdateView reads the json that OnGetResponse stored; if reading or parsing
					// failed, json is still null and the failure toast is shown.
					if (null == json || 0 != json.getInt("rc")) {
						String text = getActivity().getResources().getString(R.string.msg_fail_upload_photo);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
					} else {
						// On success the "middle" head picture URL is loaded into the avatar and
						// cached under the name from ImageNameFormater.format(2, imgName).
						String fname = ImageNameFormater.format(2, imgName);
						String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
						ImageUtils.loadImageAsync(mAvatarView, imgUrl, fname, 1, 1);
					}

					// The spinner, started in uploadMyPhoto, ends here on both outcomes.
					endLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		biz.updateMyPhoto(imgName);

	}

	private void startLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		View img = mLoadingView.findViewById(R.id.imgLoading);
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		// One 800 ms turn that repeats until endLoading cancels it.
		rotation.setDuration(800);
		rotation.setRepeatCount(Animation.INFINITE);
		img.startAnimation(rotation);
	}

	private void endLoading() {
		mLoadingView.setVisibility(View.GONE);
		View img = mLoadingView.findViewById(R.id.imgLoading);
		// The animation is cancelled only if one is attached, so endLoading is harmless when no
		// spinner is running.
		if (img.getAnimation() != null) {
			img.getAnimation().cancel();
		}
	}

	private void uploadMyPhoto(Uri uri) {
		// The spinner stays visible through the upload and, on success, through setMyPhoto.
		startLoading();

		ResourceBiz biz = new ResourceBiz(getActivity(), new OnVNetCallbackListener() {

			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					// The upload reply is read as plain text, unlike the gzip reply in setMyPhoto.
					String text = EntityUtils.toString(entity);
					json = new JSONObject(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean success, View view) {
				try {
					if (json != null && (json.getInt("rc") == 0)) {
						// The returned "id" is the image name passed to setMyPhoto, which ends the
						// loading itself.
						String imgName = json.getString("id");
						setMyPhoto(imgName);
					} else {
						endLoading();

						String text = getActivity().getResources().getString(R.string.msg_fail_upload_photo);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		biz.uploadImage(uri);
	}
}
