/*
 * Sends the app's social actions (favorites, comments, replies, likes, reports, moments, honor
 * applications, check-in) and photo uploads to the server, and routes each reply to the current
 * user object. Most public methods build a JSON body and pass it with a per-request listener to
 * getResponse, which gzips the body and posts it only while the network is open. Each listener
 * gunzips the reply, reads "rc", and calls a matching handler on AppContext.getCurrentUser() when
 * rc is 0, or onResponseFail / onResponseInvalid otherwise. Photo methods instead turn an image
 * into bytes and start an UploadThread, whose plain-text reply carries a photo id; for the avatar,
 * that id is then sent in a second JSON request. An rc of 1 signs the user out and opens the login
 * screen on the main thread. The class keeps no state between calls besides the shared logger.
 */
package com.ralderex.renrencupid.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.net.VNetClientEx;
import com.ralderex.net.WebClient;
import com.ralderex.renrencupid.LoginActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.NetworkUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and the shared logger, so callers never create an instance; each
 * request carries its own context and listener.
 */
public final class HttpDcoAgent {
	
	/**
	 * Shared by every listener and helper here. Its assertTrue(false, ...) calls mark branches the
	 * code does not expect to reach.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Private so the class stays a static utility.
	 */
	private HttpDcoAgent() {
	}
	
	/**
	 * Check-in goes through AccountBiz and its RrhnCallback rather than getResponse, so the
	 * network check and the rc handling of onResponseFail do not apply here. Only the logger
	 * reports a nonzero or missing rc.
	 */
	public static void doCheckin(final Context ctx) {
		AccountBiz biz = new AccountBiz(ctx);
		biz.checkin(new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							// The check-in JSON is stored first, and the score info and task list
							// are loaded after it, so those loads run only once check-in has
							// succeeded.
							AppDpo.getInstance().setCheckin(json);
							AppDpo.getInstance().loadScoreInfo(ctx);
							AppDpo.getInstance().loadTaskList(ctx);
						}
						else
							elog.assertTrue(false, "response return code is %d!!!", rc);
					}
					else
						elog.assertTrue(false, "invalid response!!!");
				} catch (Exception e) {
					// Any exception from parsing or loading is printed and dropped, and the user
					// sees nothing.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				// The failure code is used as a string resource id. It must name a real resource,
				// or getString throws.
				String text = ctx.getString(code);
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	/**
	 * 收藏/取消收藏用戶資料 
	 * @param cxt :當前Activity
	 * @param ruid :對方用戶ID
	 * @param curFavoriteStatus: 當前收藏的狀態
	 */
	public static void updateFocusStatus(final Context cxt, final int ruid, int curFavoriteStatus){
		String url = PlatformConfig.getFavorUrl();
		// Toggles the favorite: a current status of 1 sends 2, and any other value (for example 0
		// or 2) sends 1.
		int status = 1 != curFavoriteStatus ? 1 : 2;
		JSONObject body= new JSONObject();
		try {
			// The requester id comes from the signed-in user, not from a parameter, so a current
			// user must exist before this is called.
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("rid", ruid);
			body.put("val", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The status is copied into a final local so the anonymous listener can pass the value
		// actually sent to the success handler.
		final int item = status;
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				// JSON requests report their results only through OnGetResponse, so a call to
				// OnUpdateView is logged as an assertion failure and nothing else happens.
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(final HttpEntity entity) {
				try {
					// The server answers JSON requests with a gzipped body, so the raw bytes are
					// decompressed before they are parsed. This listener pattern repeats in every
					// JSON request below.
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json= new JSONObject(text);
					// A reply without "rc" counts as invalid and is logged. A present rc of 0 is
					// the only success path.
					if(!json.isNull("rc")){
						int rc= json.getInt("rc");
						if(rc== 0){
							// The rc passed on is always 0 here, because this branch runs only on
							// success.
							AppContext.getCurrentUser().onUpdateFavoriteStatusResult(cxt, ruid, rc, item);
						}else{
							// Any nonzero rc goes to the shared failure handler. For rc 1 that
							// handler ends the session.
							onResponseFail(cxt, rc);
						}
					}else{
						// The decompressed text is passed along so the log shows exactly what
						// arrived.
						onResponseInvalid(cxt, text);
					}
				} catch (Exception e) {
					// Stream, gzip and JSON errors all end here, so the user handler is not called
					// and no message is shown.
					e.printStackTrace();
				}
			}
		};
		// If the network is closed, getResponse shows a toast and sends nothing, so this listener
		// never runs.
		getResponse(cxt, url, body, resp);
	}
	
	/**
	 * Posts a new comment on another user's profile. The body fields are id (author), ty (type),
	 * pid (the profile owner) and co (the text).
	 */
	public static void newComment(final Context cxt, int uid, int type, int ruid, String content) {
		String url = PlatformConfig.getPublishCommentUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("co", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On success the user handler takes no arguments, so the caller cannot tell from it which
		// comment was created.
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(final HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppContext.getCurrentUser().onNewComment();
						} else {
							onResponseFail(cxt, rc);
						}
					} else {
						onResponseInvalid(cxt, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(cxt, url, body, resp);
	}

	/**
	 * Deletes a comment through the delete endpoint that comments, replies and moments share. The
	 * item is told apart by ty and iid, and by rid for replies.
	 */
	public static void delComment(final Context context, int uid, int type, int ruid, long comment_id) {
		String url = PlatformConfig.getDeleteImpressionUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", comment_id);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onDelComment();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}

	/**
	 * Reports a comment with a reason code in "res".
	 */
	public static void updateInformComment(final Context context, int uid, int type, int ruid, long comment_id,int reason_code) {
		String url = PlatformConfig.getUpdateInformUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", comment_id);	
			body.put("res", reason_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						// A zero rc takes no branch here, so the handler below carries the success
						// case.
						if (rc!= 0){
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					// Runs after both the nonzero-rc branch and the missing-rc branch, so the
					// handler is called on success and on failure alike. It is not reached only
					// when an exception is thrown.
					AppContext.getCurrentUser().onUpdateInformComment();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Sets or clears the caller's focus on a comment. Unlike the toggling methods, the value in
	 * "val" is sent exactly as given.
	 */
	public static void updateFocusComment(final Context context, int uid, long comment_id,final int focus) {
		String url = PlatformConfig.getConcernUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("cid", comment_id);		
			body.put("val", focus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					// Starts at -1 so a reply without "rc" still reaches the handler below with a
					// value that is not 0.
					int rc= -1;
					if(!json.isNull("rc")){
						 rc= json.getInt("rc");
						if(rc!= 0){
							onResponseFail(context, rc);
						}
					}else{
						onResponseInvalid(context, text);
					}
					// Always called after a parsed reply. It gets the real rc, or -1 when rc was
					// missing, together with the focus value sent.
					AppContext.getCurrentUser().onUpdateFocusComment(context,rc, focus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Toggles the like on a user comment. As with favorites, a current status of 1 sends 2 and
	 * anything else sends 1.
	 */
	public static void setLikeUserComment(final Context cxt, final int ruid, long cid, int curLikeStatus){
		String url= PlatformConfig.getAddUpUrl();
		final int likeStatus = 1 != curLikeStatus ? 1 : 2;
		JSONObject body= new JSONObject();
		try {
			body.put("id", AppContext.getCurrentUser().getUid());
			// The type is fixed at 1 here, while likeComment takes the type from its caller.
			body.put("ty", 1);
			body.put("pid", ruid);
			body.put("iid", cid);
			body.put("val", likeStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data= EntityUtils.toByteArray(entity);
					String text= GZipUtils.decompress(data);
					JSONObject json= new JSONObject(text);
					if(!json.isNull("rc")){
						int rc= json.getInt("rc");
						if(rc== 0){
							AppContext.getCurrentUser().onsetLikeUserCommentResult(cxt, ruid, rc);
						}else{
							onResponseFail(cxt, rc);
						}
					}else{
						onResponseInvalid(cxt, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(cxt, url, body, resp);
	}
	
	/**
	 * Replies to a comment. It uses the same publish URL as newComment, with iid for the comment,
	 * rid for its author and pid for the profile it sits on.
	 */
	public static void newCommentReply(final Context context, int uid,int type, long cid,int issuer_uid,int comment_on_uid,String content) {
		String url = PlatformConfig.getPublishCommentUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("iid", cid);
			body.put("rid", issuer_uid);
			body.put("pid", comment_on_uid);
			body.put("co", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(final HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppContext.getCurrentUser().onNewCommentReply();
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Deletes one reply. It differs from delComment only by the extra "rid", which names the reply
	 * inside comment iid.
	 */
	public static void delCommentReply(final Context context,int uid,  int type, int ruid, long comment_id, long reply_id) {
		String url = PlatformConfig.getDeleteImpressionUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", comment_id);		
			body.put("rid", reply_id);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onDelCommentReply();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}
	
	/**
	 * Answers a reply rather than the comment itself. "oid" carries the id of the reply being
	 * answered.
	 */
	public static void newReplyToCommentReply(final Context context, int uid, int type, long cid, int issuer_uid,
			int comment_on_uid, long reply_id, String content) {
		String url = PlatformConfig.getPublishCommentUrl2();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("iid", cid);
			body.put("rid", issuer_uid);
			body.put("pid", comment_on_uid);
			// Without "oid" this body would match the one newCommentReply sends.
			body.put("oid", reply_id);	
			body.put("co", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(final HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppContext.getCurrentUser().onNewReplyToCommentReply();
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}

	/**
	 * Sends the like value in "val" as given, with no toggle. It shares the like endpoint with all
	 * other like methods.
	 */
	public static void likeComment(final Context context,int uid, int type, int ruid, long cid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", cid);	
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onUpdateLikeComment();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}
	
	/**
	 * Builds the same body as likeComment. Only the success handler differs.
	 */
	public static void likeFeedComment(final Context context, int uid, int type, int ruid, long cid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", cid);		
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onUpdateLikeFeedComment();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}
	
	/**
	 * Likes a single reply. The extra "rid" names the reply under comment iid.
	 */
	public static void likeCommentReply(final Context context, int uid,int type, int ruid, long cid, long rid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", cid);
			body.put("rid", rid);
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onLikeCommentReply();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Publishes a moment. Text and photos are both optional, and the photo entries are the ids
	 * uploadMomentPhoto received from the server.
	 */
	public static void newMoment(final Context context, int uid, String content, List<String> names) {
		String url = PlatformConfig.getPublishMomentUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			// A null text leaves "text" out of the body, so the server sees no key rather than an
			// empty value.
			if (content != null) {
				body.put("text", content);
			}
			// "photo" is added only when there is at least one name. A null or empty list sends no
			// photo key at all.
			if (names != null && names.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < names.size(); i++)
					array.put(names.get(i));
				body.put("photo", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					// Defaults to -1, so a reply without "rc" reaches onNewMoment as a non-zero
					// result.
					int rc = -1;
					if (!json.isNull("rc")) {
						rc = json.getInt("rc");
						if (rc != 0)  {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					// Runs after any parsed reply, success or not, so the user object always
					// learns the outcome.
					AppContext.getCurrentUser().onNewMoment(context, rc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Deletes a moment through the shared delete endpoint. The moment id goes in "iid", and the
	 * type from the caller tells it apart from a comment.
	 */
	public static void delMoment(final Context context,int uid, int type, int ruid, long moment_id) {
		String url = PlatformConfig.getDeleteImpressionUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", moment_id);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					int rc = -1;
					if (!json.isNull("rc")) {
						rc = json.getInt("rc");
						if (rc != 0)  {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					AppContext.getCurrentUser().onDelMoment(context, rc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		getResponse(context, url, body, resp);

	}

	/**
	 * Reports a moment with a reason code, like updateInformComment.
	 */
	public static void updateInformMoment(final Context context, int uid, int type, int ruid, long moment_id,int reason_code) {
		String url = PlatformConfig.getUpdateInformUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", moment_id);			
			body.put("res", reason_code);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc != 0) {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					// Called whether or not rc was 0, once the reply has parsed.
					AppContext.getCurrentUser().onUpdateInformMoment();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Replies directly to a moment. The moment id goes in "mid" and its author in "pid".
	 */
	public static void newMomentReply(final Context context, int uid, long mid, int issuer_uid, String content) {
		String url = PlatformConfig.getPublishMomentReplyUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("mid", mid);
			body.put("pid", issuer_uid);
			body.put("co", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc != 0) {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					// Called after any parsed reply. A failure has already been reported above it.
					AppContext.getCurrentUser().onNewMomentReply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * This overload answers an existing moment reply. It adds "iid" for that reply's author and
	 * "oid" for its id.
	 */
	public static void newMomentReply(final Context context, int uid, long mid, int issuer_uid, int reply_issuer_id, long reply_id, String content) {
		String url = PlatformConfig.getPublishMomentReplyUrl();
		JSONObject body = new JSONObject();
		try {
			body.put("id", uid);
			body.put("mid", mid);
			body.put("pid", issuer_uid);
			body.put("iid", reply_issuer_id);
			body.put("oid", reply_id);
			body.put("co", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc != 0) {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
					// Reports through a different user handler than the two-level overload above,
					// so the caller can tell the two kinds apart.
					AppContext.getCurrentUser().onNewReplyToMomentReply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Deletes one reply under a moment. The moment id goes in "iid" and the reply id in "rid".
	 */
	public static void delMomentReply(final Context context,int uid, int type, int ruid, long moment_id, long reply_id) {
		String url = PlatformConfig.getDeleteImpressionUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", moment_id);		
			body.put("rid", reply_id);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onDelMomentReply();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}
	
	/**
	 * Likes or unlikes a moment with the value given in "val".
	 */
	public static void likeMoment(final Context context,int uid, int type, int ruid, long mid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", mid);
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							AppContext.getCurrentUser().onUpdateLikeMoment();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}

	/**
	 * Builds the same body as likeMoment, but the success path uses the feed handler.
	 */
	public static void updateLikeFeedMoment(final Context context, int uid, int type, int ruid, long mid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", mid);		
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc== 0) {
							// This is the same handler likeFeedComment uses.
							AppContext.getCurrentUser().onUpdateLikeFeedComment();
						}else{
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);

	}
	
	/**
	 * Likes a reply under a moment. "iid" holds the moment and "rid" holds the reply.
	 */
	public static void updateLikeMomentReply(final Context context, int uid,int type, int ruid, long mid, long rid, int like) {
		String url = PlatformConfig.getAddUpUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);
			body.put("ty", type);
			body.put("pid", ruid);
			body.put("iid", mid);
			body.put("rid", rid);
			body.put("val", like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							AppContext.getCurrentUser().onUpdateLikeMomentReply();
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}

	/**
	 * Applies for honor-guest status. An optional reason is included.
	 */
	public static void applyHonorGuest(final Context cxt, final int uid, String reason) {
		String url= PlatformConfig.getApplyHonorUrl();
		JSONObject body= new JSONObject();
		try {
			body.put("id", uid);	
			// An empty or null reason is left out of the body.
			if(reason!= null && reason.length()>0){
				body.put("reason", reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data= EntityUtils.toByteArray(entity);
					String text= GZipUtils.decompress(data);
					JSONObject json= new JSONObject(text);
					if(!json.isNull("rc")){
						// Defaults to -1 when the reply has no "stat", and is passed on as it
						// stands.
						int state = -1;
						if(!json.isNull("stat")){
							state = json.getInt("stat");
						}
						int rc= json.getInt("rc");
						// Both 0 and 37 go to the result handler along with the real rc, so it can
						// tell them apart. Every other code takes the failure path.
						if(rc== 0 || 37 == rc){
							AppContext.getCurrentUser().onApplyHonorGuestResult(cxt, uid, rc, state);
						}else{
							onResponseFail(cxt, rc);
						}
					}else{
						onResponseInvalid(cxt, text);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(cxt, url, body, resp);
	}
	
	/**
	 * Replaces the avatar in two steps. First it uploads the image bytes on a new thread, then it
	 * sends the returned photo id in a profile-edit request.
	 */
	public static void updateUserAvatar(final Context context, final int uid, Uri uri) {
		// A null context or uri returns at once, so neither request is sent and no handler is
		// told.
		if (context == null || uri == null)
			return;
		String url = PlatformConfig.getUploadPicUrl();
		// ImageUtils is given the limits 720 and 1280 before encoding. This call and the encoding
		// below run on the caller's thread.
		Bitmap bmp = ImageUtils.getSuitableBitmap(context, uri, 720, 1280);
		elog.assertNotNull(bmp, "avatar bitmap");
		// The network is not checked before an upload. A failure shows up only through the
		// thread's OnUpdateView path.
		byte[] data = ImageUtils.bitmap2Bytes(bmp);		
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				// only a failed upload comes here; the avatar stays as it was
				onUploadFail(context);
				AppContext.getCurrentUser().onUpdateUserAvatar(-1);
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					// The upload reply is read as plain text, unlike the JSON requests, which
					// expect gzipped bodies.
					String text = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							// With rc 0 but no "id" nothing more happens, and the avatar handler
							// is not called.
							if (!json.isNull("id")) {
								updateUserAvatar(context, uid, json.getString("id"));
							}
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Returns at once. The listener later runs on the upload thread.
		uploadPhoto(resp, url, data);		
	}
	
	/**
	 * The second avatar step. The photo id is nested as "bi"."ph" inside the profile-edit body.
	 */
	private static void updateUserAvatar(final Context context, int uid, String photo_id) {
		String url= PlatformConfig.getEidtProfileUrl();
		JSONObject jbase= new JSONObject();
		JSONObject body= new JSONObject();
		try {
			// The id is the one the upload reply returned. Only the public overload calls this
			// method.
			jbase.put("ph", photo_id);
			body.put("id", AppContext.getCurrentUser().getUid());
			body.put("bi", jbase);			
		} catch (JSONException e) {
			e.printStackTrace();
		}				
		OnVNetCallbackListener resp= new OnVNetCallbackListener() {					
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				elog.assertTrue(false, "Never calling here ...!!!");
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data= EntityUtils.toByteArray(entity);
					String text= GZipUtils.decompress(data);
					JSONObject json= new JSONObject(text);
					if(!json.isNull("rc")){
						int rc= json.getInt("rc");
						// The handler gets every rc, including failures. A failed upload reaches
						// the same handler with -1 through OnUpdateView.
						AppContext.getCurrentUser().onUpdateUserAvatar(rc);
						if(rc!= 0){
							onResponseFail(context, rc);
						}
					}else{
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getResponse(context, url, body, resp);
	}
	
	/**
	 * Uploads one moment photo. The returned id, paired with its uri, is handed to the user object
	 * for a later newMoment call.
	 */
	public static void uploadMomentPhoto(final Context context, int uid, final Uri uri) {
		if (context == null || uri == null)
			return;
		String url = PlatformConfig.getUploadPicUrl();
		Bitmap bmp = ImageUtils.getSuitableBitmap(context, uri, 720, 1280);
		elog.assertNotNull(bmp, "moment photo bitmap");
		byte[] data = ImageUtils.bitmap2Bytes(bmp);
		OnVNetCallbackListener resp = new OnVNetCallbackListener() {
			@Override
			public void OnUpdateView(boolean isCancel, View v) {
				// only a failed upload comes here
				onUploadFail(context);
			}
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					// Plain-text reply, as with the avatar upload.
					String text = EntityUtils.toString(entity);
					JSONObject json = new JSONObject(text);
					if (!json.isNull("rc")) {
						int rc = json.getInt("rc");
						if (rc == 0) {
							if (!json.isNull("id")) {
								// The uri is passed back so the caller can match this id to the
								// image it picked.
								AppContext.getCurrentUser().onUploadMomentPhoto(context, rc, uri, json.getString("id"));
							}
						} else {
							onResponseFail(context, rc);
						}
					} else {
						onResponseInvalid(context, text);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Each call starts its own thread, so several photos can upload at once and their replies
		// may arrive in any order.
		uploadPhoto(resp, url, data);
	}

	/**
	 * Shared sender for every JSON request. It asserts its arguments, checks the network, gzips
	 * the body and posts it as JSON through a fresh client.
	 */
	private static void getResponse(Context context, String url, JSONObject body, OnVNetCallbackListener resp){
		elog.assertNotNull(context, "para context");
		elog.assertNotNull(url, "para url");
		elog.assertNotNull(body, "para body");
		elog.assertNotNull(resp, "para resp");
		// When the network is closed, isNetworkOpened shows a toast and the request is dropped
		// without notifying the listener.
		if (isNetworkOpened(context)) {
			// A new client for each request keeps listeners from sharing state between calls.
			VNetClientEx client= VNetClientEx.NewInstance();
			client.addNetCallbackListener(resp, false);
			byte[] data = null;
			try {
				// The body is compressed before sending, to match the gzipped replies the
				// listeners expect.
				data = GZipUtils.compress(body.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.putBytes(data);
			// The content type stays JSON even though the bytes sent are gzip-compressed.
			client.setContentType("application/json");
			client.execute(url);
		}		
	}
	
	/**
	 * Handles a nonzero rc. Code 1 ends the session, and every other code is only logged. The
	 * returned status (-1 for no context, -2 for code 0, else 0) is ignored by the callers here.
	 */
	private static int onResponseFail(final Context ctx, int code) {
		// Stays 0 for every real failure code, so the result only flags bad arguments.
		int result = 0;
		elog.e("response return code is %d!!!", code);
		if (ctx == null) {
			result = -1;
		}else if (code == 0) {
			// return code 0 is not a failure
			result = -2;
		}else {
			switch (code) {
			case 1:
				// session invalid: sign out and go back to login
				Handler  handler = new Handler(Looper.getMainLooper());
				// Posted to the main looper because listeners can run on the upload thread, and
				// sign-out and starting the activity must happen on the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppContext.signout(ctx);
						Intent intent = new Intent(ctx, LoginActivity.class);
						ctx.startActivity(intent);		
					}
				});
				break;
			// Other codes show nothing to the user. They are only logged again at warning level.
			default:
				elog.w("response return code is %d!!!", code);
				break;
			}
		}
		// Example: ctx present and code 5 give 0, while code 0 gives -2 with only the error log
		// written.
		return result;
	}

	/**
	 * Logs a reply that has no "rc". A null text is replaced by a placeholder message.
	 */
	private static int onResponseInvalid(Context ctx, String rsp) {
		elog.e("Invalid Response -- \"%s\"", rsp != null ? rsp : "para rsp is null!!!");
		// -1 when there is no context, -2 when the text is null, and 0 otherwise. Callers here
		// ignore it.
		return ctx == null ? -1 : (rsp == null ? -2 : 0);
	}

	/**
	 * Tells the user, on the main thread, that a photo upload failed.
	 */
	private static void onUploadFail(final Context ctx) {
		// Upload failures arrive on the upload thread, so the toast is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, R.string.msg_fail_upload_photo, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns whether the device has a network. When it does not, the user gets a short toast,
	 * which assumes this runs on a thread that can show one.
	 */
	private static boolean isNetworkOpened(Context context) {
		boolean opened = false;
		if (NetworkUtils.isNetworkOpen(context)) {
			opened = true;
		} else {
			// The text is resolved through the context's resources, so the context must be valid
			// when this is called.
			String text = context.getResources().getString(R.string.msg_no_network);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
		return opened;
	}
	
	/**
	 * Puts together and starts one UploadThread. The url, callback, name and data must all be set
	 * before start, because run reads them only once.
	 */
	private static void uploadPhoto(OnVNetCallbackListener callback, String url, byte[] data) {
		UploadThread task = UploadThread.NewInstance();
		task.putUploadUrl(url);
		task.putNetCallback(callback);
		// Passed to WebClient.uploadPhoto as the name the bytes are sent under.
		task.putDataName("image");
		task.putData(data);		
		// Starts the upload, after which this method returns. The callback fires later on the new
		// thread.
		task.start(); 
	}

	
    /**
     * A one-shot worker: configure it with the put methods, then start it once. It posts a byte
     * array through WebClient and hands the result to the callback on its own thread.
     */
    private static class UploadThread extends Thread {
		private OnVNetCallbackListener mNetCallback;
		private String mUrl;
		private String mName;
		private byte[] mData;
		
		/**
		 * Factory that returns a fresh, unconfigured thread. Instances are not reused between
		 * uploads.
		 */
		public static UploadThread NewInstance() {
			UploadThread task = new UploadThread();
			return task;
		}
    	
    	/**
    	 * Every field starts null, so a thread started without a callback skips both callback
    	 * calls in run.
    	 */
    	private  UploadThread() {
    		mNetCallback = null;
    		mUrl = null;
    		mName = null;
    		mData = null;
    	}
    	
    	public void putNetCallback(OnVNetCallbackListener callback) {
    		mNetCallback = callback;
    	}
    	
    	public void putUploadUrl(String url) {
    		mUrl = url;
    	}
    	
    	public void putDataName(String name) {
    		mName = name;
    	}
    	
    	public void putData(byte[] data) {
    		mData = data;
    	}

        /**
         * Any exception from the upload, including one from a callback's own OnGetResponse, leads
         * to the OnUpdateView path below.
         */
        @Override
        public void run() {
        	try {
        		// Runs on this thread, so the callback below does too. A failed upload is told
        		// to the callback through OnUpdateView(false).
        		byte[] rsp = WebClient.uploadPhoto(mUrl, mName, mData);
        		// The raw reply is wrapped in a ByteArrayEntity so that upload listeners use the
        		// same OnGetResponse(HttpEntity) method as the JSON requests.
        		if (mNetCallback != null)
        			mNetCallback.OnGetResponse(new ByteArrayEntity(rsp));
        	} catch (Exception e) {
        		e.printStackTrace();
        		// With no callback set, a failure is only printed.
        		if (mNetCallback != null)
        			mNetCallback.OnUpdateView(false, null);
        	}
        }    	
    }
    
}
