/*
 * Overrides the DemoApplication hooks so the chat screens can show user names and avatars and open
 * this app's screens. A chat id is resolved in a fixed order: first the three reserved ids, then
 * the local basic-info table, then the current user's stored friend overviews, then the in-memory
 * map, and finally a FriendBiz network request whose answer is added to that map. Chat ids are
 * parsed by taking the text before the first 'r' as a numeric user id. Navigation methods use
 * local data where they can and otherwise open the target screen from a FriendBiz callback.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chatui.DemoApplication;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.dataaccess.Friends;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RrhnApplication extends DemoApplication {

	/**
	 * Cache keyed by chat id. It is filled only by the network callback in loadRrhnUserInfo and
	 * read as the last local fallback by getRrhnUserName and loadRrhnUserInfo.
	 */
	private HashMap<String, FriendOverviewInfo> map;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The map is created here, so the lookups that read it depend on onCreate having run.
		map = new HashMap<String, FriendOverviewInfo>();
	}
	
	public void loadRrhnMapUsers() {
	}

	/**
	 * Shows the avatar from the local file saved under the formatted name if that file exists.
	 * Otherwise it starts an async load of the "middle" size URL, passing the same filename, so
	 * that call can find the image locally next time.
	 */
	private void loadRrhnPhoto(ImageView v, String photo) {
		String filename = ImageNameFormater.format(2, photo);
		String url = PlatformConfig.getHeadPicUrl("middle", photo);

		Bitmap bitmap = LocalFileUtils.getBitmap(this, filename);
		if (bitmap != null) {
			v.setImageBitmap(bitmap);
		} else {
			ImageUtils.loadImageAsync(v, url, filename, 1, 1);
		}
	}

	/**
	 * Returns true when mid is one of the three reserved ids and its fixed label and icon were
	 * applied. Callers then stop, because these ids hold no numeric user id. A null view is
	 * skipped, so either view may be absent.
	 */
	static private boolean detectSpecialUser(TextView tv, ImageView iv, String mid) {
		boolean b = true;

		if ("admin".equals(mid)) {
			if (tv != null) {
				tv.setText(R.string.usr_system);
			}
			if (iv != null) {
				iv.setImageResource(R.drawable.chat_sys_msg);
			}
		} else if ("tips".equals(mid)) {
			if (tv != null) {
				tv.setText(R.string.usr_tips);
			}
			if (iv != null) {
				iv.setImageResource(R.drawable.chat_alert_msg);
			}
		} else if ("visitor".equals(mid)) {
			if (tv != null) {
				tv.setText(R.string.usr_visitor);
			}
			if (iv != null) {
				iv.setImageResource(R.drawable.ic_visitor);
			}
		} else {
			b = false;
		}

		return b;
	}
	
	@Override
	public boolean isSystemUser(String mid) {
		// The same three reserved ids are checked in detectSpecialUser and getRrhnUserName, so a
		// new reserved id must be added in all three places.
		if ("admin".equals(mid) || "tips".equals(mid) || "visitor".equals(mid)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void loadUserPhoto(ImageView iv, String photo) {
		loadRrhnPhoto(iv, photo);
	}

	@Override
	public int getCurrentUserGender() {
		return AppContext.getCurrentUser().getGender();
	}

	@Override
	public String getRrhnUserName(String mid) {
		// Returns a display name for mid, or mid itself when no lookup gives one. An exception
		// during parsing or lookup is printed, and the unchanged mid is returned.
		try {
			if ("admin".equals(mid)) {
				mid = this.getResources().getString(R.string.usr_system);
			} else if ("tips".equals(mid)) {
				mid = this.getResources().getString(R.string.usr_tips);
			} else if ("visitor".equals(mid)) {
				mid = this.getResources().getString(R.string.usr_visitor);
			} else {
				// mid 以数字 userid 开头，后接 'r'
				int index = mid.indexOf('r');
				// If mid has no 'r', indexOf gives -1, and if mid starts with 'r' it gives 0. Both
				// cases return an empty name.
				if (index <= 0) {
					return "";
				}
				String uidStr = mid.substring(0, index);
				// Only the first character is checked. For "12a4r", charAt(0) passes, but parseInt
				// throws, and the catch returns the original mid.
				if (!Character.isDigit(uidStr.charAt(0))) {
					return "";
				}
				// For example, "1057r" gives index 4 and uidStr "1057", so uidInt is 1057.
				int uidInt = Integer.parseInt(uidStr);
				Friends friendDB = new Friends();
				JSONObject json = friendDB.queryBasicInfo(this, uidInt);
				if (json != null) {
					// 本地数据库有则从数据库获得
					mid = json.getJSONObject("bi").getString("nn");
				} else {
					// Friend overviews are stored per current user, so the current user's uid
					// selects the set, and uidInt picks the entry inside it.
					SparseArray<FriendOverviewInfo> f_sparse = friendDB
							.queryMyFriendOverviewInfo(this,
									AppContext.getCurrentUser().getUid());
					if (f_sparse != null && f_sparse.get(uidInt) != null) {
						// 好友关系中有则从好友关系获得
						FriendOverviewInfo info = f_sparse.get(uidInt);
						mid = info.getNickName();
					} else {
						// 在最近聊天列表中获得
						if (map.containsKey(mid)) {
							// The map is keyed by the full chat id, not by the numeric uid.
							FriendOverviewInfo user = map.get(mid);
							mid = user.getNickName();
						}

					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mid;
	}

	@Override
	public void loadRrhnUserInfo(final TextView tv, final ImageView iv, String mid) {
		try {
			if (detectSpecialUser(tv, iv, mid)) {
				return;
			}

			// 获取融人好你的userid
			String uidStr = mid.substring(0, mid.indexOf('r'));
			// Unlike getRrhnUserName, there is no guard here. A mid without 'r' makes substring
			// throw, and the outer catch leaves both views unchanged.
			final int uidInt = Integer.parseInt(uidStr);

			// 获取好友信息，优先从好友中获取
			Friends friendDB = new Friends();
			JSONObject json = friendDB.queryBasicInfo(this, uidInt);
			if (json != null) {
				// 本地数据库有则从数据库获得
				final JSONObject base = json.getJSONObject("bi");
				if (tv != null) {
					tv.setText(base.getString("nn"));
				}
				if (iv != null) {
					loadRrhnPhoto(iv, base.getString("ph"));
				}
			} else {
				// 从数据库存里的好友关系中取信息
				SparseArray<FriendOverviewInfo> f_sparse = friendDB
						.queryMyFriendOverviewInfo(this, AppContext
								.getCurrentUser().getUid());
				if (f_sparse != null && f_sparse.get(uidInt) != null) {
					FriendOverviewInfo info = f_sparse.get(uidInt);
					if (tv != null) {
						tv.setText(info.getNickName());
					}
					if (iv != null) {
						loadRrhnPhoto(iv, info.getPhoto());
					}
				} else {
					// 在最近聊天列表中校验
					if (map.containsKey(mid)) {
						FriendOverviewInfo user = map.get(mid);
						if (tv != null) {
							tv.setText(user.getNickName());
						}
						if (iv != null) {
							loadRrhnPhoto(iv, user.getPhoto());
						}
						return;
					}
					// Last resort: asks the server for basic info. The views are filled later on
					// the callback, not before this method returns.
					FriendBiz friendBiz = new FriendBiz(this,
							new OnVNetCallbackListener() {
								// Holds the parsed response between OnGetResponse and
								// OnUpdateView. If decompression or parsing fails, it stays null
								// and OnUpdateView does nothing.
								private JSONObject json = null;

								@Override
								public void OnGetResponse(
										HttpEntity httpEntity) {
									byte[] stringreult;
									try {
										stringreult = EntityUtils
												.toByteArray(httpEntity);
										String strjson = GZipUtils
												.decompress(stringreult);
										json = new JSONObject(strjson);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void OnUpdateView(boolean isSucc, View v) {
									try {
										// An rc of 0 is the only case that updates the views and
										// the cache.
										if (json != null
												&& json.getInt("rc") == 0) {
											final JSONObject base = json
													.getJSONObject("bi");
											if (tv != null) {
												tv.setText(base
														.getString("nn"));
											}
											if (iv != null) {
												loadRrhnPhoto(iv,
														base.getString("ph"));
											}
											String mid = base
													.getString("mid");
											// The cache key is the mid taken from the response,
											// not the mid that was asked for. An existing entry is
											// kept, not replaced.
											if (!map.containsKey(mid)){
												FriendOverviewInfo info = new FriendOverviewInfo();
												info.setNickName(base.getString("nn"));
												info.setPhoto(base.getString("ph"));
												map.put(mid, info);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
					friendBiz.getFriendInfoBasic(uidInt);

				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void goFriendInfoActivity(final Activity activity, final int friendId,
			int gender, String nickName) {
		// The current user's own id opens the self-info screen instead of a friend screen.
		if (friendId == AppContext.getCurrentUser().getUid()) {
			IntentUtils.goSelfInfoActivity(activity);
			return;
		}
		try {
			FriendBiz friendBiz = new FriendBiz(this);
			// The returned object is used right away. The callback opens the screen on its own
			// path unless getLocalFind() is true.
			JSONObject json = friendBiz.getFriendInfoBasic(friendId,
					new RrhnCallback() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								if (json.getInt("rc") == 0
										&& !json.isNull("bi")) {
									if(getLocalFind()){
										return;
									}
									JSONObject bi = json.getJSONObject("bi");
									int stat = bi.getInt("st");
									int gender = bi.getInt("gd");
									String nickName = bi.getString("nn");

									IntentUtils.goFriendInfoActivity(activity,
											friendId, stat, gender, nickName);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int code) {
						}

					}, null);
			// A null result ends here, and any navigation then depends only on the callback.
			if(json == null){
				return;
			}
			if (!json.isNull("bi")) {
				JSONObject bi = json.getJSONObject("bi");
				int stat = bi.getInt("st");
				IntentUtils.goFriendInfoActivity(activity, friendId, stat,
						bi.getInt("gd"), bi.getString("nn"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void goCommentActivity(final Activity activity, final int friendId,
			final int gender, JSONObject json, String commentId) {
		// Every comment screen opened here gets pos 0. The impression is passed as its JSON text
		// under "item".
		Intent intent = new Intent(this,
				CommentsActivity.class);
		intent.putExtra("friendId", friendId);
		intent.putExtra("gender", gender);
		intent.putExtra("pos", 0);
		intent.putExtra("item", json.toString());
		intent.putExtra("commentId", commentId);
		activity.startActivity(intent);
	}

	@Override
	public void goCommentActivity(final Activity activity, final int friendId,
			final int gender, final String impressionId,
			final String impressionContent, final String commentId) {
		try{
			// Looks up the impression in the locally stored "fi" array first. Only a miss triggers
			// a network request.
			boolean isLocalFind = false;
			Friends friends = new Friends();
			JSONObject json = friends.queryMyFriendImpression(activity, friendId);
			if(json != null){
				JSONArray fis = json.getJSONArray("fi");
				for(int i = 0; i < fis.length(); i++){
					JSONObject item = fis.getJSONObject(i);
					// Ids are matched by string equality. The first match opens the comment
					// screen, and the search stops.
					if(item.getString("id").equals(impressionId)){
						goCommentActivity(activity, friendId, gender, item, commentId);
						isLocalFind = true;
						break;
					}
				}
			}
			// If no match is found either locally or in the downloaded list, no screen opens.
			if(!isLocalFind){
				FriendBiz friendBiz = new FriendBiz(activity, new OnVNetCallbackListener() {
					JSONObject json = null;
					@Override
					public void OnGetResponse(HttpEntity httpEntity) {
						byte[] stringreult;
						try {
							stringreult = EntityUtils
									.toByteArray(httpEntity);
							String strjson = GZipUtils
									.decompress(stringreult);
							json = new JSONObject(strjson);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean isSucc, View v) {
						try {
							if (json != null
									&& json.getInt("rc") == 0) {
								String fiv = json.getString("fiv");
								JSONArray fi = json.getJSONArray("fi");
								Friends friends = new Friends();
								// The downloaded fi list and fiv value are saved before searching,
								// so the next call for this friend can find the impression
								// locally.
								friends.updateImpressions(activity, friendId,
										fi, fiv);
								for (int i = 0; i < fi.length(); i++) {
									JSONObject item = fi.getJSONObject(i);
									if (item.getString("id")
											.equals(impressionId)) {
										goCommentActivity(activity, friendId, gender,
												item, commentId);
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				friendBiz.getFriendImpression(friendId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void goLoginActivity() {
		// Signs out before opening the login screen.
		AppContext.signout(this);
		Intent intent = new Intent(this, LoginActivity.class);
		// The Application object is not an Activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
		// start an activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void goMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes the activities above
		// it, instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// No enter animation is used; the leaving screen slides out to the bottom.
		activity.overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	@Override
	public void chatLogin() {
	}

	@Override
	public List<AbstractMap.SimpleEntry<String, String>> getResourceAreaItem(int area) {
		ResourceBiz resourceBiz = new ResourceBiz(this);
		return resourceBiz.getResourceAreaItem(area);
	}

	@Override
	public void goVisitorsActivity(Activity activity) {
		Intent intent = new Intent(activity, VisitorsActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void goPresentFriendActivity(final Activity activity, String mid) {
		// Reserved ids have no numeric user id, so nothing happens for them.
		if(!isSystemUser(mid)){
			try {
				int index = mid.indexOf('r');
				String uidStr = mid.substring(0, index);
				
				int friendId = Integer.parseInt(uidStr);
				FriendBiz friendBiz = new FriendBiz(this);
				JSONObject json = friendBiz.getFriendInfoBasic(friendId,
						new RrhnCallback() {

							@Override
							public void onSuccess(JSONObject json) {
								try {
									if (json.getInt("rc") == 0
											&& !json.isNull("bi")) {
										if(getLocalFind()){
											return;
										}
										JSONObject bi = json.getJSONObject("bi");
										FriendOverviewInfo info = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(bi);
										// Builds a friend card message with empty text from the
										// basic info and passes it to MyFriends2Activity under
										// "message".
										EMMessage message = EasemobUtils.createFriendCardMessage(activity, "", info);
										Intent intent = new Intent(activity, MyFriends2Activity.class);
										intent.putExtra("message", message);
										activity.startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(int code) {
							}

						}, null);
				// As in goFriendInfoActivity, a non-null result opens the screen right away. A
				// null result leaves navigation to the callback.
				if(json == null){
					return;
				}
				if (!json.isNull("bi")) {
					JSONObject bi = json.getJSONObject("bi");
					FriendOverviewInfo info = JSONFormatter.formatFriendOverviewInfoFromBasicInfo(bi);
					EMMessage message = EasemobUtils.createFriendCardMessage(activity, "", info);
					Intent intent = new Intent(activity, MyFriends2Activity.class);
					intent.putExtra("message", message);
					activity.startActivity(intent);
				}
			} catch (Exception e1) {
			}
		}
		
	}
}
