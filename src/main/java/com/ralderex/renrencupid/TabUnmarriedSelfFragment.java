/*
 * Shows the signed-in user's own profile tab: a header with avatar, gender and age, address,
 * reliability index, coin score and a check-in label, above a list driven by SelfInfoMeAdapter and
 * its SelfInfoView. onCreateView builds the views and calls bindSelfInfo, which fills them from
 * the object returned by FriendBiz and again from its callback. Between onStart and onStop the
 * fragment is registered on EventBus, and score and check-in events from the AppDpo singleton
 * refresh the header. Child activities are started for a result, and onActivityResult dispatches
 * on the request code. The avatar path runs from the photo menu (22) to pick or capture (1, 3),
 * then to PhotoPicker.startZoom, then to result 2, which runs uploadMyPhoto and then setMyPhoto
 * while the loading view is shown.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.SelfInfoMeAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Checkin;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.ScoreInfo;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.SelfInfoView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TabUnmarriedSelfFragment extends Fragment {
	
	/**
	 * Used only to log event types that onEventMainThread does not handle.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Share service passed to UMUtils.postShare when result 23 picks a non-card medium.
	 */
	private final UMSocialService UM_SOCIAL_SERVICE = UMServiceFactory.getUMSocialService("com.umeng.share");

	private View mLoadingView = null;

	private SelfInfoMeAdapter mUserInfoAdapter = null;
	private SelfInfoView mUserInfoView = null;

	private ImageView mAvatarView = null;
	private View mGenderAndAgeView = null;
	private TextView mAddressView = null;

	private TextView mReliableIndexView = null;

	private TextView mMyScoreView = null;
	private TextView mCheckinView = null;

	/**
	 * Set from the photo menu result (22); 1 routes photos to the album instead of the avatar, and
	 * the camera case resets it to 0 after using it.
	 */
	private int mSource = 0;
	/**
	 * Filled by displaySelfInfoHeader and used as share arguments in result 23; stays -1 until a
	 * header has been shown.
	 */
	private int mFriendId = -1;
	private String mName = null;;
	private String mPhoto = null;;
	
	/**
	 * Last basic-info JSON shown in the header; result 23 turns it into a friend card, so it is
	 * null until bindSelfInfo succeeds.
	 */
	private JSONObject mBi = null; 
	
	private int mFans = 0;
	private int mLoves = 0;


	/**
	 * Called by EventBus on the main thread; the event carries only its type, so the current
	 * values are read from AppDpo.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case CHECKIN_CHANGED:
			Checkin checkin =  AppDpo.getInstance().getCheckin();
			applyDpoCheckin(checkin);
			break;
		case SCORE_INFO_CHANGED:
			ScoreInfo score =  AppDpo.getInstance().getScoreInfo();
			applyDpoScore(score);
			break;
		default:
			// Only the enum ordinal is logged.
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}

	public TabUnmarriedSelfFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be MainTabActivity.
		MainTabActivity activity = (MainTabActivity)getActivity();
		
		View v = inflater.inflate(R.layout.fragment_tab_self_unmarried,
				container, false);

		mLoadingView = v.findViewById(R.id.layLoading);
		
		ListView vInfo = (ListView)v.findViewById(R.id.self_info_list);
		View vHeader = (View) View.inflate(activity, R.layout.item_user_info_header, null);
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		vInfo.addHeaderView(vHeader);
		
		mUserInfoAdapter = new SelfInfoMeAdapter(getActivity(), null);
		
		mUserInfoView = new SelfInfoView(activity);
		// The adapter keeps this SelfInfoView, and the result handlers reach it through
		// getSelfInfoView.
		mUserInfoAdapter.setSelfInfoView(mUserInfoView);
		
		vInfo.setAdapter(mUserInfoAdapter);
		
		mAvatarView = (ImageView)vHeader.findViewById(R.id.avatar);
		mAvatarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuPhoto();
			}
		});
		
		mGenderAndAgeView = vHeader.findViewById(R.id.gender_age);
		mAddressView = (TextView)vHeader.findViewById(R.id.address);
		
		View vHeaderBar = vHeader.findViewById(R.id.bar);
		
		mReliableIndexView = (TextView)vHeaderBar.findViewById(R.id.bar_info1_value);
		((TextView)vHeaderBar.findViewById(R.id.bar_info1_name)).setText(R.string.reliable_index);

		mMyScoreView = (TextView)vHeaderBar.findViewById(R.id.bar_info2_value);
		((TextView)vHeaderBar.findViewById(R.id.bar_info2_name)).setText(R.string.coin);
		mCheckinView = (TextView) vHeaderBar.findViewById(R.id.bar_checkin);
		mCheckinView.setText(R.string.checkin);
		mCheckinView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUser me = AppContext.getCurrentUser();
				me.doCheckin(getActivity());				
			}
		});
		// The relation entry of the shared header bar is hidden on this tab.
		vHeaderBar.findViewById(R.id.bar_relation).setVisibility(View.GONE);
		
		// Must run after the header fields above are assigned, because displaySelfInfoHeader
		// writes into them.
		bindSelfInfo();
		
		mUserInfoView.bindImpression();
		return v;
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Registering before loadScoreInfo means a change event posted during the load reaches
		// this fragment; the cached score is shown first so the field is not blank while it loads.
		EventBus.getDefault().register(this);
		ScoreInfo score = AppDpo.getInstance().getScoreInfo();
		applyDpoScore(score);

		AppDpo.getInstance().loadScoreInfo(getActivity());	
	}
	

	@Override
	public void onStop() {
		super.onStop();
		
		// Paired with the registration in onStart, so events are received only while the fragment
		// is started.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onPause() {
		super.onPause();	
	}


	/**
	 * Every branch runs inside one try block; any exception, such as a JSON parse error, is
	 * printed and the rest of the handling is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Cancelled or failed results leave before the switch.
			if (resultCode != Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			int reqCode = requestCode;

			switch (reqCode) {
			// Gallery pick: the chosen image Uri is handed to the crop step.
			case 1: {
				if (data != null) {
					Uri imgUri = data.getData();
					PhotoPicker.startZoom(this, imgUri);
				}
			}
				break;
			// Crop result: the upload reads the cropped image from the PhotoPicker cache Uri, not
			// from the returned intent.
			case 2: {
				if (Activity.RESULT_OK == resultCode) {
					if (data != null) {
						uploadMyPhoto(PhotoPicker
								.getCacheRectPhotoUri(getActivity()));
					}
				}
			}
				break;
			// Camera result: the photo is in the cache Uri. With mSource 1 it is uploaded to the
			// album as a one-item list; otherwise it goes to the crop step for the avatar.
			case 3: {
				if (Activity.RESULT_OK == resultCode) {
					Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
					if (1 == mSource) {
						mSource = 0;
						ArrayList<Uri> photos = new ArrayList<Uri>();
						photos.add(imgUri);
						mUserInfoAdapter.getSelfInfoView().uploadAlbumPhotos(photos);
					} else
						PhotoPicker.startZoom(this, imgUri);
				}
			}
				break;
			// Photo menu result. With cmd 4 and source 1 it opens PhotoAddActivity (result 30);
			// with cmd 4 and any other source it opens the single-image picker; cmd 5 opens the
			// camera; any other cmd does nothing.
			case 22: {
				int command = data.getIntExtra("cmd", 0);
				mSource = data.getIntExtra("source", 0);
				if (4 == command)
					if (1 == mSource) {
						goPhotoAddActivity();
					} else
						PhotoPicker.startPick(this);
				else if (5 == command)
					PhotoPicker.startCapture(this);
			}
				break;
			// Photos chosen in PhotoAddActivity; a missing or empty list uploads nothing.
			case 30:{
				ArrayList<Uri> photos = data.getParcelableArrayListExtra("photos");
				if (photos != null && photos.size() != 0) 
					mUserInfoAdapter.getSelfInfoView().uploadAlbumPhotos(photos);
			}
				break;
			// Impression menu result: only cmd 3 deletes the impression at pos, and pos defaults
			// to -1.
			case 20:{
				int pos = data.getIntExtra("pos", -1);
				int command = data.getIntExtra("cmd", 0);
				if (3 == command)
					doDelImpression(pos);
			}
				break;
			// Profile edit result: updates the cached user name and the action bar title, then the
			// basic (bi) and detail (di) sections when their JSON strings are non-empty.
			case 31:{
				AppUser user = AppContext.getCurrentUser();
				user.setName(data.getStringExtra("name"));
				
				View v = getActivity().getActionBar().getCustomView();
				((TextView)v.findViewById(R.id.actionbar_tab_self_name)).setText(data.getStringExtra("name"));
				
				String biStr = data.getStringExtra("bi");
				if (biStr != null && !"".equals(biStr)) {
					JSONObject bi = new JSONObject(biStr);
					
					FriendInfoAdapter.updateFriendInfoBasic(mUserInfoView, bi);
				}
				
				String diStr = data.getStringExtra("di");
				if (diStr != null && !"".equals(diStr)) {
					JSONObject di = new JSONObject(diStr);
					
					FriendInfoAdapter.updateFriendInfoDetail(mUserInfoView, di);
				}
			}
				break;
			// Album edit result: the returned photo names replace the album view's list.
			case 32:{
				mUserInfoAdapter.getSelfInfoView().updateMyAlbum(data.getStringArrayListExtra("photos"), true);
			}
				break;
			// Impression edit result: a negative pos is ignored, and null data returns before the
			// second super call.
			case 33:{
				if (data != null) {
					int pos = data.getIntExtra("pos", -1);
					if (pos >= 0) {
						JSONObject imItem = new JSONObject(data.getStringExtra("item"));
					
						mUserInfoView.updateImpressionItem(pos, imItem, data.getIntExtra("action", 0));
					}
				} else 
					return;
			}
				break;
			case 34:{
				mUserInfoAdapter.getSelfInfoView().updateLabels();
			}
				break;
			// Share result: media -1 means nothing was chosen, 0 sends the profile as a friend
			// card message through MyFriends2Activity, and any other value shares through the
			// UMeng media in the extra.
			case 23:{
				int media = data.getIntExtra("media", -1);
				if (-1 != media) {
					if (0 == media) {
						FriendOverviewInfo info = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(mBi);
						EMMessage msg = EasemobUtils.createFriendCardMessage(getActivity(), "", info);
						
						Intent intent = new Intent(getActivity(), MyFriends2Activity.class);
						intent.putExtra("message", msg);
						startActivity(intent);
					} else {
						SHARE_MEDIA sm = (SHARE_MEDIA)data.getSerializableExtra("share_media");
						UMUtils.postShare(sm, getActivity(), UM_SOCIAL_SERVICE, mFriendId, mName, mPhoto);
					}
				}
			}
				break;
			// Each count keeps its current value when its extra is absent.
			case 36:{
				mFans = data.getIntExtra("fans", mFans);
				mLoves = data.getIntExtra("loves", mLoves);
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

	
	/**
	 * A missing check-in or a streak of 0 or less leaves the label at its default text.
	 */
	private void applyDpoCheckin(Checkin checkin) {
		if (checkin == null || checkin.mCheckinContinuous <= 0)
			return;
		String fmt = getResources().getString(R.string.task_detail_type_checkin_continuous);
		String continuous = String.format(fmt, AppDpo.getInstance().getCheckin().mCheckinContinuous);
		
		mCheckinView.setText(continuous);
	}
	
	/**
	 * A negative score leaves the coin text unchanged. The streak in info only decides whether to
	 * update the label; the number shown comes from AppDpo's check-in.
	 */
	private void applyDpoScore(ScoreInfo info) {
		if (info == null)
			return;
		
		if (info.mScore >= 0)
			mMyScoreView.setText(String.valueOf(info.mScore));
		
		if (info.mContinuousCheckin > 0) {
			String fmt = getResources().getString(R.string.task_detail_type_checkin_continuous);
			String continuous = String.format(fmt, AppDpo.getInstance().getCheckin().mCheckinContinuous);
			
			mCheckinView.setText(continuous);
		}
	}
	
	/**
	 * Opens the photo menu, whose answer comes back as result 22; when external storage is not
	 * mounted the intent carries action 1.
	 */
	private void showMenuPhoto() {
		Intent intent = new Intent(getActivity(), WidgetMenuPhoto.class);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			intent.putExtra("action", 1);
		startActivityForResult(intent, 22);
		
		// The slide-in animation is set right after the start call so it applies to that
		// transition.
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	
	/**
	 * The object returned by getFriendInfoDetailEx, when non-null, is shown at once. The callback
	 * shows the response when it arrives, but only when rc is 0, and then refreshes both the
	 * header and the list.
	 */
	private void bindSelfInfo() {
		try {
			AppUser user = AppContext.getCurrentUser();
			FriendBiz biz = new FriendBiz(getActivity());
			
			JSONObject jbi = biz.getFriendInfoDetailEx(user.getUid(), new RrhnCallback() {
				
				@Override
				public void onSuccess(final JSONObject json) {
					try {						
						if (json.getInt("rc") == 0) {
							if (!json.isNull("bi")) {
								JSONObject bi = json.getJSONObject("bi");
								displaySelfInfoHeader(bi);
							}
							
							if (!json.isNull("di")) {
								JSONObject di = json.getJSONObject("di");
								// The reliability index is read from the detail section; a missing
								// "reliable" key throws and skips the list update below.
								int reliableIndex = di.getInt("reliable");
								
								mReliableIndexView.setText(String.valueOf(reliableIndex));
							}
							
							mUserInfoAdapter.updateFriendInfo(json);
							mUserInfoAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(int code) {
					// The failure code is used as a string resource id for the toast.
					String text = getActivity().getString(code);
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				}
			}, null);
			
			if (jbi != null) {
				// A returned object without "bi" throws here, and the exception is printed.
				displaySelfInfoHeader(jbi.getJSONObject("bi"));
				
				mUserInfoAdapter.updateFriendInfo(jbi);
				mUserInfoAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the header from basic info: it records the JSON, name and photo for sharing, sets
	 * the action bar title, avatar, gender icon (gd 1 is male, any other value female, missing
	 * leaves the icon as it is), age and address.
	 */
	private void displaySelfInfoHeader(JSONObject item) {
		try {
			AppContext.getCurrentUser().setName(item.getString("nn"));
			mBi = item;
			// The user id is narrowed to int for the share call.
			mFriendId = (int) AppContext.getCurrentUser().getUid();
			mName = item.getString("nn");
			mPhoto = item.isNull("ph") ? null : item.getString("ph");
			
			View v = getActivity().getActionBar().getCustomView();
			((TextView)v.findViewById(R.id.actionbar_tab_self_name)).setText(item.getString("nn"));
			
			if (!item.isNull("ph"))
				FriendInfoAdapter.displayPhoto(mAvatarView, item.getString("ph"));
	
			if (!item.isNull("gd")) {
				if (1 == item.getInt("gd"))
					((ImageView) mGenderAndAgeView.findViewById(R.id.gender)).setImageResource(R.drawable.ic_male);
				else
					((ImageView) mGenderAndAgeView.findViewById(R.id.gender)).setImageResource(R.drawable.ic_female);
			}
			// "age" is read with getInt, so a missing age throws and leaves the address unset.
			String age = getResources().getString(R.string.age_format, String.valueOf(item.getInt("age")));
			((TextView) mGenderAndAgeView.findViewById(R.id.age)).setText(age);
	
			ResourceBiz biz = new ResourceBiz(getActivity());
			String province;
			String city;
	
			// When rs is missing or 0, both parts are empty. Otherwise the first area entry is the
			// province, and the second is the city only when the list has exactly two entries.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				province = "";
				city = "";
			} else {
				List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));
				
				province = list.get(0).getValue();
				if (2 == list.size())
					city = list.get(1).getValue();
				else
					city = "";
			}
			// For example, rs 0 formats the address with two empty strings.
			String addres = getResources().getString(R.string.address_format, province, city);
			mAddressView.setText(addres);
		} catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * First step of an avatar change: shows the loading view and uploads the image. On rc 0 the
	 * returned image id goes to setMyPhoto, which ends the loading; on failure this method ends
	 * the loading and shows a toast.
	 */
	private void uploadMyPhoto(Uri uri) {
		startLoading();

		ResourceBiz biz = new ResourceBiz(getActivity(),
				new OnVNetCallbackListener() {
					// Written by OnGetResponse and read by OnUpdateView; it stays null when the
					// body cannot be parsed, which leads to the failure branch.
					private JSONObject json;

					@Override
					public void OnGetResponse(HttpEntity entity) {
						try {
							String content = EntityUtils.toString(entity);
							json = new JSONObject(content);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnUpdateView(boolean b, View view) {
						try {
							if (json != null && json.getInt("rc") == 0) {
								final String imgName = json.getString("id");
								setMyPhoto(imgName);
							} else {
								endLoading();
								String text = getActivity().getResources()
										.getString(R.string.msg_fail_upload_photo);
								Toast.makeText(getActivity(), text,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		biz.uploadImage(uri);
	}
	
	/**
	 * Shows the overlay and spins its image every 800 ms until endLoading cancels it.
	 */
	private void startLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		
		View img = mLoadingView.findViewById(R.id.imgLoading);
		Animation ra = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		ra.setDuration(800);
		ra.setRepeatCount(Animation.INFINITE);
		img.startAnimation(ra);
	}
	
	private void endLoading() {
		mLoadingView.setVisibility(View.GONE);
	
		View img = mLoadingView.findViewById(R.id.imgLoading);
		// The cancel only runs when an animation is still attached to the image.
		if (img.getAnimation() != null)
			img.getAnimation().cancel();
	}
	
	/**
	 * Second step of an avatar change: it tells the account service the new image id. This
	 * response body is gzip-compressed and is decompressed before parsing. On rc 0 it stores the
	 * photo on the current user, saves the account, loads the middle-size avatar and refreshes the
	 * album. The loading view is hidden on both branches.
	 */
	private void setMyPhoto(final String imgName) {
		AccountBiz biz = new AccountBiz(getActivity(), new OnVNetCallbackListener() {
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] buf = EntityUtils.toByteArray(entity);

					String result = GZipUtils.decompress(buf);
					json = new JSONObject(result);

					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean b, View view) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						AppUser user = AppContext.getCurrentUser();
						user.setPhoto(imgName);
						AppContext.saveUserAccount(getActivity());

						final String fname = ImageNameFormater.format(
								2, imgName);
						String imgUrl = PlatformConfig.getHeadPicUrl(
								"middle", imgName);
						ImageUtils.loadImageAsync(mAvatarView, imgUrl, fname,
								1, 1);
						
						mUserInfoAdapter.getSelfInfoView().updateMyAlbum();
					} else {
						String text = getActivity().getResources()
								.getString(R.string.msg_fail_upload_photo);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
								.show();
					}

					endLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		biz.updateMyPhoto(imgName);
	}
	
	private void goPhotoAddActivity() {
		Intent intent = new Intent(getActivity(), PhotoAddActivity.class);
		startActivityForResult(intent, 30);
	}
	
	/**
	 * Throws JSONException when the impression at pos has no "id"; the loading view is passed to
	 * the request.
	 */
	private void doDelImpression(final int pos) throws JSONException {
		FriendBiz biz = new FriendBiz(getActivity());
		
		JSONObject item = mUserInfoView.getImpressionItem(pos);
		biz.deleteImpression(AppContext.getCurrentUser().getUid(), item.getLong("id"), new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Updates the entry at pos with a null item and action 1 once the server
					// accepts the delete.
					mUserInfoView.updateImpressionItem(pos, null, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				String text = getActivity().getResources()
						.getString(R.string.msg_fail_delete);
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
						.show();
			}
		}, mLoadingView);	
	}
}
