/*
 * Sends gzip-compressed JSON requests to server endpoints and hands the decoded replies to the
 * AppDpo singleton. Each public method builds a request body, wraps the reply handling in an
 * anonymous OnVNetCallbackListener, and passes both to getResponse. getResponse checks
 * connectivity, compresses the body and runs the request on a fresh VNetClientEx. Every listener
 * reads the reply entity, decompresses it, parses it as JSON and branches on its "rc" field: a
 * zero code usually reaches an AppDpo setter, a nonzero code goes to onResponseFail, and a reply
 * without "rc" goes to onResponseInvalid. The only state shared across calls is the static elog
 * logger, and most methods read the current user's id from AppContext when the request is built.
 */
package com.ralderex.renrencupid.model;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.net.VNetClientEx;
import com.ralderex.renrencupid.LoginActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpDtoAgent {
	/**
	 * Shared logger used by the argument assertions in getResponse, the error lines in the two
	 * failure handlers, and the guard in every listener's OnUpdateView.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * The private constructor keeps the class from being instantiated, because every entry point
	 * is static.
	 */
	private HttpDtoAgent() {
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////////
	public static void getOfflinePartyList(final Context context, int uid, int party_id, int count) {
    	// The body carries the caller's uid as "id" rather than the current user's id, plus the
    	// party id as "sid" and the count as "num".
    	final String url = PlatformConfig.getOfflinePartiesUrl();
    	JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("sid", party_id);
			body.put("num", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// OnGetResponse is the only path that consumes the reply. It closes over context so the
    	// failure handlers can show UI on the same Context the request was made with.
    	OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        // The whole entity is read into memory before anything is decoded.
			        result = EntityUtils.toByteArray(entity);
			        // Replies are gzip data, the counterpart of the GZipUtils.compress step in
			        // getResponse. The decompressed text is kept in msg so it can be logged if the
			        // JSON turns out to lack "rc".
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    // isNull is true both when "rc" is absent and when it is JSON null, and either
				    // case is treated as a malformed reply.
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		// Unlike most handlers here, AppDpo is called with the code for every
		        		// reply that has one, so the party-list handler sees failing replies too.
		        		// A nonzero code is then also reported through onResponseFail, after
		        		// AppDpo has run.
		        		AppDpo.getInstance().onLoadOfflinePartyList(context, rc, json);
						if (rc != 0) {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				// These listeners only use OnGetResponse; the false assertion reports through elog
				// if the network client ever calls this method.
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		// Returns as soon as the request is handed off; the reply is handled later through resp,
		// and nothing is delivered at all if getResponse finds no network.
		getResponse(context, url, body, resp);
	}
	
	
	/**
	 * AppContext.getCurrentUser() is read when the request is built. If it returns null, getUid()
	 * throws a NullPointerException outside the try, before anything is sent.
	 */
	public static void getUserCardList(final Context context, int cardid, int range, int count) {
    	final String url = PlatformConfig.getHonorGuestsUrl();
    	JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("sid", cardid);
			// The range goes out under "ra", while the card id uses "sid", the same key
			// getOfflinePartyList uses for its party id.
			body.put("ra", range);
			body.put("num", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		// Only a zero code updates AppDpo. For example, rc 3 skips setUserCardList
		        		// and posts the toast "response return code is 3!!!", while rc 1 signs the
		        		// user out instead.
		        		if (rc == 0) {
		        			AppDpo.getInstance().setUserCardList(json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Sends only the current user's id; on rc 0 the reply becomes the task list in AppDpo.
	 */
	public static void getTaskList(final Context context) {
    	final String url = PlatformConfig.getRrhnTaskUrl();
    	JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setTaskList(json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						// A reply without "rc" leaves the stored task list untouched; its raw text
						// is only logged, and the user sees a generic toast.
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Same single-key body as getTaskList, sent to the score URL.
	 */
	public static void getScoreInfo(final Context context) {
		final String url = PlatformConfig.getMyScoreeUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setScoreInfo(json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Same body as getScoreInfo but sent to the exchange-history URL. On rc 0 the reply goes
	 * through setScoreInfo, the same setter getScoreInfo uses.
	 */
	public static void getScoreDetails(final Context context) {
		final String url = PlatformConfig.getExchangeHistoryUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setScoreInfo(json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Prize-list request carrying only the current user's id.
	 */
	public static void getPrizeList(final Context context) {
		final String url = PlatformConfig.getProductsUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setPrizeList(json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}
	/**
	 * Mirrors getPrizeList but uses its own URL and AppDpo setter.
	 */
	public static void getPrizeBannerList(final Context context) {
		final String url = PlatformConfig.getPrizeBannerUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppDpo.getInstance().setPrizeBannerList(json);
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * The Context is captured only for the failure handlers, since setCircleNew takes the JSON
	 * alone.
	 */
	public static void getCircleNew(final Context ctx) {
		final String url = PlatformConfig.getWhatisnewUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppDpo.getInstance().setCircleNew(json);
						} else {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	/**
	 * This is one of ten methods in this class that post to getFriendInfoUrl2. They differ in
	 * which version key is sent alongside "id" and "rid" (here "mfv") and in which AppDpo setter
	 * receives the reply.
	 */
	public static void getFriendList(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			// "rid" is the user being looked at, while "id" stays the signed-in user.
			body.put("rid", uid);
			body.put("mfv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			// uid is captured as final so the reply is filed under the user that
		        			// was requested, whatever other requests finish in between.
		        			AppDpo.getInstance().setFriendList(ctx, uid, json);
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getIndirectFriendList(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The indirect list uses the version key "mffv" and is filed through
			// setIndirectFriendList under the requested uid.
			body.put("mffv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setIndirectFriendList(ctx, uid, json);
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getMutualFriendList(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The mutual list uses the version key "flv".
			body.put("flv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setMutualFriendList(ctx, uid, json);
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getUserBasic(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The basic-info request uses the version key "biv".
			body.put("biv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
				    	int rc = json.getInt("rc");
				    	// setUserBasic gets the code for every reply that carries one, before the
				    	// failure check, so it must handle failing replies itself. For example, rc
				    	// 6 reaches setUserBasic and shows nothing, while rc 2 reaches it and then
				    	// also posts the failure toast.
				    	AppDpo.getInstance().setUserBasic(ctx, rc, uid, json);	
				    	// return code 6 is not reported as a failure
		        		if (rc != 0 && 6 != rc) {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getUserDetail(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The detail request uses the version key "div", and only rc 0 reaches setUserDetail.
			body.put("div", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setUserDetail(ctx, uid, json);	
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getUserAlbum(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The album request uses the version key "plv".
			body.put("plv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setUserAlbum(ctx, uid, json);	
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	public static void getCommentList(final Context ctx, final int uid, long ver) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			// The version key is "fiv", and the reply is stored by setCommentList. getCommentList2
			// below is a separate request on its own URL.
			body.put("fiv", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setCommentList(ctx, uid, json);
		        		} else {
		        			onResponseFail(ctx, rc);
		        		}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

  /**
   * Unlike getCommentList, both the requester "id" and the target "rid" come from the caller, and
   * the comment id and count go out as "cid" and "num".
   */
  public static void getCommentList2(final Context context, final int uid, final int ruid,
                                         long comment_id, int count) {
    final String url = PlatformConfig.getCommentListUrl2();
    JSONObject body = new JSONObject();
    try {
      body.put("id", uid);
      body.put("rid", ruid);
      body.put("cid", comment_id);
      body.put("num", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    OnVNetCallbackListener resp = new OnVNetCallbackListener() {

      @Override
      public void OnGetResponse(HttpEntity entity) {
        try {
          byte[] result = null;

          result = EntityUtils.toByteArray(entity);
          String msg = GZipUtils.decompress(result);
          JSONObject json = new JSONObject(msg);
          if (!json.isNull("rc")) {
            int rc = json.getInt("rc");
            if (rc == 0) {
              // The reply is filed under ruid, the target user, not under the requesting uid.
              AppDpo.getInstance().setCommentList2(context, ruid, json);
            } else {
              onResponseFail(context, rc);
            }
          } else {
            onResponseInvalid(context, msg);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      }

      @Override
      public void OnUpdateView(boolean success, View param) {
        elog.assertTrue(false, "Never calling here ...!!!");
      }
    };
    getResponse(context, url, body, resp);
  }

  /**
   * Here "rid" carries reply_id, not a user id as in the friend-info requests, and the comment id
   * goes out as "iid".
   */
  public static void getCommentReplyList(final Context context,
                                         final int uid, final long comment_id,
                                         int order, long reply_id, int count) {
    final String url = PlatformConfig.getCommentReplyListUrl();
    JSONObject body = new JSONObject();
    try {
      body.put("id", uid);
      body.put("iid", comment_id);
      body.put("order", order);
      body.put("rid", reply_id);
      body.put("num", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    OnVNetCallbackListener resp = new OnVNetCallbackListener() {

      @Override
      public void OnGetResponse(HttpEntity entity) {
        try {
          byte[] result = null;

          result = EntityUtils.toByteArray(entity);
          String msg = GZipUtils.decompress(result);
          JSONObject json = new JSONObject(msg);
          if (!json.isNull("rc")) {
            int rc = json.getInt("rc");
            if (rc == 0) {
              // Replies are filed under comment_id, which is captured as final so the listener can
              // pass it on.
              AppDpo.getInstance().setCommentReplyList(context, comment_id, json);
            } else {
              onResponseFail(context, rc);
            }
          } else {
            onResponseInvalid(context, msg);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      }

      @Override
      public void OnUpdateView(boolean success, View param) {
        elog.assertTrue(false, "Never calling here ...!!!");
      }
    };
    getResponse(context, url, body, resp);
  }
  /**
   * Caller supplies both user ids, the moment id as "mid" and the count as "num".
   */
  public static void getMomentList(final Context context, final int uid, final int ruid, long moment_id, int count) {
    final String url = PlatformConfig.getMomentListUrl();
    JSONObject body = new JSONObject();
    try {
      body.put("id", uid);
      body.put("rid", ruid);
      body.put("mid", moment_id);
      body.put("num", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    OnVNetCallbackListener resp = new OnVNetCallbackListener() {

      @Override
      public void OnGetResponse(HttpEntity entity) {
        try {
          byte[] result = null;

          result = EntityUtils.toByteArray(entity);
          String msg = GZipUtils.decompress(result);
          JSONObject json = new JSONObject(msg);
          if (!json.isNull("rc")) {
            int rc = json.getInt("rc");
            // Only nonzero codes are reported here; there is no success branch because
            // onMomentList below runs in every case.
            if (rc != 0) {
              onResponseFail(context, rc);
            }
          } else {
            onResponseInvalid(context, msg);
          }
          // onMomentList runs after both branches for any reply that parsed as JSON, including
          // failing codes and replies without "rc". For example, {"msg":"x"} first triggers
          // onResponseInvalid and then still reaches onMomentList. It is skipped only when an
          // earlier step throws.
          AppDpo.getInstance().onMomentList(context, ruid, json);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      }

      @Override
      public void OnUpdateView(boolean success, View param) {
        elog.assertTrue(false, "Never calling here ...!!!");
      }
    };
    getResponse(context, url, body, resp);
  }
  /**
   * Same shape as getCommentReplyList, with the moment id under "mid"; "rid" again carries the
   * reply id, not a user.
   */
  public static void getMomentReplyList(final Context context,
                                         final int uid, final long moment_id, int order, long reply_id, int count) {
    final String url = PlatformConfig.getMomentReplyListUrl();
    JSONObject body = new JSONObject();
    try {
      body.put("id", uid);
      body.put("mid", moment_id);
      body.put("order", order);
      body.put("rid", reply_id);
      body.put("num", count);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    OnVNetCallbackListener resp = new OnVNetCallbackListener() {

      @Override
      public void OnGetResponse(HttpEntity entity) {
        try {
          byte[] result = null;

          result = EntityUtils.toByteArray(entity);
          String msg = GZipUtils.decompress(result);
          JSONObject json = new JSONObject(msg);
          if (!json.isNull("rc")) {
            int rc = json.getInt("rc");
            if (rc == 0) {
              // The reply is filed by moment_id, captured as final for the listener.
              AppDpo.getInstance().setMomentReplyList(context, moment_id, json);
            } else {
              onResponseFail(context, rc);
            }
          } else {
            onResponseInvalid(context, msg);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return;
      }

      @Override
      public void OnUpdateView(boolean success, View param) {
        elog.assertTrue(false, "Never calling here ...!!!");
      }
    };
    getResponse(context, url, body, resp);
  }

	/**
	 * Tag request on the friend-info URL; its version argument is named after its key, "tabv".
	 */
	public static void getUserTagList(final Context ctx, final int uid, long tabv) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", uid);
			body.put("tabv", tabv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppDpo.getInstance().setUserTagList(ctx, uid, json);
						} else {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	/**
	 * The visitor list has its own URL and no "rid", so it concerns the current user only.
	 */
	public static void getVisitorList(final Context ctx, long vmv) {
		final String url = PlatformConfig.getVisitorUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("vmv", vmv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppDpo.getInstance().setVisitorList(ctx, json);
						} else {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}
	
	/**
	 * Both "id" and "rid" are the current user, so this friend-info request is about the signed-in
	 * user's own list, versioned by "fdv".
	 */
	public static void getFocusList(final Context ctx,long fdv) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", AppContext.getCurrentUser().getUid());
			body.put("fdv", fdv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							// setFocusList takes no uid, matching the fixed "rid".
							AppDpo.getInstance().setFocusList(ctx, json);
						} else {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	/**
	 * Same as getFocusList, but with the version key "fev" and setFansList as the target.
	 */
	public static void getFansList(final Context ctx, long fev) {
		final String url = PlatformConfig.getFriendInfoUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", AppContext.getCurrentUser().getUid());
			body.put("fev", fev);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] result = null;
					
					result = EntityUtils.toByteArray(entity);
					String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppDpo.getInstance().setFansList(ctx, json);
						} else {
							onResponseFail(ctx, rc);
						}
					} else {
						onResponseInvalid(ctx, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(ctx, url, body, resp);
	}

	/**
	 * Takes the user id from the caller rather than from AppContext, so building the body does not
	 * read the current user.
	 */
	public static void getActivityBannerList(final Context context, int uid) {
		final String url = PlatformConfig.getActivityBannerUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
			    try {
			        byte[] result = null;
			        
			        result = EntityUtils.toByteArray(entity);
			        String msg = GZipUtils.decompress(result);
					JSONObject json = new JSONObject(msg);
				    if (!json.isNull("rc")) {
		        		int rc = json.getInt("rc");
		        		if (rc == 0) {
		        			AppDpo.getInstance().setActivityBannerList(context, json);
		        		} else {
		        			onResponseFail(context, rc);
		        		}
					} else {
						onResponseInvalid(context, msg);
					}
				} catch (Exception e) {   
					e.printStackTrace();
				}
				return;
			}
			
			@Override
			public void OnUpdateView(boolean success, View param) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
		};
		getResponse(context, url, body, resp);
	}

  /**
   * Feed request with a caller-supplied uid, the feed id as "fid" and the count as "num".
   */
  public static void getFeedList(final Context context,
                                 final int uid,
                                 long feedid,
                                 int count) {
    final String url = PlatformConfig.getFeedList2Url();
    JSONObject body = new JSONObject();
    try {
        body.put("id", uid);
        body.put("fid", feedid);
        body.put("num", count);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    OnVNetCallbackListener resp = new OnVNetCallbackListener() {
        @Override
        public void OnGetResponse(HttpEntity entity) {
            try {
                byte[] result = null;
                result = EntityUtils.toByteArray(entity);
                String msg = GZipUtils.decompress(result);
                JSONObject json = new JSONObject(msg);
                if (!json.isNull("rc")) {
                    int rc = json.getInt("rc");
                    if (rc != 0) {
                        onResponseFail(context, rc);
                    }
                } else {
                    onResponseInvalid(context, msg);
                }
                // As in getMomentList, onFeedList runs for every reply that parsed, after any
                // failure or invalid-reply handling. It therefore receives error and malformed
                // replies too and must check them itself.
                AppDpo.getInstance().onFeedList(context, uid, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        @Override
        public void OnUpdateView(boolean success, View param) {
            elog.assertTrue(false, "Never calling here ...!!!");
        }
    };
    getResponse(context, url, body, resp);
  }


	///////////////////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////////////////
    private static void getResponse(Context context, String url, JSONObject body, OnVNetCallbackListener resp) {
    	// Each argument is checked through elog before use; what a failed assertion does is
    	// decided by ExtLog.
    	elog.assertNotNull(context, "para context");
    	elog.assertNotNull(url, "para url");
    	elog.assertNotNull(body, "para body");
    	elog.assertNotNull(resp, "para resp");
    	
    	// Without a connection, the listener is never registered and the request is never sent. No
    	// callback follows and AppDpo keeps its old data; the caller sees only the toast from
    	// isNetworkOpened.
    	if (!isNetworkOpened(context)) {
    		return ;
    	} else {
    		// A new client is made for each request, so listeners from different calls never share
    		// a client.
    		VNetClientEx client = VNetClientEx.NewInstance();
    		// The listener is registered before execute so it is in place when the reply arrives.
    		client.addNetCallbackListener(resp, false);
    		
			byte[] result = null;
			try {
				// The body is serialized and gzip-compressed, mirroring the GZipUtils.decompress
				// step in every listener.
				result = GZipUtils.compress(body.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
    		client.putBytes(result);
    		client.setContentType("application/json");
    		// execute starts the request; the reply is delivered later to resp.OnGetResponse.
    		client.execute(url);
    	}
    }
    
    /**
     * Returns the NetworkUtils answer and, when it is false, shows the msg_no_network string as a
     * short toast. This toast is shown directly rather than posted to the main looper, so it runs
     * on whichever thread called the public request method.
     */
    private static boolean isNetworkOpened(Context context) {
		boolean ret = false;
		if (NetworkUtils.isNetworkOpen(context)) {
			ret = true;
		} else {
			// The text comes from the app's string resources, so it follows the device locale.
			String strMsg = context.getResources().getString(R.string.msg_no_network);
			Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
		} 		
		return ret;
	}
    
    /**
     * Logs the code and returns a status: -1 for a null ctx and -2 for a zero code, with nothing
     * posted in either case, or 0 once UI work has been posted. Code 1 signs the user out and
     * opens LoginActivity. Any other nonzero code shows a toast; for example, 404 becomes
     * "response return code is 404!!!".
     */
    private static int onResponseFail(final Context ctx, final int resCode) {
    	int ret = 0;
    	
    	// The code is logged before any check, so even a null ctx or a zero code leaves an error
    	// line.
    	elog.e("response return code is %d!!!", resCode);
		if (ctx == null) {
			ret = -1;
		} else if (resCode == 0) {
			ret = -2;
		} else {
			switch (resCode) {
			case 1:
				// The UI work is posted to a Handler on the main looper, so it runs on the main
				// thread no matter which thread delivered the response.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Sign-out runs before the login screen is started, in the same posted
						// task, so both happen together and in that order.
						AppContext.signout(ctx);
						
						Intent intent = new Intent(ctx, LoginActivity.class);
						ctx.startActivity(intent);
					}
				});
				break;
			default:
				// Every nonzero code other than 1 lands here, including negative codes.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						String msg = String.format("response return code is %d!!!", resCode);
						Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			}
		}
		
		return ret;
	}
    
    /**
     * Logs the raw reply, or a placeholder when rsp is null. It then returns -1 for a null ctx, -2
     * for a null rsp, or 0 after posting a generic toast. The raw text is only logged, never shown
     * to the user.
     */
    private static int onResponseInvalid(final Context ctx, String rsp) {
    	int ret = 0;
    	
    	elog.e("Invalid Response -- \"%s\"", rsp!=null ? rsp:"para rsp is null!!!");
		// The null checks come after the log, so even rejected calls leave a trace.
		if (ctx == null) {
			ret = -1;
		} else if (rsp == null) {
			ret = -2;
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// With no format arguments, String.format returns the text unchanged.
					String msg = String.format("Invalid Response !!!");
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return ret;
	}
}
