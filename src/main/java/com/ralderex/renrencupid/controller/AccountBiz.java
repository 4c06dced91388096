/*
 * Builds the account-related requests for the server (phone verification, login, profile and
 * setting edits, marriage state, phonebook sync, check-in and score lookup) and sends each one the
 * same way: a JSONObject body is GZip-compressed, given to a fresh VNetClientEx with content type
 * application/json, and executed against a URL from PlatformConfig. Every request except
 * updatePhonebookAsync first passes checkNetworkConnection, which shows a toast and stops the call
 * when there is no network. Methods taking an RrhnCallback may swap the shared listener for a
 * per-call one that decompresses and parses the reply, hides the loading view and reports
 * onSuccess or onFail. Exceptions are caught and logged, so callers never see a throw.
 */
package com.ralderex.renrencupid.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.net.VNetClientEx;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.dataaccess.Friends;
import com.ralderex.renrencupid.dataaccess.Phonebook;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.NetworkUtils;
import com.ralderex.renrencupid.utils.SysUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccountBiz {

	/**
	 * Log tag used by every catch block that logs through android.util.Log.
	 */
	private static final String tag = "AccountBiz";
	private Context context;
	/**
	 * Listener attached to each request unless a method builds its own per-call listener; it is
	 * null when the one-argument constructor is used.
	 */
	private OnVNetCallbackListener vNetCallback;
	
	/**
	 * Delegates with a null listener, so responses are only handled by methods that build their
	 * own listener.
	 */
	public AccountBiz(Context context) {
		this(context, null);
	}

	/**
	 * Check network connection, prompt user if network unavailable.
	 * 
	 * @return true if network is ok; false if not.
	 */
	public boolean checkNetworkConnection() {
		// On failure the toast is shown here, so callers just return without a message of their
		// own.
		if (!NetworkUtils.isNetworkOpen(context)) {
			String text = context.getResources().getString(R.string.msg_no_network);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public AccountBiz(Context context, OnVNetCallbackListener callback) {
		this.context = context;
		this.vNetCallback = callback;
	}

	/**
	 * Helper function to generate signature string.
	 */
	private String generateSignature(String postStr) 
			throws PackageManager.NameNotFoundException, NoSuchAlgorithmException
	{
		// The signed string is the protocol version, then the app's English name, then the
		// payload, concatenated with no separator; the server has to build it in the same order
		// for the check to match.
		String s = String.valueOf(AppConfig.getProtocolVersion()) + AppConfig.getAppEnName();
		s += postStr;
		
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// getBytes() uses the platform default charset, so non-ASCII payloads hash according to
		// the device encoding.
		md5.update(s.getBytes());
		byte[] output = md5.digest();
		// The MD5 digest is always 16 bytes, and all of them are passed to
		// BitConverter.toHexString.
		return BitConverter.toHexString(output, 0, output.length);
	}

	/**
	 * Send verification base on phone number.
	 */
	public void doVerify(String pn) {
		try {
			if (checkNetworkConnection()) {
				// Only the phone number is signed; the JSON body carries the number and its
				// signature as pn and md5.
				String signature = generateSignature(pn);

				//json
				JSONObject json = new JSONObject();
				json.put("pn", pn);
				json.put("md5", signature);
				
				byte[] escapedData = GZipUtils.compress(json.toString());
				
				String url = PlatformConfig.getVerifyUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Login
	 */ 
	public void doLogin(String pn, String vcode) {
		try {
			if (checkNetworkConnection()) {				
				//json
				JSONObject json = new JSONObject();
				json.put("pn", pn);
				
				// duid is the device identifier read through SysUtils.getIMEI, sent with the code
				// so the server can tie the login to this device.
				String duid = SysUtils.getIMEI(context);
				json.put("duid", duid);
				
				json.put("vc", vcode);
				
				// pid carries the app's push id from AppConfig alongside the login.
				String pushId = AppConfig.getAppPushId();
				json.put("pid", pushId);
				
				byte[] escapedData = GZipUtils.compress(json.toString());
				
				String url = PlatformConfig.getLoginUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Update my photo name
	 */ 
	public void updateMyPhoto(String photoName) {
		try {
			if (checkNetworkConnection()) {				
				//json
				JSONObject json = new JSONObject();
				
				// Requires a logged-in user; if AppContext.getCurrentUser() is null the exception
				// is caught below and nothing is sent.
				int uid = AppContext.getCurrentUser().getUid();
				json.put("id", uid);
				
				// The photo name is nested under bi, giving a body like
				// {"id":7,"bi":{"ph":"a.jpg"}}, the same shape the profile-edit URL receives from
				// doModifyProfile.
				JSONObject bi = new JSONObject();
				bi.put("ph", photoName);
				
				json.put("bi", bi);
				
				byte[] escapedData = GZipUtils.compress(json.toString());
				
				String url = PlatformConfig.getEidtProfileUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Modify profile
	 */ 
	public void doModifyProfile(JSONObject obj) {
		try {
			if (checkNetworkConnection()) {						
				// The caller supplies the complete body, including the user id; it is sent
				// unchanged to the profile-edit URL.
				byte[] escapedData = GZipUtils.compress(obj.toString());
				
				String url = PlatformConfig.getEidtProfileUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Modify profile and update the local cache on success.
	 */ 
	public void doModifyProfile(final JSONObject obj, final RrhnCallback callback, final View vLoading) {
		try {
			if (checkNetworkConnection()) {	
				// The id is read up front so the listener can find the cached record later; if obj
				// has no id, getInt throws and the request is never sent.
				final int uid = obj.getInt("id");
				OnVNetCallbackListener vNetCallback = this.vNetCallback;
				
				// When dispatchUIThread() is false the listener given to the constructor is used
				// instead, and the callback and vLoading are never touched.
				if (callback.dispatchUIThread()) {
					vNetCallback = new OnVNetCallbackListener() {
						// Shared between the two overrides: OnGetResponse fills it and
						// OnUpdateView reads it, so a failed or unparseable reply leaves it null
						// and the caller gets onFail(code_unknown).
						private JSONObject json;
						
						@Override
						public void OnGetResponse(HttpEntity responseEntity) {
							try {
								byte[] buff = EntityUtils.toByteArray(responseEntity);
								
								String jsonStr = GZipUtils.decompress(buff);
								json = new JSONObject(jsonStr);								
								int rc = json.getInt("rc");
								// The cache is updated only when rc is 0, the reply carries biv
								// and the request carried bi; otherwise only the callback runs.
								if (rc == 0 && !json.isNull("biv") && !obj.isNull("bi")) {
									//update local cache
									Friends friendDao = new Friends();
									JSONObject friendObj = friendDao.queryBasicInfo(context, uid);
									
									String mid = friendObj.getString("mid");
									String biv = json.getString("biv");
									JSONObject biObj = obj.getJSONObject("bi");
									
									// Each key in the sent bi object overwrites the matching field
									// of the cached basic info, read with getString, so a bi of
									// {"ph":"a.jpg"} replaces only ph; the record is then written
									// back with its existing mid and the biv from the server.
									Iterator<?> it = biObj.keys();
								    while(it.hasNext()) {									    	
								    	String key = it.next().toString();
								    	String value = biObj.getString(key);
								    	friendObj.put(key, value);
								    }
								    
								    friendDao.updateBasicInfo(context, friendObj.getInt("id"), 
								    		mid, friendObj, biv);
							    }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnUpdateView(boolean hasNetwork, View bindView) {
							try {
								if (vLoading != null) {
									// The loading view is hidden before the callback runs, so
									// callbacks that change the UI see it already gone.
									endLoading(vLoading);
								}
								
								if (json != null) {
									callback.onSuccess(json);
								} else {
									callback.onFail(R.string.code_unknown);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}					
					};				
				}
				
				byte[] escapedData = GZipUtils.compress(obj.toString());
				
				String url = PlatformConfig.getEidtProfileUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	
	/**
	 * Change my setting
	 */ 
	public void changeMySetting(int rankPre) {
		try {
			if (checkNetworkConnection()) {				
				//json
				JSONObject json = new JSONObject();
				
				int uid = AppContext.getCurrentUser().getUid();
				json.put("id", uid);
				
				JSONObject se = new JSONObject();
				se.put("ra", rankPre);
				
				json.put("se", se);
				
				byte[] escapedData = GZipUtils.compress(json.toString());
				
				String url = PlatformConfig.getEidtProfileUrl();

				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}
	
	/**
	 * Set marriage state.
	 */
	public void changeMarriage(int changeState, final RrhnCallback callback, final View vLoading) {
		try {
			if (checkNetworkConnection()) {
				// Starts from the shared listener and swaps in a per-call one only when the
				// callback wants UI-thread dispatch, as in doModifyProfile.
				OnVNetCallbackListener vNetCallback = this.vNetCallback;
				if (callback.dispatchUIThread()) {
					vNetCallback = new OnVNetCallbackListener() {
						private JSONObject json;
						
						@Override
						public void OnGetResponse(HttpEntity responseEntity) {
							try {
								byte[] buff = EntityUtils.toByteArray(responseEntity);
								
								String jsonStr = GZipUtils.decompress(buff);
								json = new JSONObject(jsonStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnUpdateView(boolean hasNetwork, View bindView) {
							try {
								if (vLoading != null) {
									endLoading(vLoading);
								}
								
								if (json != null) {
									callback.onSuccess(json);									
								} else {
									callback.onFail(R.string.code_unknown);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}					
					};				
				}
	
				AppUser currentUser = AppContext.getCurrentUser();

				//json
				JSONObject json = new JSONObject();					
				json.put("id", currentUser.getUid());
				
				// The new state is derived from the current user's married value, not from
				// changeState: a stored value of 1 sends st=2 and a stored 2 sends st=1.
				int cmg = 3 - currentUser.getMarried();
				json.put("st", cmg);
				
				byte[] escapedData = GZipUtils.compress(json.toString());
	
				String url = PlatformConfig.getChangeMarriageUrl();
	
				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Update phonebook (Async)
	 */
	public void updatePhonebookAsync(JSONObject json) {
		try {
			byte[] escapedData = GZipUtils.compress(json.toString());
			
			String url = PlatformConfig.getSyncPhonebookUrl();

			VNetClientEx vNetClient = VNetClientEx.NewInstance();
			// Sent without checkNetworkConnection, so no toast appears when offline; the second
			// argument to addNetCallbackListener is false here, unlike every other request.
			vNetClient.addNetCallbackListener(vNetCallback, false);
			vNetClient.putBytes(escapedData);
			vNetClient.setContentType("application/json");
			vNetClient.execute(url);
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Check in.
	 */
	public void checkin(final RrhnCallback callback, final View vLoading) {
		try {
			if (checkNetworkConnection()) {
				OnVNetCallbackListener vNetCallback = this.vNetCallback;
				// The last check-in time is kept per user under a key such as 42#checkin for uid
				// 42; a stored value of 0 means no previous check-in and skips the day test.
				long locallastTime = AppConfig.getAppSettingLong(context,
						String.format("%1$s#checkin", AppContext.getCurrentUser().getUid()));
				
				if (0 != locallastTime) {
					long curTime = new Date().getTime();
					// If DateUtils.dateDiff(..., 5) gives 0 between the stored time and now, the
					// callback gets msg_already_checkin and no request is sent.
					long dayCount = DateUtils.dateDiff(locallastTime, curTime, 5);
					if (0 == dayCount && callback != null) {
						callback.onFail(R.string.msg_already_checkin);
						return;
					}
				}
				
				if (callback.dispatchUIThread()) {
					vNetCallback = new OnVNetCallbackListener() {
						private JSONObject json;
						
						@Override
						public void OnGetResponse(HttpEntity responseEntity) {
							try {
								byte[] buff = EntityUtils.toByteArray(responseEntity);
								
								String jsonStr = GZipUtils.decompress(buff);
								json = new JSONObject(jsonStr);
								
								// The time is saved only on rc 0, so a rejected or failed check-in
								// leaves the stored time unchanged and a later attempt is still
								// allowed.
								if (json.getInt("rc") == 0) {
									//Save checkin time to App Settings
									Date now = new Date();
									AppConfig.setAppSettingLong(context, 
											String.format("%1$s#checkin", AppContext.getCurrentUser().getUid()), 
											now.getTime());									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnUpdateView(boolean hasNetwork, View bindView) {
							try {
								if (vLoading != null) {
									endLoading(vLoading);
								}
								
								if (json != null) {
									callback.onSuccess(json);									
								} else {
									callback.onFail(R.string.code_unknown);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					};				
				}
	
				//json
				JSONObject json = new JSONObject();
				json.put("id", AppContext.getCurrentUser().getUid());
	
				byte[] escapedData = GZipUtils.compress(json.toString());
	
				String url = PlatformConfig.getCheckinUrl();
	
				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
				
				// The spinner is started after execute is called; the per-call listener hides it
				// again in OnUpdateView.
				if (vLoading != null) {
					startLoading(vLoading);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Get my score.
	 */
	public void getMyScore(final RrhnCallback callback, final View vLoading) {
		// Uses the current user's id; the overload below sends whatever uid it is given.
		getMyScore(AppContext.getCurrentUser().getUid(), callback, vLoading);
	}
	
	/**
	 * Get score of a user.
	 */
	public void getMyScore(int uid, final RrhnCallback callback, final View vLoading) {
		try {
			if (checkNetworkConnection()) {
				OnVNetCallbackListener vNetCallback = this.vNetCallback;
				if (callback.dispatchUIThread()) {
					vNetCallback = new OnVNetCallbackListener() {
						private JSONObject json;
						
						@Override
						public void OnGetResponse(HttpEntity responseEntity) {
							try {
								byte[] buff = EntityUtils.toByteArray(responseEntity);
								
								String jsonStr = GZipUtils.decompress(buff);
								json = new JSONObject(jsonStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void OnUpdateView(boolean hasNetwork, View bindView) {
							try {
								if (vLoading != null) {
									endLoading(vLoading);
								}
								
								if (json != null) {
									callback.onSuccess(json);									
								} else {
									callback.onFail(R.string.code_unknown);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}						
					};				
				}
						
				//json
				JSONObject json = new JSONObject();
				json.put("id", uid);
	
				byte[] escapedData = GZipUtils.compress(json.toString());
	
				String url = PlatformConfig.getMyScoreeUrl();
	
				VNetClientEx vNetClient = VNetClientEx.NewInstance();
				vNetClient.addNetCallbackListener(vNetCallback);
				vNetClient.putBytes(escapedData);
				vNetClient.setContentType("application/json");
				vNetClient.execute(url);
				
				if (vLoading != null) {
					startLoading(vLoading);
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * Read phone book.
	 * 
	 * @return List of <code>ContactInfo</code> objects.
	 */
	public List<ContactInfo> getPhonebook() {
		// Stays null if the Phonebook query throws, so callers must handle a null list as well as
		// an empty one.
		List<ContactInfo> result = null;
	
		try {
			Phonebook pb = new Phonebook();
			result = pb.query(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Start loading animation
	 */
	private void startLoading(View view) {
		// The view must contain a child with id imgLoading, or iv is null and startAnimation
		// throws.
		view.setVisibility(View.VISIBLE);
		View iv = view.findViewById(R.id.imgLoading);
		Animation am = AnimationUtils.loadAnimation(context, R.anim.rotate);		
		// The rotate animation runs for 800 ms per turn and repeats until endLoading cancels it.
		am.setDuration(800);
		am.setRepeatCount(Animation.INFINITE);
		iv.startAnimation(am);
	}
			
	/**
	 * Stop loading animation
	 */
	private void endLoading(View view) {
		view.setVisibility(View.GONE);
		View iv = view.findViewById(R.id.imgLoading);
		// Cancelling only when an animation is attached makes endLoading harmless on a view that
		// was never started.
		if (iv.getAnimation() != null) {
			iv.getAnimation().cancel();
		}
	}
}
