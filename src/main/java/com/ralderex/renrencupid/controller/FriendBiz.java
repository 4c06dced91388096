/*
 * Builds gzip-compressed JSON requests for a friend and matchmaking server and sends them through
 * VNetClientEx. Many queries first read cached data from the local Friends or Visitors store, so
 * the caller can show it at once. Callback-taking methods first put a new OnVNetCallbackListener
 * into the shared vNetCallback field: its OnGetResponse decompresses and parses the reply, checks
 * the rc code and writes changed sections back to the store, and its OnUpdateView hides the
 * loading view and reports to the RrhnCallback. Cached version numbers go with each query, 0 where
 * nothing is stored. Fire-and-forget methods register whatever listener vNetCallback holds at that
 * moment, so a listener built by an earlier call on the same instance is reused.
 */
package com.ralderex.renrencupid.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.net.VNetClientEx;
import com.ralderex.renrencupid.LoginActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.dataaccess.Friends;
import com.ralderex.renrencupid.dataaccess.Visitors;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendBiz {
	
	/**
	 * Used for toasts, string resources, app settings, the Friends and Visitors stores and for
	 * starting LoginActivity, so it must be a context that can start an activity.
	 */
	private Context context;
	/**
	 * Listener registered on every request built here. Callback-taking methods overwrite it, so it
	 * holds the most recently built listener and later fire-and-forget calls on this instance
	 * reuse it. It is read when a request is created, so it must be assigned before the send.
	 */
	private OnVNetCallbackListener vNetCallback;
	private final static String tag = "FriendBiz";
	/**
	 * Logger used only by getWhatisnew; other methods log through Log.e or printStackTrace.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Starts true. checkNetworkConnection sets it to true on each call and to false only when no
	 * network is found; methods that skip that check leave it unchanged.
	 */
	private boolean sending = true;
	
	/**
	 * The listener may be null; it stays in use until a callback-taking method replaces it.
	 */
	public FriendBiz(Context context, OnVNetCallbackListener listener) {
		this.context = context;
		this.vNetCallback = listener;
	}
	
	/**
	 * Leaves vNetCallback null, so fire-and-forget methods pass null to addNetCallbackListener
	 * until a callback-taking method assigns a listener.
	 */
	public FriendBiz(Context context) {
		this(context, null);
	}
	
	/**
	 * False means the most recent checkNetworkConnection found no network, so the request it
	 * guarded was not sent.
	 */
	public boolean getIsSending() {
		return sending;
	}
	
	/**
	 * Signs out before starting LoginActivity, so the stored account is already cleared if
	 * starting the activity throws.
	 */
	private void goLoginActivity() {
		AppContext.signout(context);
		
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Returns false only for code 1, and in that case signs the user out and opens LoginActivity
	 * as a side effect. Every other code, including other error codes, returns true. Listeners set
	 * their parsed reply to null on false, which turns OnUpdateView into an onFail call with
	 * code_unknown.
	 */
	private boolean checkLoginStatus(int code) {
		boolean status = true;
		
		// Authentication failure, you need to log back in
		if (1 == code) {
			goLoginActivity();
			status = false;
		}
		
		return status;
	}
	
	/**
	 * Code 6 shows a toast and returns false. The callers in this class ignore the result and
	 * still pass the reply to onSuccess, so the receiving callback must read rc itself.
	 */
	private boolean checkInvalidStatus(int code) {
		boolean status = true;
		
		if (6 == code) {
			// The friend has been deleted
			Toast.makeText(context, R.string.msg_friend_not_exists, Toast.LENGTH_SHORT).show();
			status = false;
		}
		
		return status;
	}
	
	/**
	 * Sets sending to true on each call, then clears it and shows the no-network toast when
	 * NetworkUtils reports no network. The returned value always equals the final value of
	 * sending.
	 */
	private boolean checkNetworkConnection() {
		boolean status = true;
		
		sending = true;
		if (!NetworkUtils.isNetworkOpen(context)) {
			sending = false;
			String msg = context.getResources().getString(
					R.string.msg_no_network);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			status = false;
		}
		
		return status;
	}
	
	/*
	* Update some field values for current user
	*/
	public void updateSelfInfo(JSONObject json) {
		// Copies only keys that are present and non-null (st to married, gd to gender, nn to name,
		// ph to photo) into the shared current user, then saves the account. For example, a reply
		// without ph keeps the old photo. A failure partway leaves the fields already set changed
		// in memory but not saved; it is printed and ignored.
		try {
			AppUser current = AppContext.getCurrentUser();
			
			if (!json.isNull("st")) {
				current.setMarried(json.getInt("st"));
			}
			if (!json.isNull("gd")) {
				current.setGender(json.getInt("gd"));
			}
			if (!json.isNull("nn")) {
				current.setName(json.getString("nn"));
			}
			if (!json.isNull("ph")) {
				current.setPhoto(json.getString("ph"));
			}
			
			// Save Account information to SharedPreferences
			AppContext.saveUserAccount(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	* Get friend's information from web server
	*/
	private void getFriendInfo(int uid, int fdid, HashMap<String, Long> ids)
			throws JSONException, IOException {
		// Shortcut that always uses the basic friend info URL.
		getFriendInfo(uid, fdid, ids, false);
	}
	
	/**
	 * Builds a body of id (the requesting user), rid (the friend) and each entry of ids, gzips it
	 * and posts it as application/json. Because the ids entries are put after id and rid, an entry
	 * named id or rid would replace them. The listener is taken from vNetCallback at call time, so
	 * callers must assign it before calling.
	 */
	private void getFriendInfo(int uid, int fdid, HashMap<String, Long> ids,
			boolean isGetDetail) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		
		json.put("id", uid);
		json.put("rid", fdid);
		
		if (ids != null) {
			// Each entry becomes a JSON member. For example, ids {biv:0, plv:12} with uid 5 and
			// fdid 9 give {"id":5,"rid":9,"biv":0,"plv":12}. A null ids map sends only id and rid.
			Iterator<String> iter = ids.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				json.put(key, ids.get(key));
			}
		}
		
		byte[] data = GZipUtils.compress(json.toString());
		
		String uri = "";
		// Only getFriendInfoDetailEx passes true and so uses the second URL; every other caller
		// goes through the three-argument overload.
		if (isGetDetail) {
			uri = PlatformConfig.getFriendInfoUrl2();
		} else {
			uri = PlatformConfig.getFriendInfoUrl();
		}
		
		// A new client is made per request, so requests sent in a row do not share state beyond
		// the listener object they register.
		VNetClientEx vc = VNetClientEx.NewInstance();
		vc.addNetCallbackListener(vNetCallback);
		vc.putBytes(data);
		vc.setContentType("application/json");
		vc.execute(uri);
	}
	
	/*
	* Get friend's information from local database
	* 获取朋友基本信息，同时检查朋友信息版本号，更新数据
	* @fdid : Id of friend
	*/
	public JSONObject getFriendInfoBasic(int fdid) {
		// Returns the cached basic record at once, or null if none exists or the database fails.
		// When online it also asks the server for newer data using the cached versions. The reply
		// goes to whatever listener vNetCallback holds, so the callback overload assigns one
		// before calling this.
		JSONObject basic = null;
		
		try {
			AppUser visitor = AppContext.getCurrentUser();
			long bif = 0;
			long plv = 0;
			
			// Database errors are swallowed, so the request still goes out, with versions 0.
			try {
				Friends friendsDAO = new Friends();
				basic = friendsDAO.queryBasicInfo(context, fdid);
				
				if (basic != null) {
					// A missing version is sent as 0, the same value sent when no record is
					// cached.
					bif = (basic.isNull("biv")) ? 0 : basic.getLong("biv");
					plv = (basic.isNull("plv")) ? 0 : basic.getLong("plv");
				}
			} catch (Exception ex) {
				// db error
			}
			
			if (checkNetworkConnection()) {
				HashMap<String, Long> info = new HashMap<String, Long>();
				// 朋友基本信息版本号
				info.put("biv", bif);
				// 相册信息版本号
				info.put("plv", plv);
				// 是否关注朋友
				info.put("sv", Long.valueOf(0));
				// 我的朋友信息版本号
				info.put("mfv", Long.valueOf(0));
				
				// For the user's own profile, fdv and fev are added. For anyone else, flv is added
				// instead. All of these extra versions, and sv and mfv above, are fixed at 0
				// regardless of the cache.
				if (visitor.getUid() == fdid) {
					// 我喜欢的朋友信息版本号
					info.put("fdv", Long.valueOf(0));
					// 喜欢我的朋友信息版本号
					info.put("fev", Long.valueOf(0));
				} else {
					// 朋友的红娘信息版本号
					info.put("flv", Long.valueOf(0));
				}
				// Sent only after the network check passes, so the sending flag read by the
				// callback overload reflects whether this line ran.
				getFriendInfo(visitor.getUid(), fdid, info);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		
		return basic;
	}
	
	/**
	 * When the callback asks for UI dispatch, this first installs a listener that stores the
	 * reply's bi, pl and mfl sections and then notifies the callback. It then runs the plain
	 * lookup, which sends the request. Returns cached data immediately. If dispatchUIThread is
	 * false, the previous vNetCallback receives the reply unchanged.
	 */
	public JSONObject getFriendInfoBasic(int fdid, final RrhnCallback callback,
			final View vLoading) {
		JSONObject basic = null;
		
		try {
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					// Carries the parsed reply from OnGetResponse to OnUpdateView. It stays null
					// when reading or parsing fails and is set back to null on code 1; either way
					// OnUpdateView then reports onFail with code_unknown.
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							json = new JSONObject(jsonret);
							
							// rc 1 discards the reply, rc 0 saves the sections, and any other rc
							// keeps the reply for the callback without touching the store.
							int rc = json.getInt("rc");
							if (!checkLoginStatus(rc)) {
								json = null;
							} else if (rc == 0) {
								Friends friendsDAO = new Friends();
								
								// mid is read from inside bi, but the version comes from the
								// top-level biv. A missing key throws, the remaining sections are
								// skipped, and json is kept, so the callback still gets onSuccess.
								if (!json.isNull("bi")) {
									JSONObject item = json.getJSONObject("bi");
									String mid = item.getString("mid");
									String biv = json.getString("biv");
									
									// Update the basic information of the friend
									friendsDAO.updateBasicInfo(context, fdid, mid, item, biv);
									
									// Update for current user
									if (fdid == AppContext.getCurrentUser().getUid()) {
										updateSelfInfo(item);
									}
								}
								
								// Album and friend-circle sections are stored independently; each
								// needs both its list and its version key present.
								if (!json.isNull("pl")) {
									JSONArray item = json.getJSONArray("pl");
									String plv = json.getString("plv");
									
									// Update the photo album information of the friend
									friendsDAO.updateAlbum(context, fdid, item, plv);
								}
								
								if (!json.isNull("mfl")) {
									JSONArray item = json.getJSONArray("mfl");
									String mfv = json.getString("mfv");
									
									// Update friend circle information of the friend
									friendsDAO.updateMyFriends(context, fdid, item, mfv);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							// The loading view is hidden before either callback branch runs, so it
							// is hidden whatever the outcome.
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (json != null) {
								int rc = json.getInt("rc");
								// Shows the deleted-friend toast for rc 6 but still hands the
								// reply to onSuccess.
								checkInvalidStatus(rc);
								
								callback.onSuccess(json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			}
			
			// Runs after the listener is assigned, because the request inside it reads
			// vNetCallback.
			basic = getFriendInfoBasic(fdid);
			// sending is false when the network check failed and no request went out; then no
			// reply would arrive to call endLoading, so the spinner is not started.
			if (basic == null && vLoading != null && sending) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return basic;
	}
	
	/*
	* Get friend's photo album information
	* 获取相册信息
	* @fdid : Id of friends
	*/
	public JSONObject getFriendInfoAlbum(int fdid, final RrhnCallback callback,
			final View vLoading) {
		
		// Same pattern as the basic lookup, limited to the photo album. The cached record comes
		// from queryBasicInfo, only its plv version is sent, and the listener stores only the pl
		// section. Returns the cached record right away, or null.
		JSONObject album = null;
		
		try {
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							json = new JSONObject(jsonret);
							
							int rc = json.getInt("rc");
							if (!checkLoginStatus(rc)) {
								json = null;
							} else if (rc == 0) {
								Friends friendsDAO = new Friends();
								if (!json.isNull("pl")) {
									JSONArray item = json.getJSONArray("pl");
									String plv = json.getString("plv");
									
									// Update the photo album information of the friend
									friendsDAO.updateAlbum(context, fdid, item, plv);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (json != null) {
								callback.onSuccess(json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			long plv = 0;
			
			try {
				Friends friendsDAO = new Friends();
				// The album version is read from the basic info record; no separate album query is
				// made.
				album = friendsDAO.queryBasicInfo(context, fdid);
				
				if (album != null) {
					plv = (album.isNull("plv")) ? 0 : album.getLong("plv");
				}
			} catch (Exception ex) {
			}
			
			if (checkNetworkConnection()) {
				HashMap<String, Long> info = new HashMap<String, Long>();
				// 相册信息版本号
				info.put("plv", plv);
				
				getFriendInfo(visitor.getUid(), fdid, info);
				
				// The spinner starts only when nothing was cached and a request actually went out.
				if (album == null && vLoading != null) {
					startLoading(vLoading);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return album;
	}
	
	/*
	* Get friend's detail information from web server
	* 请使用异步接口
	* @fdid : Id of friends
	*/
	@Deprecated
	public void getFriendInfoDetail(int fdid) {
		// Sends biv and div as 0 through the basic URL to whatever listener vNetCallback holds.
		// Nothing is read from or written to the local store, and nothing is returned.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			HashMap<String, Long> info = new HashMap<String, Long>();
			// 朋友基本信息版本号
			info.put("biv", Long.valueOf(0));
			// 朋友详细信息版本号
			info.put("div", Long.valueOf(0));
			getFriendInfo(visitor.getUid(), fdid, info);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Get friend's detail information from local database
	* 获取朋友详细信息，同时检查朋友信息版本号，更新数据
	* @fdid : Id of friend
	*/
	public JSONObject getFriendInfoDetailEx(int fdid, final RrhnCallback callback,
			final View vLoading) {
		
		// Assembles a detail object from three local queries (detail info, the fd and fr lists,
		// and the tab list), returns it at once, and requests newer data from the detail URL with
		// the versions found. The listener stores each returned section: bi, pl, di, mfl, the fd
		// and fr lists, and tabs.
		JSONObject detail = null;
		
		try {
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							json = new JSONObject(jsonret);
							
							int rc = json.getInt("rc");
							if (!checkLoginStatus(rc)) {
								json = null;
							} else if (rc == 0) {
								Friends friendsDAO = new Friends();
								
								if (!json.isNull("bi")) {
									JSONObject item = json.getJSONObject("bi");
									String mid = item.getString("mid");
									String biv = json.getString("biv");
									
									// Update the basic information of the friend
									friendsDAO.updateBasicInfo(context, fdid, mid, item, biv);
									
									// Update for current user
									if (fdid == AppContext.getCurrentUser().getUid()) {
										updateSelfInfo(item);
									}
								}
								
								if (!json.isNull("pl")) {
									JSONArray item = json.getJSONArray("pl");
									String plv = json.getString("plv");
									
									// Update the photo album information of the friend
									friendsDAO.updateAlbum(context, fdid, item, plv);
								}
								
								if (!json.isNull("di")) {
									JSONObject item = json.getJSONObject("di");
									String div = json.getString("div");
									
									// Update the detail information of the friend
									friendsDAO.updateDetailInfo(context, fdid, item, div);
								}
								
								if (!json.isNull("mfl")) {
									JSONArray item = json.getJSONArray("mfl");
									String mfv = json.getString("mfv");
									
									// Update friend circle information of the friend
									friendsDAO.updateMyFriends(context, fdid, item, mfv);
								}
								
								// fd and fr are stored together in one updateLoves call that runs
								// on every rc 0 reply. A missing list is passed as null along with
								// a null version.
								JSONArray fd = null;
								JSONArray fr = null;
								String fdv = null;
								String fev = null;
								
								if (!json.isNull("fd")) {
									fd = json.getJSONArray("fd");
									fdv = json.getString("fdv");
								}
								
								if (!json.isNull("fr")) {
									fr = json.getJSONArray("fr");
									fev = json.getString("fev");
								}
								
								// Update the fd and fr array of the friend
								friendsDAO.updateLoves(context, fdid, fd, fdv, fr, fev);
								
								// tabs needs its tabv version too; a missing tabv throws after the
								// other sections have already been stored.
								if (!json.isNull("tabs")) {
									JSONArray item = json.getJSONArray("tabs");
									String tabv = json.getString("tabv");
									
									// Update the tabs array of the friend
									friendsDAO.updateFriendTags(context, fdid, item, tabv);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (json != null) {
								int rc = json.getInt("rc");
								checkInvalidStatus(rc);
								
								callback.onSuccess(json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			long bif = 0;
			long div = 0;
			long plv = 0;
			long fdv = 0;
			long fev = 0;
			long tbv = 0;
			
			try {
				Friends friendsDAO = new Friends();
				// setLocalFind is raised only when the detail record itself exists; a result built
				// only from loves or tabs does not raise it.
				detail = friendsDAO.queryDetailInfo(context, fdid);
				
				if (detail != null) {
					bif = (detail.isNull("biv")) ? 0 : detail.getLong("biv");
					div = (detail.isNull("div")) ? 0 : detail.getLong("div");
					plv = (detail.isNull("plv")) ? 0 : detail.getLong("plv");
					
					callback.setLocalFind(true);
				}
				
				JSONObject fdo = friendsDAO.queryMyLoves(context, fdid);
				if (fdo != null) {
					// The result object is created on demand, so detail is non-null whenever any
					// of the three queries returned data.
					if (detail == null) detail = new JSONObject();
					fdv = (fdo.isNull("fdv")) ? 0 : fdo.getLong("fdv");
					if (!fdo.isNull("fd")) {
						detail.put("fd", fdo.getJSONArray("fd"));
					}
					
					fev = (fdo.isNull("fev")) ? 0 : fdo.getLong("fev");
					if (!fdo.isNull("fr")) {
						detail.put("fr", fdo.getJSONArray("fr"));
					}
				}
				
				JSONObject tabo = friendsDAO.queryMyFriendTags(context, fdid);
				if (tabo != null) {
					if (detail == null) detail = new JSONObject();
					tbv = (tabo.isNull("tabv")) ? 0 : tabo.getLong("tabv");
					// getJSONArray throws if tabs is absent. The catch keeps what was gathered so
					// far, and the request still goes out.
					detail.put("tabs", tabo.getJSONArray("tabs"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (checkNetworkConnection()) {
				HashMap<String, Long> info = new HashMap<String, Long>();
				// 朋友基本信息版本号
				info.put("biv", bif);
				// 相册信息版本号
				info.put("plv", plv);
				// 我的朋友信息版本号
				info.put("mfv", Long.valueOf(0));
				
				// Only for the user's own profile are the cached fdv and fev sent. For others, flv
				// 0 is sent and the cached fd/fr versions are not used.
				if (visitor.getUid() == fdid) {
					// 我喜欢的朋友信息版本号
					info.put("fdv", fdv);
					// 喜欢我的朋友信息版本号
					info.put("fev", fev);
				} else {
					// 朋友的红娘信息版本号
					info.put("flv", Long.valueOf(0));
				}
				
				// 朋友详细信息版本号
				info.put("div", div);
				// 朋友标签页信息版本号
				info.put("tabv", tbv);
				// true selects the detail URL, unlike every other caller of getFriendInfo.
				getFriendInfo(visitor.getUid(), fdid, info, true);
				
				// The spinner starts only when none of the three local queries returned data and
				// the request was sent.
				if (detail == null && vLoading != null) {
					startLoading(vLoading);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return detail;
	}
	
	 /*
	 * Get the circle's information of the friend
	 */
	 public JSONObject getCircleFriends(int fdid, final RrhnCallback callback,
			 final View vLoading) {
		 
		 // Returns the cached friend circle, holding mfl (direct friends) and mffl (friends of
		 // friends), and requests newer lists with their versions. On rc 0 the listener saves both
		 // lists in one updateMyFriendsEx call, passing null for a list missing from the reply.
		 JSONObject circle = null;
		 
		 try {
			 if (callback.dispatchUIThread()) {
				 vNetCallback = new OnVNetCallbackListener() {
					 
					 private JSONObject json;
					 
					 @Override
					 public void OnGetResponse(HttpEntity response) {
						 try {
							 byte[] erg = EntityUtils.toByteArray(response);
							 String jsonret = GZipUtils.decompress(erg);
							 json = new JSONObject(jsonret);
							 
							 int rc = json.getInt("rc");
							 if (!checkLoginStatus(rc)) {
								 json = null;
							 } else if (rc == 0) {
								 Friends friendsDAO = new Friends();
								 
								 JSONArray mfl = null;
								 JSONArray mffl = null;
								 String mfv = null;
								 String mffv = null;
								 
								 // Each list is taken only with its version, so a reply carrying
								 // just one list still updates that one.
								 if (!json.isNull("mfl")) {
									 mfl = json.getJSONArray("mfl");
									 mfv = json.getString("mfv");
								 }
								 
								 if (!json.isNull("mffl")) {
									 mffl = json.getJSONArray("mffl");
									 mffv = json.getString("mffv");
								 }
								 
								 // Update friend circle information of the friend
								 friendsDAO.updateMyFriendsEx(context,
										 fdid, mfl, mfv, mffl, mffv);
							 }
						 } catch (Exception ex) {
							 ex.printStackTrace();
						 }
					 }
					 
					 @Override
					 public void OnUpdateView(boolean result, View view) {
						 try {
							 if (vLoading != null) {
								 endLoading(vLoading);
							 }
							 
							 if (json != null) {
								 callback.onSuccess(json);
							 } else {
								 callback.onFail(R.string.code_unknown);
							 }
						 } catch (Exception ex) {
							 ex.printStackTrace();
						 }
					 }
				 };
			 }
			 
			 AppUser visitor = AppContext.getCurrentUser();
			 long mfv = 0;
			 long mffv = 0;
			 
			 try {
				 Friends friendsDAO = new Friends();
				 circle = friendsDAO.queryMyFriendsCircle(context, fdid);
				 
				 if (circle != null) {
					 callback.setLocalFind(true);
					 
					 mfv = (circle.isNull("mfv")) ? 0 : circle.getLong("mfv");
					 mffv = (circle.isNull("mffv")) ? 0 : circle.getLong("mffv");
					 int lfcCount = 0;
					 int lffcCount = 0;
					 if(!circle.isNull("mfl"))
						 lfcCount = circle.getJSONArray("mfl").length();
					 if(!circle.isNull("mffl"))
						 lffcCount = circle.getJSONArray("mffl").length();
					 // Runs only when a cached circle exists. If AppDpo reports more direct
					 // friends than the cached mfl holds, mfv is replaced by 1 so the cached
					 // version is not sent. For example, 5 reported against 3 cached sends mfv 1.
					 // mffv is handled the same way with the indirect count.
					 if(AppDpo.getInstance().getCircleNew() != null){
						 // Force a refresh when the server reports more friends than stored locally
						 if(AppDpo.getInstance().getCircleNew().mFriendCount > lfcCount)
							 mfv = Long.valueOf(1);
						 if(AppDpo.getInstance().getCircleNew().mIndirectFriendCount > lffcCount)
							 mffv = Long.valueOf(1);
					 }
				 }
			 } catch (Exception ex) {
				 ex.printStackTrace();
			 }
			 
			 if (checkNetworkConnection()) {
				 HashMap<String, Long> info = new HashMap<String, Long>();
				 // 我的朋友信息版本号
				 info.put("mfv", mfv);
				 // 我的朋友的朋友信息版本号
				 info.put("mffv", mffv);
				 
				 getFriendInfo(visitor.getUid(), fdid, info);
				 
				 // The spinner starts only when no circle was cached and a request went out.
				 if (circle == null && vLoading != null) {
					 startLoading(vLoading);
				 }
			 }
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 
		 return circle;
	 }
	 
	 /*
	  * Get the circle's information of the friend
	  */
	 public JSONObject getFriendCircle(int fdid,
			 final RrhnCallback callback, final View vLoading) {
		 
		 // Combines the cached circle with the friend's basic info and the fd/fr lists, returns it
		 // at once, and requests newer bi, mfl, mffl, fd and fr data. On rc 0 the listener stores
		 // basic info, then both circle lists together, then both fd/fr lists together.
		 JSONObject circle = null;
		 
		 try {
			 if (callback.dispatchUIThread()) {
				 vNetCallback = new OnVNetCallbackListener() {
					 
					 private JSONObject json;
					 
					 @Override
					 public void OnGetResponse(HttpEntity response) {
						 try {
							 byte[] erg = EntityUtils.toByteArray(response);
							 String jsonret = GZipUtils.decompress(erg);
							 json = new JSONObject(jsonret);
							 
							 int rc = json.getInt("rc");
							 if (!checkLoginStatus(rc)) {
								 json = null;
							 } else if (rc == 0) {
								 Friends friendsDAO = new Friends();
								 
								 // Unlike getFriendInfoBasic, this listener does not refresh the
								 // signed-in user's own account when fdid is that user.
								 if (!json.isNull("bi")) {
									 JSONObject item = json.getJSONObject("bi");
									 String mid = item.getString("mid");
									 String biv = json.getString("biv");
									 
									 // Update the basic information of the friend
									 friendsDAO.updateBasicInfo(context,
										 fdid, mid, item, biv);
								 }
								 
								 JSONArray mfl = null;
								 JSONArray mffl = null;
								 String mfv = null;
								 String mffv = null;
								 
								 if (!json.isNull("mfl")) {
									 mfl = json.getJSONArray("mfl");
									 mfv = json.getString("mfv");
								 }
								 
								 if (!json.isNull("mffl")) {
									 mffl = json.getJSONArray("mffl");
									 mffv = json.getString("mffv");
								 }
								 
								 // Update friend circle information of the friend
								 friendsDAO.updateMyFriendsEx(context,
										 fdid, mfl, mfv, mffl, mffv);
								 
								 JSONArray fd = null;
								 JSONArray fr = null;
								 String fdv = null;
								 String fev = null;
								 
								 if (!json.isNull("fd")) {
									 fd = json.getJSONArray("fd");
									 fdv = json.getString("fdv");
								 }
								 
								 if (!json.isNull("fr")) {
									 fr = json.getJSONArray("fr");
									 fev = json.getString("fev");
								 }
								 
								 // Update the fd and fr array of the friend
								 friendsDAO.updateLoves(context,
										 fdid, fd, fdv, fr, fev);
							 }
						 } catch (Exception ex) {
							 ex.printStackTrace();
						 }
					 }
					 
					 @Override
					 public void OnUpdateView(boolean result, View view) {
						 try {
							 if (vLoading != null) {
								 endLoading(vLoading);
							 }
							 
							 if (json != null) {
								 callback.onSuccess(json);
							 } else {
								 callback.onFail(R.string.code_unknown);
							 }
						 } catch (Exception ex) {
							 ex.printStackTrace();
						 }
					 }
				 };
			 }
			 
			 AppUser visitor = AppContext.getCurrentUser();
			 long bif = 0;
			 long mfv = 0;
			 long mffv = 0;
			 long fdv = 0;
			 long fev = 0;
			 
			 try {
				 Friends friendsDAO = new Friends();
				 circle = friendsDAO.queryMyFriendsCircle(context, fdid);
				 // Without a cached circle, the basic record stands in for it. With one, bi and
				 // biv from the basic record are copied onto the circle so a single object carries
				 // both.
				 if(circle == null)
					 circle = friendsDAO.queryBasicInfo(context, fdid);
				 else {
					 JSONObject basic = friendsDAO.queryBasicInfo(context, fdid);
					 if(basic != null) {
						 if(!basic.isNull("bi"))
							 circle.put("bi", basic.getJSONObject("bi"));
						 if(!basic.isNull("biv"))
							 circle.put("biv", basic.getString("biv"));
					 }
				 }
				 
				 if (circle != null) {
					 bif = (circle.isNull("biv")) ? 0 : circle.getLong("biv");
					 // Raised whenever either query returned data, whereas getCircleFriends raises
					 // it only for a cached circle.
					 callback.setLocalFind(true);
					 
					 mfv = (circle.isNull("mfv")) ? 0 : circle.getLong("mfv");
					 mffv = (circle.isNull("mffv")) ? 0 : circle.getLong("mffv");
					 fdv = (circle.isNull("fdv")) ? 0 : circle.getLong("fdv");
					 fev = (circle.isNull("fev")) ? 0 : circle.getLong("fev");
				 }
				 
				 if(circle != null){
					 int lfcCount = 0;		//Local focus count
					 int lsfcCount = 0;		//Local fans count
					 if(!circle.isNull("fd"))		//focus
						 lfcCount = circle.getJSONArray("fd").length();
					 if(!circle.isNull("fr"))		//fans
						 lsfcCount = circle.getJSONArray("fr").length();
					 // The cached fd and fr counts are compared with the focus and fans counts
					 // from AppDpo. For example, a cached fd of 2 against mFocusCount 4 sends fdv
					 // 1. Here fdv and fev are sent for any friend id, not only the user's own.
					 if(AppDpo.getInstance().getCircleNew() != null){
						 // Force a refresh when the server reports more entries than stored locally
						 if(AppDpo.getInstance().getCircleNew().mFocusCount > lfcCount)
							 fdv = Long.valueOf(1);
						 if(AppDpo.getInstance().getCircleNew().mFansCount > lsfcCount)
							 fev = Long.valueOf(1);
					 }
				 }
			 } catch (Exception ex) {
				 ex.printStackTrace();
			 }
			 
			 if (checkNetworkConnection()) {
				 HashMap<String, Long> info = new HashMap<String, Long>();
				 // 朋友基本信息版本号
				 info.put("biv", bif);
				 // 我的朋友信息版本号
				 info.put("mfv", mfv);
				 // 我的朋友的朋友信息版本号
				 info.put("mffv", mffv);
				 // 我喜欢的朋友信息版本号
				 info.put("fdv", fdv);
				 // 喜欢我的朋友信息版本号
				 info.put("fev", fev);
				 
				 getFriendInfo(visitor.getUid(), fdid, info);
				 
				 if (circle == null && vLoading != null) {
					 startLoading(vLoading);
				 }
			 }
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 
		 return circle;
	 }

	 /*
	  * Get friend lineup list
	  */
	  public JSONObject getMyFriends(int fdid, final RrhnCallback callback, final View vLoading) {
		  // The network check comes first, so when offline this returns null without reading the
		  // cache. Otherwise it returns the cached mfl record and asks for mfl with its cached
		  // version. The listener stores mfl only when rc is 0 and the reply contains mfl.
		  JSONObject mfl = null;
		  
		  try {
			  if (!checkNetworkConnection()) {
				  return null;
			  }
			  
			  long mfv = 0;
			  
			  try {
				  // Get mfl array from local dabase, and get it's version
				  Friends friendsDAO = new Friends();
				  mfl = friendsDAO.queryMyFriends(context, fdid);
				  
				  if (mfl != null && !mfl.isNull("mfv")) {
					  mfv = mfl.getLong("mfv");
				  }
			  } catch (Exception ex) {
			  }
			  
			  // The listener is assigned after the local read but before getFriendInfo, which
			  // registers it.
			  if (callback.dispatchUIThread()) {
				  vNetCallback = new OnVNetCallbackListener() {
					  
					  private JSONObject json;
					  
					  @Override
					  public void OnGetResponse(HttpEntity response) {
						  try {
							  byte[] erg = EntityUtils.toByteArray(response);
							  String jsonret = GZipUtils.decompress(erg);
							  json = new JSONObject(jsonret);
							  
							  int rc = json.getInt("rc");
							  if (!checkLoginStatus(rc)) {
								  json = null;
							  } else if (rc == 0 && !json.isNull("mfl")) {
								  JSONArray item = json.getJSONArray("mfl");
								  String mfv = json.getString("mfv");
								  
								  Friends friendsDAO = new Friends();
								  
								  // Update the JSONArray
								  friendsDAO.updateMyFriends(context, fdid, item, mfv);
							  }
						  } catch (Exception ex) {
							  ex.printStackTrace();
						  }
					  }
					  
					  @Override
					  public void OnUpdateView(boolean result, View view) {
						  try {
							  if (vLoading != null) {
								  endLoading(vLoading);
							  }
							  
							  if (json != null) {
								  callback.onSuccess(json);
							  } else {
								  callback.onFail(R.string.code_unknown);
							  }
						  } catch (Exception ex) {
							  ex.printStackTrace();
						  }
					  }
				  };
			  }
			  
			  HashMap<String, Long> ids = new HashMap<String, Long>();
			  // 我的朋友信息版本号
			  ids.put("mfv", mfv);
			  
			  AppUser visitor = AppContext.getCurrentUser();
			  getFriendInfo(visitor.getUid(), fdid, ids);
			  
			  if (mfl == null && vLoading != null) {
				  startLoading(vLoading);
			  }
		  } catch (Exception ex) {
			  Log.e(tag, ex.toString());
		  }
		  
		  return mfl;
	  }
	  
	  /**
	   * When offline, returns null without reading the cache. Otherwise it returns the cached
	   * visitor record for uid and posts id and vmv to the visitor URL. On a reply with rc 0 and
	   * vmv, visitors newer than the last_visitor setting are marked new and counted into
	   * new_visitors, and the list is appended to the Visitors store.
	   */
	  public JSONObject getMyVisitors(int uid, final RrhnCallback callback, final View vLoading) {
		  JSONObject vms = null;
		  
		  try {
			  if (!checkNetworkConnection()) {
				  return null;
			  }
			  
			  long vmv = 0;
			  
			  try {
				  Visitors vDAO = new Visitors();
				  vms = vDAO.query(context, uid);
				  
				  if (vms != null && !vms.isNull("vmv")) {
					  vmv = vms.getLong("vmv");
				  } else {
					  vmv = 0;
				  }
			  } catch(Exception ex) {
			  }
			  
			  if (callback.dispatchUIThread()) {
				  vNetCallback = new OnVNetCallbackListener() {
					  
					  private JSONObject json;
					  
					  @Override
					  public void OnGetResponse(HttpEntity response) {
						  try {
							  byte[] erg = EntityUtils.toByteArray(response);
							  String jsonret = GZipUtils.decompress(erg);
							  this.json = new JSONObject(jsonret);
							  
							  int rc = this.json.getInt("rc");
							  if (!checkLoginStatus(rc)) {
								  this.json = null;
							  } else if (rc == 0 && !this.json.isNull("vmv")) {
								  // Example: with last_visitor 100 and lvt values 130, 120, 90,
								  // the first two get new=1 and new_visitors grows by 2; the loop
								  // stops at 90. The count is added to the stored value, so
								  // repeated replies accumulate.
								  long lastv = AppConfig.getAppSettingLong(context, "last_visitor");
								  
								  JSONArray vml = this.json.getJSONArray("vml");
								  int nnv = AppConfig.getAppSettingInt(context, "new_visitors");
								  
								  for (int i = 0; i < vml.length(); i++) {
									  JSONObject item = vml.getJSONObject(i);
									  // Check if all new visitor added already
									  long lvt = item.getLong("lvt");
									  if (lvt <= lastv) { // send by descending order
										  break;
									  }
									  
									  // Add to new visitor
									  item.put("new", 1);
									  nnv++;
								  }
								  
								  // Save back the new visitors
								  AppConfig.setAppSettingInt(context, "new_visitors", nnv);
								  
								  // Update visitors
								  String vmv = this.json.getString("vmv");
								  Visitors vDAO = new Visitors();
								  vDAO.append(context, uid, vml, vmv);
							  }
						  } catch (Exception ex) {
							  ex.printStackTrace();
						  }
					  }
					  
					  @Override
					  public void OnUpdateView(boolean result, View view) {
						  try {
							  if (vLoading != null) {
								  endLoading(vLoading);
							  }
							  
							  if (this.json != null) {
								  callback.onSuccess(this.json);
							  } else {
								  callback.onFail(R.string.code_unknown);
							  }
						  } catch (Exception ex) {
							  ex.printStackTrace();
						  }
					  }
				  };				  
			  }
			  
			  // Built here instead of through getFriendInfo: the body holds only id and vmv, with
			  // no rid, and goes to the visitor URL.
			  JSONObject json = new JSONObject();
			  json.put("id", uid);
			  json.put("vmv", vmv);
			  
			  String uri = PlatformConfig.getVisitorUrl();
			  
			  byte[] data = GZipUtils.compress(json.toString());
			  
			  VNetClientEx vc = VNetClientEx.NewInstance();
			  vc.addNetCallbackListener(vNetCallback);
			  vc.putBytes(data);
			  vc.setContentType("application/json");
			  vc.execute(uri);
			  
			  // The spinner starts only when nothing was cached; the request has already been sent
			  // at this point.
			  if (vms == null && vLoading != null) {
				  startLoading(vLoading);
			  }
		  } catch (Exception ex) {
			  Log.e(tag, ex.toString());
		  }
		  
		  return vms;
	  }
	  
	/*
	* Get friend's detail information from web server
	* 获取感兴趣的朋友信息
	*/
	public void getFavFriends() {
		// Asks for the user's own fdv and fev lists with versions 0, using the user's id as both
		// id and rid. The reply goes to the current vNetCallback, and nothing is stored locally
		// here.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			HashMap<String, Long> info = new HashMap<String, Long>();
			// 我喜欢朋友的数据版本号
			info.put("fdv", Long.valueOf(0));
			// 喜欢我朋友的数据版本号
			info.put("fev", Long.valueOf(0));
			getFriendInfo(visitor.getUid(), visitor.getUid(), info);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}

	/*
	* 获取搜索列表
	* @fid : Feed 版本号
	*/
	public void getFeedList(int fdid, long fid, int num) {
		// Posts id, fid and num exactly as given. id is the fdid argument, not the signed-in user.
		try {
			JSONObject json = null;
			
			if (!checkNetworkConnection()) {
				return;
			}
			
			json = new JSONObject();
			json.put("id", fdid);
			json.put("fid", fid);
			json.put("num", num);
			
			// Set the uri
			String uri = PlatformConfig.getFeedListUrl();
			
			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}

	/*
	* 获取广告栏信息
	*/
	public void getActivityBanner(int fdid) {
		// Posts only the given id to the banner URL; the reply goes to the current vNetCallback.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", fdid);

			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Set the uri
			String uri = PlatformConfig.getActivityBannerUrl();
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts only the given user id; failures are logged through elog rather than Log.e.
	 */
	public void getWhatisnew(int userid) {
		try {
			
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", userid);
			
			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Set the uri
			String uri = PlatformConfig.getWhatisnewUrl();
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			elog.e("%s", ex.toString());
		}
	}
	
	/*
	* 搜索功能
	*/
	public void doRecommendNew(JSONObject json) {
		// Sends the caller's JSON object unchanged as the body; the caller is responsible for
		// every field.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Set the uri
			String uri = PlatformConfig.getRecommendNewUrl();
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* 搜索功能
	*/
	public void doRecommendNew(JSONObject json, final RrhnCallback callback, final View vLoading) {
		// Callback variant of the search request. The caller's object is sent unchanged, and the
		// listener filters only the login-failure code before reporting.
		try {
			if (!checkNetworkConnection()) {
				return;
			} 
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					// Inside the listener this field shadows the json parameter; the request body
					// built below still uses the parameter.
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
							
							// Only code 1 is filtered out; every other code reaches onSuccess, and
							// nothing is stored locally.
							int rc = this.json.getInt("rc");
							if (!checkLoginStatus(rc)) {
								this.json = null;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Set the uri
			String uri = PlatformConfig.getRecommendNewUrl();
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Get common friends information from web server
	* @fdid : Id of friend
	*/
	public void getCommonFriends(int fdid) {
		// Requests the flv section with version 0 for the given friend; the reply goes to the
		// current vNetCallback.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			HashMap<String, Long> info = new HashMap<String, Long>();
			// 共同好友版本号
			info.put("flv", Long.valueOf(0));
			getFriendInfo(visitor.getUid(), fdid, info);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Get the friend's featured impression from local database
	* 获取朋友印象，同时检查朋友印象版本号，更新数据
	* @fdid : Id of friend
	*/
	@Deprecated
	public JSONObject getFriendImpression(int fdid) {
		// Returns the cached impressions, or null. When offline it returns them without a request.
		// Otherwise it posts id, rid and fiv, with fiv fixed at 0, to the impression URL, and the
		// reply goes to the current vNetCallback.
		JSONObject impression = null;
		
		try {
			long fiv = 0;
			try {
				Friends friendsDAO = new Friends();
				impression = friendsDAO.queryMyFriendImpression(context, fdid);
				
				if (impression != null && !impression.isNull("fiv")) {
					fiv = impression.getLong("fiv");
				}
			} catch (Exception ex) {
			}
			
			try {
				if (!checkNetworkConnection()) {
					return impression;
				}
				
				JSONObject json = new JSONObject();
				json.put("id", AppContext.getCurrentUser().getUid());
				json.put("rid", fdid);
				json.put("fiv", 0L);
				
				String uri = PlatformConfig.getImpressionUrl();
				
				byte[] data = GZipUtils.compress(json.toString());
				
				VNetClientEx vc = VNetClientEx.NewInstance();
				vc.addNetCallbackListener(vNetCallback);
				vc.putBytes(data);
				vc.setContentType("application/json");
				vc.execute(uri);
			} catch (Exception ex) {
				Log.e(tag, ex.toString());
			}
		} catch (Exception ex) {
		}
		
		return impression;
	}
	
	/**
	 * When offline, returns null before reading the cache. The listener stores fi without a
	 * version when rc is 0 and passes every parsed reply to onSuccess, since no login check is
	 * made. This method never shows vLoading; the listener only hides it.
	 */
	public JSONObject getFriendImpression(int fdid,
			final RrhnCallback callback, final View vLoading) {
		JSONObject fis = null;
		
		try {
			if (!checkNetworkConnection()) {
				return null;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
							int rc = this.json.getInt("rc");
							if (rc == 0 && !this.json.isNull("fi")) {
								Friends friendsDAO = new Friends();
								JSONArray fi = this.json.getJSONArray("fi");
								friendsDAO.updateImpressions(context,
									fdid, fi, null);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			try {
				Friends friendsDAO = new Friends();
				fis = friendsDAO.queryMyFriendImpression(context, fdid);
			} catch (Exception ex) {
			}
			
			// A second network check guards the send. If it fails, no request goes out and the
			// toast shows again, but the cached result is still returned.
			if (checkNetworkConnection()) {
				JSONObject json = new JSONObject();
				
				json.put("id", AppContext.getCurrentUser().getUid());
				json.put("rid", fdid);
				json.put("fiv", 0L);
				
				String uri = PlatformConfig.getImpressionUrl();
				
				byte[] data = GZipUtils.compress(json.toString());
				
				VNetClientEx vc = VNetClientEx.NewInstance();
				vc.addNetCallbackListener(vNetCallback);
				vc.putBytes(data);
				vc.setContentType("application/json");
				vc.execute(uri);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		
		return fis;
	}
	
	/*
	* Get the comments for the selected impression
	* @iid : Id of the impression
	*/
	public void getImpressionComments(int iid) {
		// Posts the user's id and the impression id to the comment list URL; the reply goes to the
		// current vNetCallback.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("iid", iid);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getCommentListUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Publish an impression for the friend
	* @fdid : Id of friend
	* @impression : Impression for the friend
	*/
	public void addFriendImpression(int fdid, String impression) {
		// ty 1 with pid as the friend and co as the text is sent to the same publish URL as
		// addComment, which uses ty 2.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			// Add friend impression
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 1);
			json.put("pid", fdid);
			json.put("co", impression);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getPublishCommentUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Callback variant of publishing an impression. Every parsed reply reaches onSuccess whatever
	 * its rc, and vLoading is only hidden, never shown.
	 */
	public void addFriendImpression(int fdid, String impression,
			final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 1);
			json.put("pid", fdid);
			json.put("co", impression);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getPublishCommentUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Publish a comment for the impression
	* @fdid : Id of friend
	* @fid : Id of impression friend
	* @iid : Id of impression for the friend
	* @comment : Comment content
	*/
	public void addComment(int fdid, int fid, int iid, String comment) {
		// rid is added only when fid is non-zero, so passing 0 leaves it out of the body.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 2);
			json.put("iid", iid);
			
			if (fid != 0) {
				json.put("rid", fid);
			}
			
			json.put("pid", fdid);
			json.put("co", comment);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getPublishCommentUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Defaults to an impression up (cid 0) with val 1.
	 */
	public void doUp(View btnUp, int fdid, int fid, int iid) {
		doUp(btnUp, fdid, fid, iid, 0, 1);
	}
	
	/**
	 * Impression up with a caller-chosen val; cid is fixed at 0.
	 */
	public void doUp(View btnUp, int fdid, int fid, int iid, int val) {
		doUp(btnUp, fdid, fid, iid, 0, val);
	}
	
	/*
	* Add up to the friend's impression or the comment
	* @fdid : Id of friend
	* @fid : Id of impression friend
	* @iid : Id of impression for the friend
	* @cid : Id of comment for the impression
	*/
	public void doUp(View btnUp, int fdid, int fid, int iid, int cid,
			int val) {
		// cid 0 sends ty 1 with no rid; a non-zero cid sends ty 2 with rid set to cid. For
		// example, cid 7 gives ty 2, rid 7. btnUp is attached to the client before the listener is
		// added.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", (cid == 0) ? 1 : 2);
			json.put("iid", iid);
			
			if (cid != 0) {
				json.put("rid", cid);
			}
			
			json.put("pid", fdid);
			json.put("val", val);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getAddUpUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.attachView(btnUp);
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Add concern to the impression
	* @fdid : Id of friend
	* @iid : Id of impression for the friend
	* @fav : Concern status
	*/
	public void concern(int fdid, long iid, int fav) {
		// No network check runs, so sending keeps its last value and no offline toast is shown.
		// The iid argument fills both cid and iid in the body.
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("cid", iid);
			json.put("iid", iid);
			json.put("val", fav);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getConcernUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Add photos for the current user
	*/
	public void addPhoto(List<String> pictures) {
		// Each picture id is copied into the pid array in list order. An empty list still sends an
		// empty array; a null list throws and is logged. No network check runs.
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			JSONArray array = new JSONArray();
			for (String pid : pictures) {
				array.put(pid);
			}
			
			json.put("pid", array);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getAddPhotoUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Delete photo for the current user
	*/
	public void deletePhoto(String id) {
		// Sends a one-element pid array, the same shape addPhoto uses. No network check runs.
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			JSONArray array = new JSONArray();
			array.put(id);
			
			json.put("pid", array);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getDeletePhotoUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Delete impression for friend
	* @fdid : Id of friend
	* @iid : Id of impression for the friend
	*/
	public void deleteImpression(int fdid, long iid) {
		// ty 1 targets an impression on the delete URL, which deleteComment also uses with ty 2
		// and rid. No network check runs.
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 1);
			json.put("pid", fdid);
			json.put("iid", iid);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getDeleteImpressionUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Callback variant of deleting an impression. Every parsed reply reaches onSuccess whatever
	 * its rc, and vLoading is only hidden, never shown.
	 */
	public void deleteImpression(int fdid, long iid,
			final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}

							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 1);
			json.put("pid", fdid);
			json.put("iid", iid);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getDeleteImpressionUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Delete comment for impression
	* @fdid : Id of friend
	* @iid : Id of impression for the friend
	* @cid : Id of comment for the impression
	*/
	public void deleteComment(int fdid, long iid, long cid) {
		// Deletes through the impression delete URL, using ty 2 and rid set to the comment id. No
		// network check runs.
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("ty", 2);
			json.put("pid", fdid);
			json.put("iid", iid);
			json.put("rid", cid);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getDeleteImpressionUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Do recommand demand
	* Recommend the APP to other friends
	* @contacts : list of friends from the local contact
	* @users : dictionary contains the friends already uses the APP
	*/
	public void doRecommandDemand(List<ContactInfo> contacts,
			HashMap<String, FriendOverviewInfo> users) {
		// Splits the checked contacts. One whose phone number is a key in users goes to il as that
		// user's uid; any other goes to fl as the number. Unchecked contacts are skipped. For
		// example, checked A (in users, uid 42) and B (not in users) give il [42] and fl [B's
		// number]. No network check runs.
		try {
			
			// Inition the current user's information
			AppUser user = AppContext.getCurrentUser();
			
			// Set the json text
			JSONObject json = new JSONObject();
			json.put("id", user.getUid());
			
			JSONArray friends = new JSONArray();
			JSONArray ids = new JSONArray();
			
			for (ContactInfo contact : contacts) {
				if (contact.isChecked()) {
					boolean already = false;
					if (users != null) {
						// A null users map sends every checked contact to fl.
						if (users.containsKey(contact.getPhoneNumber())) {
							already = true;
							
							FriendOverviewInfo info = users.get(contact
									.getPhoneNumber());
							// Duplicates are kept: a number that appears twice adds its uid twice.
							ids.put(info.getUid());
						}
					}
					
					if (!already) {
						friends.put(contact.getPhoneNumber());
					}
				}
			}
			
			// With nothing to send, the method returns before any request is made.
			if (friends.length() == 0 && ids.length() == 0) {
				return;
			}
			
			json.put("fl", friends);
			json.put("il", ids);
			
			// Compress the json text
			byte[] data = GZipUtils.compress(json.toString());
			
			// Set the uri
			String uri = PlatformConfig.getRecommendDemandUrl();
			
			// Inition the VSO framwork
			VNetClientEx vc = VNetClientEx.NewInstance();
			
			// Subscribe the http request result after got the response
			vc.addNetCallbackListener(vNetCallback);
			
			// Execute the http request
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Add the friend as fav
	* @fdid : Id of friend
	* @fav : Status of fav
	*/
	public void addFav(int fdid, int fav) {
		// Posts the friend as rid and the status as val; the reply goes to the current
		// vNetCallback.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("rid", fdid);
			json.put("val", fav);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getFavorUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Callback variant of addFav. Every parsed reply reaches onSuccess whatever its rc, and
	 * vLoading is only hidden, never shown.
	 */
	public void addFav(int fdid, int fav, final RrhnCallback callback,
			final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("rid", fdid);
			json.put("val", fav);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getFavorUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* Request the recommended friends from web server
	*/
	public JSONObject getRecommendedFriends() {
		// The reply reaches only vNetCallback; the returned value is always null. No network check
		// runs.
		JSONObject friends = null;
		
		try {
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getRecomendedFriendsUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		
		return friends;
	}
	
	/**
	 * The network check sits outside the try. The request asks for tabs with version 0 whatever is
	 * cached, and the spinner starts whenever vLoading exists. The listener stores tabs when rc is
	 * 0 and does no login check.
	 */
	public void updateMyLabels(final int fdid, final RrhnCallback callback, final View vLoading) {
		if (!checkNetworkConnection()) {
			return;
		}
		
		try {
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
							
							int rc = this.json.getInt("rc");
							if (rc == 0) {
								Friends friendsDAO = new Friends();
								
								// A tabs section without tabv throws here after parsing, so the
								// reply still reaches onSuccess while nothing is stored.
								if (!json.isNull("tabs")) {
									JSONArray item = json.getJSONArray("tabs");
									String tabv = json.getString("tabv");
									
									// Update the tabs array of the friend
									friendsDAO.updateFriendTags(context, fdid, item, tabv);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			AppUser visitor = AppContext.getCurrentUser();
			HashMap<String, Long> info = new HashMap<String, Long>();
			// 朋友标签页信息版本号
			info.put("tabv", Long.valueOf(0));
			getFriendInfo(visitor.getUid(), fdid, info);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	* Add labels for the friend
	*/
	public void doAddLabels(int fdid, JSONArray labels, final RrhnCallback callback, final View vLoading) {
		// Posts the user's id, the friend as tid and the labels array, then shows the spinner;
		// every parsed reply reaches onSuccess.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("tid", fdid);
			json.put("tabs", labels);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getLabelAddUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/*
	* delete labels
	*/
	public void doRemoveLabels(int fdid, JSONArray labels, final RrhnCallback callback,
			final View vLoading) {
		// The body carries the fdid argument as id, not the signed-in user, plus the tabs array;
		// the spinner starts after the send.
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", fdid);
			json.put("tabs", labels);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getLabelRemoveUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts only the user's id to the task URL and starts the spinner after sending; every parsed
	 * reply reaches onSuccess.
	 */
	public void getTaskList(final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getRrhnTaskUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts only the user's id to the exchange history URL and starts the spinner after sending.
	 */
	public void getExchangeHistory(final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getExchangeHistoryUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * sort and range are sent as sid and ra, and num is fixed at 15 for every request.
	 */
	public void getHonorList(int sort, int range, final RrhnCallback callback,
			final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("sid", sort);
			json.put("ra", range);
			json.put("num", 15);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getHonorGuestsUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts the user's id and the free-text reason, then starts the spinner.
	 */
	public void applyHonorGuest(String content, final RrhnCallback callback,
			final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("reason", content);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getApplyHonorUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts only the user's id to the referee URL and starts the spinner after sending.
	 */
	public void getRefereeList(final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getRefereeUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch(Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts only the user's id to the products URL and starts the spinner after sending.
	 */
	public void getProductList(final RrhnCallback callback, final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getProductsUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch(Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Posts the prize id and score exactly as given; nothing is checked locally before sending.
	 */
	public void doExchange(int prdid, int score, final RrhnCallback callback,
			final View vLoading) {
		try {
			if (!checkNetworkConnection()) {
				return;
			}
			
			if (callback.dispatchUIThread()) {
				vNetCallback = new OnVNetCallbackListener() {
					
					private JSONObject json;
					
					@Override
					public void OnGetResponse(HttpEntity response) {
						try {
							byte[] erg = EntityUtils.toByteArray(response);
							String jsonret = GZipUtils.decompress(erg);
							this.json = new JSONObject(jsonret);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					@Override
					public void OnUpdateView(boolean result, View view) {
						try {
							if (vLoading != null) {
								endLoading(vLoading);
							}
							
							if (this.json != null) {
								callback.onSuccess(this.json);
							} else {
								callback.onFail(R.string.code_unknown);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};				  
			}
			
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("prizeid", prdid);
			json.put("score", score);
			
			byte[] data = GZipUtils.compress(json.toString());
			
			String uri = PlatformConfig.getExchangeUrl();
			
			VNetClientEx vc = VNetClientEx.NewInstance();
			vc.addNetCallbackListener(vNetCallback);
			vc.putBytes(data);
			vc.setContentType("application/json");
			vc.execute(uri);
			
			if (vLoading != null) {
				startLoading(vLoading);
			}
		} catch(Exception ex) {
			Log.e(tag, ex.toString());
		}
	}
	
	/**
	 * Shows the view and spins its imgLoading child using R.anim.rotate, with the duration set to
	 * 800 ms per turn and endless repeats, so only endLoading stops it. The view must contain
	 * imgLoading, or startAnimation is called on null.
	 */
	private void startLoading(View vLoading) {
		vLoading.setVisibility(View.VISIBLE);
		
		View img = vLoading.findViewById(R.id.imgLoading);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
		anim.setDuration(800);
		anim.setRepeatCount(Animation.INFINITE);
		img.startAnimation(anim);
	}
	
	/**
	 * Hides the view first, then cancels the image's animation only when one is set; with no
	 * animation it only hides the view.
	 */
	private void endLoading(View vLoading) {
		vLoading.setVisibility(View.GONE);
		
		View img = vLoading.findViewById(R.id.imgLoading);
		if (img.getAnimation() != null) {
			img.getAnimation().cancel();
		}
	}
}
