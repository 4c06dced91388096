/*
 * Shows another user's profile: an avatar header with gender, age, region, reliable index, fan
 * count and relation badge, a list of impressions and labels, and buttons to message, favourite or
 * share. onCreate reads the "name", "fid" and "gender" extras, builds the list, then
 * bindFriendInfo asks FriendBiz for details; both a JSONObject returned directly by that call and
 * the one handed to onSuccess feed the adapter and displayFriendInfoHeader. That method stores
 * photo, mid, fans, favState, relation and mAccountStatus, which the click handlers,
 * displayRelation and showFavNum later read. A successful favourite toggle sets dirty so closing
 * returns RESULT_OK, and results from the share menu and impression screens arrive in
 * onActivityResult by request code.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ShowBigImage;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.SelfInfoOtherAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.SelfInfoOtherView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.AbstractMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	private ImageView ivPhoto;
	private TextView tvTitle,tvLoves,tvFans,tvRel,tvMail,btnFav;
	
	private String name,photo;
	private int friendId,gender,fans;
	private String mid;
	private int relation;
	private JSONObject bi;
	/**
	 * Set only after a successful favourite change; closeWindow then reports RESULT_OK so the
	 * caller can refresh.
	 */
	private boolean dirty;
	private View vGender,vMarriage;
	
	private ListView lv;
    private SelfInfoOtherAdapter infoAdapter;
    private SelfInfoOtherView selfView;
	
	/**
	 * Ignores taps until details have loaded, because mid is assigned only in
	 * displayFriendInfoHeader and the share flow needs a name.
	 */
	private OnClickListener onShareClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (name == null || "".equals(name) || mid == null)
				return;
			
			showMenuShare();
		}
	};
	

	private final UMSocialService UM_SOCIAL_SERVICE = UMServiceFactory.getUMSocialService(
			"com.umeng.share");
	private View mLoadingView = null;
	/**
	 * Starts at 1 and is replaced by "pst" when the details carry it; 1 makes the avatar open the
	 * big image and mail open chat, 3 sends both to the share menu.
	 */
	private int mAccountStatus = 1;
	private ImageView mAvatarView = null;
	private View mGenderAndAgeView = null;
	private TextView mAddressView = null;
	private TextView mReliableIndexView = null;
	private TextView mMyFansView = null;
	private TextView mRelationView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		// The intent's name fills the title right away; displayFriendInfoHeader later replaces it
		// with "nn".
		name = getIntent().getStringExtra("name");
		tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(name);

		View action_left = findViewById(R.id.action_left);
		action_left.setVisibility(View.VISIBLE);
		action_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeWindow();				
			}
		});
		
		TextView tvAdd = (TextView) findViewById(R.id.action_right);
		tvAdd.setVisibility(View.GONE);
	}
	
	private void initialize() {
		Intent intent = getIntent();
		// A missing "fid" gives 0, and a missing "gender" gives 2, which is what chat receives
		// until "gd" arrives.
		friendId = intent.getIntExtra("fid", 0);
		gender = intent.getIntExtra("gender", 2);
		mLoadingView = findViewById(R.id.layLoading);
		UMUtils.initializeSocialConfig(this, UM_SOCIAL_SERVICE);

		lv = (ListView)findViewById(R.id.lvSelfView);
		// Header and footer are added before setAdapter, which older ListView versions require.
		View headerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_user_info_header, lv, false);
        lv.addHeaderView(headerView);
        View footerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_self_info_footer, lv, false);
        lv.addFooterView(footerView);
		// Created with no data; updateFriendInfo fills it once the details arrive.
		infoAdapter = new SelfInfoOtherAdapter(this, null);
		selfView = new SelfInfoOtherView(this);
        selfView.setFriendId(friendId);
        infoAdapter.setSelfInfoView(selfView);
		lv.setAdapter(infoAdapter);
        // Update header view.
        mAvatarView = (ImageView) headerView.findViewById(R.id.avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than 1 or 3 only logs a warning, so the avatar does nothing
                // then.
                if (mAccountStatus == 1) {
                    // Show big image
                    showBigImage();
                } else if (mAccountStatus == 3) {
                    // Show share.
                    showMenuShare();
                } else {
                    elog.w("mAccountStatus(%d) is invalid here!!!", mAccountStatus);
                }
            }
        });
        mGenderAndAgeView = headerView.findViewById(R.id.gender_age);
        mAddressView = (TextView) headerView.findViewById(R.id.address);
        View barView = headerView.findViewById(R.id.bar);
        mReliableIndexView = (TextView) barView.findViewById(R.id.bar_info1_value);
        ((TextView) barView.findViewById(R.id.bar_info1_name)).setText(R.string.reliable_index);
        mMyFansView = (TextView) barView.findViewById(R.id.bar_info2_value);
        ((TextView) barView.findViewById(R.id.bar_info2_name)).setText(R.string.fans);
        mRelationView = (TextView) barView.findViewById(R.id.bar_relation);
        // Hide check-in view.
        barView.findViewById(R.id.bar_checkin).setVisibility(View.GONE);
		View btnConnect = findViewById(R.id.btnConnect);
		btnConnect.setOnClickListener(onShareClick);
		tvMail = (TextView) findViewById(R.id.btnMail);
		// Stays disabled until displayRelation enables it for status 1 or relation 1.
		tvMail.setEnabled(false);
		tvMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Status 3 redirects to sharing; otherwise chat opens only once mid has been
	            // loaded.
	            if (mAccountStatus == 3) {
	                showMenuShare();
	            } else if (mid != null)
					IntentUtils.goChatActivity(
							FriendInfoActivity.this, mid, 1,
							gender, name);							
			}
		});
	
		btnFav = (TextView) findViewById(R.id.btnFav);		
		btnFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavClick();
			}
		});
		tvFans = (TextView) findViewById(R.id.tvFans);

		// Details are requested first; impressions are bound by the view itself, independently of
		// that request.
		bindFriendInfo();
		selfView.bindImpression();
	}
	
	/**
	 * Both the back button and the left action button end here, so either path reports a favourite
	 * change.
	 */
	private void closeWindow() {
		if (dirty)
			setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Gender 1 clears selection on both views; any other value, including the default 2, selects
	 * them.
	 */
	private void setSexyView() {
		if (gender == 1) {
			vGender.setSelected(false);
			vMarriage.setSelected(false);
		}
		else {
			vGender.setSelected(true);
			vMarriage.setSelected(true);
		}
	}
	
	/**
	 * Returns without action when no photo key has been loaded.
	 */
	private void showBigImage() {
		if (photo==null || "".equals(photo))
			return;
		String fname = ImageNameFormater.format(3, photo);
		String imgUrl = PlatformConfig.getHeadPicUrl("origin", photo);
        Intent intent = new Intent(this, ShowBigImage.class);
	    Bitmap bm = LocalFileUtils.getBitmap(this, fname);
	    // When a bitmap for the format-3 name exists locally, only that name is passed; otherwise
	    // the format-3 name goes as "fname", the format-2 name as "name" and the origin URL as
	    // "remotepath".
	    if (bm!=null)
        	intent.putExtra("name", fname);
	    else {
            intent.putExtra("fname", fname);
        	fname = ImageNameFormater.format(2, photo);
            intent.putExtra("name", fname);
	    	intent.putExtra("remotepath", imgUrl);
	    }
        startActivity(intent);
	}
	
	/**
	 * Mail is enabled with the mail label for status 1, or with the invite label when relation is
	 * 1; in every other case it keeps its current state.
	 */
	private void displayRelation() {
        if (mAccountStatus == 1) {
            tvMail.setEnabled(true);
            tvMail.setText(R.string.mail);
        } else if (relation == 1) {
            tvMail.setEnabled(true);
            tvMail.setText(R.string.invite_active);
        }
		
		// Made visible first, so a badge hidden by an earlier call reappears when favState changes
		// back.
		mRelationView.setVisibility(View.VISIBLE);
		if (relation == 2) {
            mRelationView.setText(R.string.friend_indirect);
        } else if (relation == 4) {
            mRelationView.setText(R.string.friend_lov);
        } else if (relation == 1) {
            mRelationView.setText(R.string.friend_direct);
		} else if (relation == 3) {
            // Example: relation 3 with favState 2 hides the badge; after a successful favourite,
            // favState becomes 1 and the badge shows the lov text.
            if (favState == 1) {
                mRelationView.setText(R.string.friend_lov);
            } else {
                mRelationView.setVisibility(View.GONE);
            }
		}
	}
	
	private void displayFriendInfoHeader(JSONObject json) {
		try {
            // A null "ph" leaves photo unset, so showBigImage will not open.
            if (!json.isNull("ph")) {
                photo = json.getString("ph");
                FriendInfoAdapter.displayPhoto(mAvatarView,
                		json.getString("ph"));
            }
            ((ImageView) mGenderAndAgeView.findViewById(R.id.gender)).setImageResource(
                    1 == json.getInt("gd")
                            ? R.drawable.ic_male : R.drawable.ic_female);
            if (!json.isNull("age")) {
                String text = getResources().getString(
                        R.string.age_format, String.valueOf(json.getInt("age")));
                ((TextView) mGenderAndAgeView.findViewById(R.id.age)).setText(text);
            } else {
                ((TextView) mGenderAndAgeView.findViewById(R.id.age)).setVisibility(View.GONE);
            }
            // Both default to empty, so the address format is still filled when "rs" is null or 0.
            String strProvince = "";
            String strCity = "";
            ResourceBiz resourceBiz = new ResourceBiz(this);
            if (!json.isNull("rs")
            		&& json.getInt("rs") != 0) {
                List<AbstractMap.SimpleEntry<String, String>> listResourceAreaItems =
                		resourceBiz.getResourceAreaItem(json.getInt("rs"));
                // The first entry's value is the province; a city is taken only when the list
                // holds exactly two entries.
                strProvince = listResourceAreaItems.get(0).getValue();
                if (2 == listResourceAreaItems.size()) {
                    strCity = listResourceAreaItems.get(1).getValue();
                }
            }
            String addressText = getResources().getString(R.string.address_format, strProvince, strCity);
			mAddressView.setText(addressText);
			mMyFansView.setText(String.valueOf(json.getInt("fc")));
			// Sets the badge from the raw JSON; displayRelation below applies the same mapping
			// again from the stored fields.
			switch (json.isNull("re") ? 3 : json.getInt("re")) {
            case 2:
                mRelationView.setText(R.string.friend_indirect);
				break;
            case 4:
                mRelationView.setText(R.string.friend_lov);
				break;
            case 1:
                mRelationView.setText(R.string.friend_direct);
				break;
            case 3:
                if (json.getInt("sf") == 1) {
                    mRelationView.setText(R.string.friend_lov);
                } else {
                    mRelationView.setVisibility(View.GONE);
                }
				break;
			default:
                elog.w("case(%d) is invalid!!!", json.getInt("re"));
			}
			
			// Kept so the share result can build a friend card from it.
			bi=json;
			name = json.getString("nn");
			tvTitle.setText(name);
			mid = json.getString("mid");
			fans = json.getInt("fc");
            gender = json.getInt("gd");
			favState = json.getInt("sf");
            // "re" falls back to 3 when null, as in the switch above. Fields
            // after a failing key stay unset, and displayRelation is not reached.
            relation = json.isNull("re") ? 
                    3 : json.getInt("re");
			// Without "pst" the previous status, initially 1, is kept.
			if (!json.isNull("pst")) {
			    mAccountStatus = json.getInt("pst");
			}
			
            displayRelation();
            // Passing true refreshes the favourite button and fan count without a toast.
            showFavNum(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindFriendInfo() {
		try {
			FriendBiz biz = new FriendBiz(this);
			// The call may return a JSONObject directly and also reports through the callback, so
			// both paths update the same views.
			JSONObject json = biz.getFriendInfoDetailEx(friendId,
					new RrhnCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								int ret = json.getInt("rc"); 
								// Only rc 0 updates the screen; any other code is silently
								// dropped.
								if (ret == 0){
									infoAdapter.updateFriendInfo(json);
									infoAdapter.notifyDataSetChanged();
									if (!json.isNull("bi"))
										displayFriendInfoHeader(json.getJSONObject("bi"));
									JSONObject diJson;
									// The reliable index comes only through the callback path; the
									// direct return does not read "di".
									if (!json.isNull("di")) {
		                                diJson = json.getJSONObject("di");
		                                int reliableIndex = diJson.getInt("reliable");
		                                mReliableIndexView.setText(String.valueOf(reliableIndex));
		                            }
									if (!json.isNull("fd")) {
										int loves = json.getJSONArray("fd").length();									    								    
								        showMyLove(loves);
									}
								}						    
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int code) {
							// The failure code is used as a string resource id.
							String str = getString(code);
							Toast.makeText(FriendInfoActivity.this, str, Toast.LENGTH_SHORT).show();									
						}
			}, mLoadingView);
			if (json!=null) {
				if (!json.isNull("bi"))
					displayFriendInfoHeader(json.getJSONObject("bi"));
				if (!json.isNull("fd")) {
					int loves = json.getJSONArray("fd").length();									    								    
			        showMyLove(loves);
				}
				infoAdapter.updateFriendInfo(json);
				infoAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	

	/**
	 * Writes the count only when tvLoves has been set.
	 */
	private void showMyLove(int loves) {
		if (tvLoves != null)
			tvLoves.setText(String.valueOf(loves));		
	}
	
	/**
	 * favLoading is 1 while a favourite request is in flight; favState holds "sf", where 1 and 2
	 * are the two states swapped by 3-favState and 0 means not yet loaded.
	 */
	private int favLoading;
	private int favState = 0;

	private void showFavNum(boolean noMsg) {
		if (1 == favState) {
			btnFav.setText(R.string.menu_fav_remove);
		}	
		else {
			btnFav.setText(R.string.menu_fav_add);
		}
		// Refreshes the header fan count from the fans field, which onFavClick adjusts locally
		// after a change.
		mMyFansView.setText(String.valueOf(fans));	

		if (!noMsg) {
			// The toast follows the new state: 1 reports an added love, anything else a removal.
			String msg;
			if (1 == favState) 
				msg = getResources().getString(R.string.msg_add_love);
			else 
				msg = getResources().getString(R.string.msg_remove_love);	           
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showMenuShare() {
		Intent intent = new Intent(this, ShareBarActivity.class);
		// The flag is true whenever the status is not 1; request code 23 routes the chosen medium
		// back to onActivityResult.
		intent.putExtra("active_friend", (mAccountStatus != 1));
        startActivityForResult(intent, 23);
        overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	private void postFriendImpression(String impText){
		try{
			// Text is trimmed before posting; null or whitespace-only input shows an
			// empty-impression toast instead of a request.
			if (null!=impText && !"".equals(impText.trim())) {
			    impText = impText.trim();
			    FriendBiz biz = new FriendBiz(this);
			    biz.addFriendImpression(friendId, impText,
						new RrhnCallback() {
							@Override
							public void onSuccess(
									JSONObject jsonResult) {
								// Success reloads the whole impression list.
								selfView.bindImpression();
							}
							
							@Override
							public void onFail(int errCode) {
								String str = getResources().getString(errCode);
								Toast.makeText(FriendInfoActivity.this, str, Toast.LENGTH_SHORT).show();
							}
				}, mLoadingView);
			}else{
				String text = getResources().getString(R.string.code_impression_empty);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void doDelImpression(final int pos) throws JSONException {
		FriendBiz biz = new FriendBiz(this);
		// getLong throws JSONException when the item lacks "id"; it propagates to
		// onActivityResult, which catches it.
		JSONObject impItem = infoAdapter.getSelfInfoView().getImpressionItem(pos);
		long id = impItem.getLong("id");
		biz.deleteImpression(AppContext.getCurrentUser().getUid(),
				id, new RrhnCallback() {
					
					@Override
					public void onSuccess(JSONObject jsonResult) {
						try {
							// Success marks the item at pos with action 1 instead of reloading the
							// list.
							infoAdapter.getSelfInfoView().updateImpressionItem(pos, null, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(int errCode) {
						String str = getResources().getString(R.string.msg_fail_delete);
						Toast.makeText(FriendInfoActivity.this, str, Toast.LENGTH_SHORT).show();
					}
		}, mLoadingView);			
	}
	
	private void onFavClick() {
		try {			
			// Taps while a request is pending, or before favState is loaded, are ignored.
			if (favLoading == 1)
				return;
			if (favState <= 0) {
				return;
			}				
			favLoading = 1;
			FriendBiz biz = new FriendBiz(this);
			// Sends the opposite state: favState 1 sends 2, 2 sends 1.
			biz.addFav(friendId, 3-favState,
					new RrhnCallback() {
						@Override
						public void onSuccess(JSONObject jsonResult) {
							dirty = true;
							// Example: favState 1 with 10 fans becomes favState 2 with 9 fans; the
							// reverse adds one.
							if (favState==1) {
								fans--;								
							} else {
								fans++;
							}
							favState = 3-favState;
            	        	showFavNum(false);							
            	        	displayRelation();
            	        	// Cleared only after the views refresh, so a second tap cannot start a
            	        	// parallel request meanwhile.
            	        	favLoading = 0;
						}

						@Override
						public void onFail(int errCode) {
							// On failure the loading flag is cleared but favState and fans are
							// left unchanged.
							favLoading = 0;
							String str = getString(errCode);
							Toast.makeText(FriendInfoActivity.this, str, Toast.LENGTH_SHORT).show();	
						}
			}, mLoadingView);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before super.onActivityResult is reached.
		if (RESULT_OK != resultCode)
			return;
		try {
			int n;
			switch (requestCode) {
			case 14: //印象
				String impText = data.getStringExtra("text");
				postFriendImpression(impText);
				break;
			case 20: //印象操作
				// pos defaults to -1 and cmd to 0; only cmd 3 deletes.
				int pos = data.getIntExtra("pos", -1);
				int cmd = data.getIntExtra("cmd", 0);
				if (3 == cmd)
					doDelImpression(pos);
				break;
			case 23: //选择分享
				n = data.getIntExtra("media", -1);
				if (-1 != n) {
					// Medium 0 wraps the stored basic info into a chat friend-card message and
					// lets the user pick a recipient in MyFriends2Activity.
					if (0 == n) { //掌心人
						FriendOverviewInfo friendInfoOverview = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(bi);
                        EMMessage msg = EasemobUtils.createFriendCardMessage(this, "", friendInfoOverview);
                        Intent intent = new Intent(this, MyFriends2Activity.class);
                        intent.putExtra("message", msg);
                        this.startActivity(intent);
					} else {
                        SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
                        // Sharing is anonymous whenever the status is not 1, matching the flag
                        // sent to the share menu.
                        boolean anon = mAccountStatus != 1;
                        UMUtils.postShare(shareMedia, this, UM_SOCIAL_SERVICE, friendId, name, photo, anon);
					}
				}
				break;
			case 34:
				infoAdapter.getSelfInfoView().updateLabels();
				break;
			case 33: //update impression
				// Returning here skips the super call for a null intent.
				if (data==null)
					return;
				pos = data.getIntExtra("pos", -1);
				// A negative pos, including the -1 default, skips the update.
				if (pos >= 0) {
					JSONObject impression=new JSONObject(data.getStringExtra("item"));
					infoAdapter.getSelfInfoView().updateImpressionItem(pos, impression, 
							data.getIntExtra("action", 0));
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		closeWindow();
	}

}
