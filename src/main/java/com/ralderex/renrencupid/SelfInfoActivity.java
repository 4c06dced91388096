/*
 * Shows the signed-in user's own profile: a ListView whose header holds the photo, love and fan
 * counts, coins and the check-in button, with the body filled by SelfInfoMeAdapter and its
 * SelfInfoView. On creation it wires the header, then loads profile details through FriendBiz and
 * the score through AccountBiz. Both calls report back through RrhnCallback objects that write
 * into shared fields (name, photo, bi, myLove, loveMe, loves, fans) and refresh the views. Child
 * screens for the photo menu, picker, share bar, fan lists and impressions report back through
 * onActivityResult, keyed by request code. A head photo is uploaded in two chained requests:
 * uploadMyPhoto, then setMyPhoto, with the loading overlay spanning both.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ralderex.renrencupid.utils.AppUtils;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.TextUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.SelfInfoView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoActivity extends Activity {
	private TextView tvTitle;
	private SelfInfoMeAdapter infoAdapter;
	private SelfInfoView selfView;
	
	private ListView lv;
	
	private View headerView;
	private ImageView ivPhoto;
	private TextView tvRel; //share
	private View vGender;
	private View vMarriage;
	private TextView tvLoves;
	private TextView tvFans;
	private TextView tvCoins;
	private TextView tvCheckin;
	
	private String photo;
	
	private View vLoading;
	
	/**
	 * Starts as the current user's uid and is replaced by the "id" of the basic info; it is passed
	 * to UMUtils.postShare.
	 */
	private int friendId;
	private String name;
	
	/**
	 * Raw text of the "fd" array, passed unparsed to MyFansActivity as the "myLove" extra.
	 */
	private String myLove; //My love list
	private String loveMe; //Love me list of friends
	
	/**
	 * Set from the length of the "fd" array, or from the "loves" extra returned under request 36.
	 */
	private int loves; //total num of my love
	private int fans; //total num of fans fond me
	
	private int gender;
	/**
	 * Read from the photo menu's "source" extra. It is reset to 0 after a camera shot goes to the
	 * album, so the next capture takes the head-photo path.
	 */
	private int source; //1 means album photo add, otherwise head photo
	
	/**
	 * The last basic-info object from the server, converted into a friend card when sharing
	 * through chat (media 0).
	 */
	private JSONObject bi;
	
	/**
	 * Shared social service, configured in initialize and used by UMUtils.postShare for external
	 * shares.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("dev","Here is selfinfo of single.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		this.initializeActionBar();
		this.initialize();
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// A married value other than 1 relaunches the profile screen through IntentUtils and
		// finishes this one. bindMyScore below still runs in that case because there is no return.
		if (1 != AppContext.getCurrentUser().getMarried()){
			IntentUtils.goSelfInfoActivity(this);
			finish();
		}
		// On first launch the score is requested twice, once from initialize and once here, since
		// onResume follows onCreate.
		this.bindMyScore();
	}
	
	private void initializeActionBar() {
		this.tvTitle = (TextView)findViewById(R.id.action_title);
		
		/* Left */
		View vLeft = (View)findViewById(R.id.action_left);
		vLeft.setVisibility(View.VISIBLE);
		vLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		/* Right */
		TextView tvRight = (TextView)findViewById(R.id.action_right);
		tvRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSettingsActivity();
			}
		});
	}
	
	private void initialize(){
		AppUser user = AppContext.getCurrentUser();
		friendId = user.getUid();
		gender = user.getGender();
		
		vLoading = (View)findViewById(R.id.layLoading);
		
		UMUtils.initializeSocialConfig(this, mController);
		
		lv = (ListView)findViewById(R.id.lvSelfView);
		LayoutInflater inflater = 
    			(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.item_self_info_basic, lv, false);
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		lv.addHeaderView(headerView);
		
		// Starts with no data; updateFriendInfo fills it once the profile JSON is available.
		infoAdapter = new SelfInfoMeAdapter(this, null);
		selfView = new SelfInfoView(this);
		infoAdapter.setSelfInfoView(selfView);
		
		lv.setAdapter(infoAdapter);
		
		/* Init ui of header view */
        this.ivPhoto = (ImageView)headerView.findViewById(R.id.ivPhoto);
        this.ivPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenuPhoto();
			}
		});
        
        tvRel = (TextView)headerView.findViewById(R.id.tvRelation);
        // The relation label is reused as a share button but starts hidden; its clicks go to
        // onShareClick.
        tvRel.setText(R.string.share);
        tvRel.setVisibility(View.GONE);
        tvRel.setOnClickListener(onShareClick);
        
        vGender = (View)headerView.findViewById(R.id.vGender);
        vMarriage = (View)headerView.findViewById(R.id.vMarriage);
        View vMyLoved = (View)headerView.findViewById(R.id.layLove);
        vMyLoved.setVisibility(View.VISIBLE);
        vMyLoved.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored until a server response has set name, because only then do myLove and
				// loveMe hold data.
				if (TextUtils.isEmpty(name)) return;
				goMyFansActivity(0);
			}
		});
        tvLoves = (TextView)vMyLoved.findViewById(R.id.tvLoves);
        View vMyFans = (View)headerView.findViewById(R.id.layFans);
        vMyFans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name)) return;
				goMyFansActivity(1);
			}
		});
        tvFans = (TextView)vMyFans.findViewById(R.id.tvFans);
        
        View vCoins = (View)headerView.findViewById(R.id.layCoins);
        vCoins.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goRrhnTaskActivity();
			}
		});
        tvCoins = (TextView)vCoins.findViewById(R.id.tvCoinNum);
        
        tvCheckin = (TextView)headerView.findViewById(R.id.tvCheckin);
        tvCheckin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCheckin();
			}
		});
        
        // Runs after gender has been copied from the current user at the top of this method.
        this.setSexyView();
        this.bindSelfInfo();
        this.bindMyScore();

        this.selfView.bindImpression();
	}
	
	private void closeWindow(){
		this.finish();
	}
	
	/**
	 * Set some view with gender of self.
	 */
	private void setSexyView(){
		// Gender 1 deselects both indicator views; any other value selects them.
		if (this.gender == 1) {
			this.vGender.setSelected(false);
			this.vMarriage.setSelected(false);
		} else {
			this.vGender.setSelected(true);
			this.vMarriage.setSelected(true);
		}	
	}
	
	/**
	 * Go to the rendaren task activity
	 */
	private void goRrhnTaskActivity(){
		Intent i = new Intent(this, RrhnTaskActivity.class);
		this.startActivity(i);
	}
	
	private void goSettingsActivity(){
		Intent i = new Intent(this, SettingsActivity.class);
		this.startActivity(i);
	}
	
	/**
	 * The index picks which list MyFansActivity opens (0 for my loves, 1 for fans). Request 36
	 * brings updated counts back.
	 */
	private void goMyFansActivity(int index){
		Intent i = new Intent(this, MyFansActivity.class);
		i.putExtra("index", index);
		i.putExtra("myLove", this.myLove);
		i.putExtra("loveMe", this.loveMe);
		this.startActivityForResult(i, 36);
	}
	
	private void goPhotoAddActivity(){
		Intent i = new Intent(this, PhotoAddActivity.class);
		// Request 30 returns the chosen album photos, which case 30 uploads.
		this.startActivityForResult(i, 30);
	}
	
	/**
	 * Binds the current user's info.
	 */
	private void bindSelfInfo(){
		// getFriendInfoDetailEx may return a JSON object directly and also deliver one to
		// onSuccess. Both go through the same steps, but the callback first requires rc 0 and a
		// non-null "bi".
		try {
			AppUser user = AppContext.getCurrentUser();			
			FriendBiz biz = new FriendBiz(this);
			JSONObject json = biz.getFriendInfoDetailEx(user.getUid(), new RrhnCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					try{
						if (json.getInt("rc") == 0) {
							if (!json.isNull("bi")){
								 SelfInfoActivity.this.displaySelfInfoHeader(json.getJSONObject("bi"));
							}
							
							if (!json.isNull("fd")){
								SelfInfoActivity.this.myLove = json.getString("fd");
								if (!TextUtils.isEmpty(SelfInfoActivity.this.myLove)){
									// loves counts the array elements while myLove keeps the text;
									// for example, an "fd" holding three entries shows "3". A
									// non-array "fd" throws and the catch skips the adapter
									// update.
									SelfInfoActivity.this.loves = json.getJSONArray("fd").length();
									SelfInfoActivity.this.showMyLove();
								}
							}
							if (!json.isNull("fr")){
								SelfInfoActivity.this.loveMe = json.getString("fr");
							}
							// The adapter gets the whole response, so it reads the detail sections
							// itself.
							SelfInfoActivity.this.infoAdapter.updateFriendInfo(json);
			        		SelfInfoActivity.this.infoAdapter.notifyDataSetChanged();
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onFail(int rc) {
					// The failure code is used directly as a string resource id for the toast.
					String msg = SelfInfoActivity.this.getString(rc);
					Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}		
				
			}, null);
			
			//Set Basic Info for first time;
			if (null != json){
				// Unlike the callback, this path checks neither rc nor whether "bi" is null. A
				// missing "bi" throws JSONException and the outer catch skips the remaining steps.
				this.displaySelfInfoHeader(json.getJSONObject("bi"));
				
				if (!json.isNull("fd")){
					myLove = json.getString("fd");
					if (!TextUtils.isEmpty(myLove)){
						loves = json.getJSONArray("fd").length();
						showMyLove();
					}
				}
				
				if (!json.isNull("fr")){
					loveMe = json.getString("fr");
				}
				
				//Set detail info to adapter.
				infoAdapter.updateFriendInfo(json);
        		infoAdapter.notifyDataSetChanged();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This is score view that shows credit coins of single.
	 */
	private void bindMyScore(){
		AccountBiz biz = new AccountBiz(this);
		biz.getMyScore(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try{
					// Only rc 0 updates the view. A null or failed response is silently ignored
					// here.
					if (null != json && 0 == json.getInt("rc")){
						SelfInfoActivity.this.displayMyScore(json);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int rc) {
				String msg = SelfInfoActivity.this.getString(rc);
				Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		
		
		}, null);
	}
	
	/**
	 * Click listener of share action.
	 */
	private OnClickListener onShareClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sharing needs a name from the server; both null and empty mean the profile has not
			// loaded yet.
			if (SelfInfoActivity.this.name == null) return;
			if ("".equals(SelfInfoActivity.this.name)) return;
			SelfInfoActivity.this.showMenuShare();
		}
	};
	
	private void showMenuPhoto(){
		Intent i = new Intent(this, WidgetMenuPhoto.class);
		// When external storage is not mounted, the menu gets action 1. Its choice returns as
		// request 22.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			i.putExtra("action", 1);
		}
		startActivityForResult(i, 22);
		// Slides the menu in from the bottom; 0 gives this activity no exit animation.
		this.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	private void displaySelfInfoHeader(JSONObject item){
		try{
			this.bi = item;
			// Keys are read in order, so a missing "id", "nn", "ph" or "fc" throws and stops the
			// steps after it, including showMyFans.
			this.friendId = item.getInt("id");
			this.name = item.getString("nn");
			this.photo = item.getString("ph");
			this.tvTitle.setText(this.name);
			this.fans = item.getInt("fc");
			
			// The image is loaded only when "ph" is not JSON null.
			if (!item.isNull("ph")){
				this.photo = item.getString("ph");
				FriendInfoAdapter.displayPhoto(this.ivPhoto, this.photo);
			}
			
			this.showMyFans();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showMyLove(){
		tvLoves.setText(String.valueOf(this.loves));
	}
	
	private void showMyFans(){
		tvFans.setText(String.valueOf(this.fans));
	}
	
	private void displayMyScore(JSONObject json){
		try {
			boolean isCheckin = AppUtils.isCheckinToday(this);
			// The button is disabled once AppUtils reports today's check-in.
			this.tvCheckin.setEnabled(!isCheckin);

			// A "checkin" of 0 shows the plain label; any other value is formatted into
			// checkin_format_0, e.g. 5 gives that string with 5.
			if (0 == json.getInt("checkin")){
        		this.tvCheckin.setText(R.string.checkin);
        	} else {
        		this.tvCheckin.setText(
        				this.getString(R.string.checkin_format_0, 
        						json.getInt("checkin")));
        	}
			this.tvCoins.setText(json.getString("score"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doCheckin(){
		AccountBiz biz = new AccountBiz(this);
		// The check-in response goes through displayMyScore, so it must carry "checkin" and
		// "score" like the score response, or the catch swallows the error.
		biz.checkin(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (null != json && 0 == json.getInt("rc")){
						SelfInfoActivity.this.displayMyScore(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int rc) {
				String msg = SelfInfoActivity.this.getString(rc);
				Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	/**
	 * pos indexes SelfInfoView's impression list and the item's "id" is sent for deletion. A
	 * missing "id" throws JSONException to onActivityResult's catch. On success the slot is
	 * updated with a null item and action 1; vLoading is passed to the request.
	 */
	private void doDelImpression(final int pos) throws JSONException{
		FriendBiz biz = new FriendBiz(this);
		JSONObject item = this.selfView.getImpressionItem(pos);
		biz.deleteImpression(AppContext.getCurrentUser().getUid(), item.getLong("id"), 
				new RrhnCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						try{
							SelfInfoActivity.this.selfView.updateImpressionItem(pos, null, 1);
						} catch (Exception e){
							e.printStackTrace();
						}						
					}

					@Override
					public void onFail(int rc) {
						String msg = SelfInfoActivity.this.getResources().getString(R.string.msg_fail_delete);
						Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
			
		}, this.vLoading);
	}
	
	/**
	 * Set new photo to my info.
	 * @param imgName
	 */
	private void setMyPhoto(final String imgName){
		// Second step of a head-photo change, sending the uploaded image name to the account. The
		// listener keeps the parsed reply in its own field between OnGetResponse and OnUpdateView,
		// so a failed read leaves it null and the failure toast shows.
		AccountBiz biz = new AccountBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity he) {
				try {
					byte[] data = EntityUtils.toByteArray(he);
			    	// This reply is gzip-compressed and must be decompressed before parsing,
			    	// unlike the plain-text upload reply.
			    	String json_orig = GZipUtils.decompress(data);
			    	
					this.json = new JSONObject(json_orig);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean ok, View v) {
				try {
					if (null != this.json && 0 == this.json.getInt("rc") ){
						AppUser user = AppContext.getCurrentUser();
						// On success the new name is saved into the current user and persisted
						// before the header image is reloaded from the "middle" size URL.
						user.setPhoto(imgName);
						AppContext.saveUserAccount(SelfInfoActivity.this);
						
						//Update Photo
						String photo = ImageNameFormater.format(2, imgName);
						String url = PlatformConfig.getHeadPicUrl("middle", imgName);
						ImageUtils.loadImageAsync(SelfInfoActivity.this.ivPhoto, url, photo, 
								1, 1);
						
						SelfInfoActivity.this.infoAdapter.getSelfInfoView().updateMyAlbum();
					} else {
						String msg = SelfInfoActivity.this.getResources().getString(R.string.msg_fail_upload_photo);
						Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
					// Hides the overlay started by uploadMyPhoto, on success or failure, unless an
					// exception occurs first.
					SelfInfoActivity.this.endLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		biz.updateMyPhoto(imgName);
	}
	
	/**
	 * Upload photo to server side.
	 * @param uri, photo uri.
	 */
	private void uploadMyPhoto(Uri uri){
		// The overlay stays up across both requests; it is hidden here only on failure and
		// otherwise by setMyPhoto.
		this.startLoading();
		ResourceBiz biz = new ResourceBiz(this, new OnVNetCallbackListener(){
			private JSONObject json;
			
			@Override
			public void OnGetResponse(HttpEntity he) {
				try {
					String json_orig = EntityUtils.toString(he);
					this.json = new JSONObject(json_orig);
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean ok, View v) {
				try{
					if (null != this.json && 0 == this.json.getInt("rc")){
						// The "id" returned by the upload is the image name passed to setMyPhoto.
						String imgName = this.json.getString("id");
						SelfInfoActivity.this.setMyPhoto(imgName);
					} else {
						SelfInfoActivity.this.endLoading();
						String msg = SelfInfoActivity.this.getResources().getString(R.string.msg_fail_upload_photo);
						Toast.makeText(SelfInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		biz.uploadImage(uri);
	}
	
	private void showMenuShare(){
		Intent i = new Intent(this, ShareBarActivity.class);
		this.startActivityForResult(i, 23);
		SelfInfoActivity.this.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		try {
			// Non-OK results pass straight to super, so the RESULT_OK checks in the cases below
			// always hold.
			if (RESULT_OK != resultCode){
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			
			switch (requestCode) {
			// Head-photo flow: menu (22) leads to gallery pick (1) or capture (3), then zoom (2),
			// then uploadMyPhoto.
			case 1: //choose from os gallery
				if (null != data) {
					Uri uri = data.getData();
					PhotoPicker.startZoom(this, uri);
				}	
				break;
			case 2: //onPhotoZoomed
				if (RESULT_OK == resultCode && null != data){
					this.uploadMyPhoto(PhotoPicker.getCacheRectPhotoUri(this));
				}
				break;
			case 3: //onPhotoCaptured
				if (RESULT_OK == resultCode) {
					Uri uri = PhotoPicker.getCachePhotoUri(this);
					// A capture from the album source goes straight to album upload without
					// zooming.
					if (1 == this.source){
						this.source = 0;
						ArrayList<Uri> photos = new ArrayList<Uri>();
						photos.add(uri);
						this.infoAdapter.getSelfInfoView().uploadAlbumPhotos(photos);
					} else {
						PhotoPicker.startZoom(this, uri);
					}
				}
				break;
			case 20: //delete impression command
				int pos = data.getIntExtra("pos", -1);
				int command = data.getIntExtra("cmd", 0);
				// Only command 3 deletes the impression at pos; other commands are ignored.
				if (3 == command){
					this.doDelImpression(pos);
				}
				break;
			case 22: //Photo menu
				command = data.getIntExtra("cmd", 0);
				this.source = data.getIntExtra("source", 0);
				if (4 == command){ //from local gallery
					// With album source the gallery choice opens the multi-select PhotoAddActivity
					// (request 30); otherwise it picks a single head photo.
					if (1 == this.source) {
						this.goPhotoAddActivity();
					}else {
						PhotoPicker.startPick(this);
					}
				} else if (5 == command){ //from camera capture
					PhotoPicker.startCapture(this);
				}
				break;
			case 23: //Share the card to friend
				int media = data.getIntExtra("media", -1);
				if (-1 != media){
					// Media 0 builds a friend card from bi as a chat message and opens
					// MyFriends2Activity to choose a recipient. Other values share through the
					// social service with the share_media extra.
					if (0 == media){
						FriendOverviewInfo fs = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(this.bi);
						EMMessage message = EasemobUtils.createFriendCardMessage(this, "", fs);
						Intent i = new Intent(this, MyFriends2Activity.class);
						i.putExtra("message", message);
						this.startActivity(i);
					} else {
						SHARE_MEDIA sMedia = (SHARE_MEDIA)data.getSerializableExtra("share_media");
						UMUtils.postShare(sMedia, this, mController, this.friendId, this.name, this.photo);
					}
				}
				break;
			case 30: //When choose photos from protofolio.
				ArrayList<Uri> uuris = data.getParcelableArrayListExtra("photos");
				if (null != uuris && 0 != uuris.size()){
					this.infoAdapter.getSelfInfoView().uploadAlbumPhotos(uuris);
				}
				break;
			case 31: //When edit basic/detail info. 
				// Edited basic and detail info are applied straight to the views found from the
				// window's decor view; empty or missing strings are skipped.
				this.tvTitle.setText(data.getStringExtra("name"));
				String biStr = data.getStringExtra("bi");
				if (null != biStr && !("".equals(biStr))){
					JSONObject bi = new JSONObject(biStr);
					FriendInfoAdapter.updateFriendInfoBasic(this.getWindow().getDecorView(), bi);
				}
				
				String diStr = data.getStringExtra("di");
				if (null != diStr && !("".equals(diStr))){
					JSONObject di = new JSONObject(diStr);
					FriendInfoAdapter.updateFriendInfoDetail(this.getWindow().getDecorView(), di);
				}
				
				break;
			case 32: //Album photos updated.
				this.infoAdapter.getSelfInfoView().updateMyAlbum(
						data.getStringArrayListExtra("photos"), true);
				break;
			case 33: //Impression item changed
				// Returns without calling super when no data came back.
				if (null == data) return;
				pos = data.getIntExtra("pos", -1);
				if (pos >= 0){
					JSONObject imItem = new JSONObject(data.getStringExtra("item"));
					this.selfView.updateImpressionItem(pos, imItem, data.getIntExtra("action", 0));
				}
				break;
			case 34: //Labels changed
				this.infoAdapter.getSelfInfoView().updateLabels();
				break;
			case 36:
				// Missing extras keep the current counts before both labels are redrawn.
				this.fans = data.getIntExtra("fans", this.fans);
				this.loves = data.getIntExtra("loves", this.loves);
				this.showMyLove();
				this.showMyFans();
				break;
			}
			
			// Handled results also reach the superclass after the switch.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Start loading request
	 */
	private void startLoading(){
		vLoading.setVisibility(View.VISIBLE);
		View vr = vLoading.findViewById(R.id.imgLoading);
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		anim.setDuration(800);//设置动画持续时间
		// Keeps spinning until endLoading cancels it.
		anim.setRepeatCount(Animation.INFINITE);
		vr.startAnimation(anim);
	}
	
	/**
	 * End loading
	 */
	private void endLoading(){
		vLoading.setVisibility(View.GONE);
		View vr = vLoading.findViewById(R.id.imgLoading);
		// getAnimation is null if startLoading never ran, so cancel is skipped.
		if (null != vr.getAnimation()){
			vr.getAnimation().cancel();
		}
	}

}
