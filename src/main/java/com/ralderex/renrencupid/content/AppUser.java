package com.ralderex.renrencupid.content;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.HttpDcoAgent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Comment;
import com.ralderex.renrencupid.model.dpo.CommentReply;
import com.ralderex.renrencupid.model.dpo.DpoConstant;
import com.ralderex.renrencupid.model.dpo.FeedComment;
import com.ralderex.renrencupid.model.dpo.FeedMoment;
import com.ralderex.renrencupid.model.dpo.Moment;
import com.ralderex.renrencupid.model.dpo.MomentReply;
import com.ralderex.renrencupid.model.dpo.UserComment;
import com.ralderex.renrencupid.utils.AppUtils;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user: the account fields kept by AppContext, and the commands this user sends
 * through HttpDcoAgent. HttpDcoAgent reports back through the on* hooks, which post a DcoEvent.
 * The "ty" sent with likes, deletes, reports and publishes is DpoConstant's LIKE_TYPE_*: 1 comment,
 * 2 comment reply, 3 moment, 4 moment reply.
 */
public class AppUser {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private int uid;
	private String sid;
	private String mid;		// 环信用户名
	private String mpwd;	// 环信密码
	private int gender;
	private int married;	// 1 单身, 2 已婚
	private String name;
	private String photo;

	// 正在发布的动态: 照片全部上传后再发布
	private String mMomentText;
	private List<Uri> mMomentPhotos;
	private String[] mMomentPhotoNames;

	// 本次运行中对各推荐设置过的关注状态 (cid -> val)
	private final HashMap<Long, Integer> mCommentFocus = new HashMap<Long, Integer>();

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMpwd() {
		return mpwd;
	}

	public void setMpwd(String mpwd) {
		this.mpwd = mpwd;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMarried() {
		return married;
	}

	public void setMarried(int married) {
		this.married = married;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	////////////////////////////////////////////////////////////////////////////
	// check-in
	////////////////////////////////////////////////////////////////////////////
	public void doCheckin(Context ctx) {
		HttpDcoAgent.doCheckin(ctx);
	}

	public boolean isCheckinToday(Context ctx) {
		return AppUtils.isCheckinToday(ctx);
	}

	////////////////////////////////////////////////////////////////////////////
	// moments
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Uploads the photos first; the moment is published once every photo has its id.
	 */
	public synchronized void newMoment(Context ctx, String text, List<Uri> photos) {
		mMomentText = (text != null && text.length() > 0) ? text : null;
		mMomentPhotos = new ArrayList<Uri>();
		if (photos != null) {
			for (Uri uri : photos) {
				// the grid's "add" slot is not a photo
				if (!Uri.EMPTY.equals(uri))
					mMomentPhotos.add(uri);
			}
		}
		mMomentPhotoNames = new String[mMomentPhotos.size()];
		if (mMomentPhotos.isEmpty()) {
			HttpDcoAgent.newMoment(ctx, uid, mMomentText, null);
			return;
		}
		for (Uri uri : mMomentPhotos)
			HttpDcoAgent.uploadMomentPhoto(ctx, uid, uri);
	}

	public synchronized void onUploadMomentPhoto(Context ctx, int rc, Uri uri, String photoId) {
		if (mMomentPhotos == null)
			return;
		int left = 0;
		boolean stored = false;
		for (int i = 0; i < mMomentPhotos.size(); i++) {
			if (!stored && mMomentPhotoNames[i] == null && mMomentPhotos.get(i).equals(uri)) {
				mMomentPhotoNames[i] = photoId;
				stored = true;
			}
			if (mMomentPhotoNames[i] == null)
				left++;
		}
		if (stored && left == 0) {
			List<String> names = Arrays.asList(mMomentPhotoNames);
			mMomentPhotos = null;
			HttpDcoAgent.newMoment(ctx, uid, mMomentText, names);
		}
	}

	public void onNewMoment(Context ctx, int rc) {
		if (rc == 0)
			post(DcoEvent.EventType.NEW_MOMENT_DONE);
	}

	public void delMoment(Context ctx, int ruid, long momentId) {
		HttpDcoAgent.delMoment(ctx, uid, DpoConstant.LIKE_TYPE_MOMENT, ruid, momentId);
	}

	public void onDelMoment(Context ctx, int rc) {
		if (rc == 0)
			post(DcoEvent.EventType.DEL_MOMENT_DONE);
	}

	public void delMomentReply(Context ctx, int ruid, long momentId, MomentReply reply) {
		HttpDcoAgent.delMomentReply(ctx, uid, DpoConstant.LIKE_TYPE_MOMENT_REPLY, ruid, momentId, reply.mRid);
	}

	public void onDelMomentReply() {
		post(DcoEvent.EventType.DEL_MOMENT_REPLY_DONE);
	}

	public void updateInformMoment(Context ctx, int ruid, long momentId, int reason) {
		HttpDcoAgent.updateInformMoment(ctx, uid, DpoConstant.LIKE_TYPE_MOMENT, ruid, momentId, reason);
	}

	public void onUpdateInformMoment() {
		post(DcoEvent.EventType.UPDATE_INFORM_MOMENT_DONE);
	}

	public void newMomentReply(Context ctx, Moment moment, String content) {
		HttpDcoAgent.newMomentReply(ctx, uid, moment.mMid, moment.mIssuer.mUid, content);
	}

	public void onNewMomentReply() {
		post(DcoEvent.EventType.NEW_MOMENT_REPLY_DONE);
	}

	public void newReplyToMomentReply(Context ctx, Moment moment, MomentReply reply, String content) {
		HttpDcoAgent.newMomentReply(ctx, uid, moment.mMid, moment.mIssuer.mUid, reply.mIssuer.mUid, reply.mRid, content);
	}

	public void onNewReplyToMomentReply() {
		post(DcoEvent.EventType.NEW_REPLY_TO_MOMENT_REPLY_DONE);
	}

	public void updateLikeMoment(Context ctx, Moment moment) {
		HttpDcoAgent.likeMoment(ctx, uid, DpoConstant.LIKE_TYPE_MOMENT, moment.mIssuer.mUid, moment.mMid,
				toggleLike(moment.mWhetherILike));
	}

	public void onUpdateLikeMoment() {
		post(DcoEvent.EventType.UPDATE_LIKE_MOMENT_DONE);
	}

	public void onUpdateLikeMomentReply() {
		post(DcoEvent.EventType.UPDATE_LIKE_MOMENT_REPLY_DONE);
	}

	public void updateLikeFeedMoment(Context ctx, FeedMoment feed) {
		HttpDcoAgent.updateLikeFeedMoment(ctx, uid, DpoConstant.LIKE_TYPE_MOMENT, feed.mIssuer.mUid, feed.mMid,
				toggleLike(feed.mWhetherILike));
	}

	////////////////////////////////////////////////////////////////////////////
	// comments (recommendations)
	////////////////////////////////////////////////////////////////////////////
	public void newComment(Context ctx, int ruid, String content) {
		HttpDcoAgent.newComment(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT, ruid, content);
	}

	public void onNewComment() {
		post(DcoEvent.EventType.NEW_COMMENT_DONE);
	}

	public void delComment(Context ctx, int ruid, long commentId) {
		HttpDcoAgent.delComment(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT, ruid, commentId);
	}

	public void onDelComment() {
		post(DcoEvent.EventType.DEL_COMMENT_DONE);
	}

	public void delCommentReply(Context ctx, int ruid, long commentId, CommentReply reply) {
		HttpDcoAgent.delCommentReply(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT_REPLY, ruid, commentId, reply.mRid);
	}

	public void onDelCommentReply() {
		post(DcoEvent.EventType.DEL_COMMENT_REPLY_DONE);
	}

	public void updateInformComment(Context ctx, int ruid, long commentId, int reason) {
		HttpDcoAgent.updateInformComment(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT, ruid, commentId, reason);
	}

	public void onUpdateInformComment() {
		post(DcoEvent.EventType.UPDATE_INFORM_COMMENT_DONE);
	}

	/**
	 * Toggles this user's focus on the comment: 1 focus, 2 cancel. The current state is the one last
	 * sent in this run, else the one the loaded comment list holds.
	 */
	public void updateFocusComment(Context ctx, long commentId) {
		Integer cur = mCommentFocus.get(commentId);
		if (cur == null) {
			Comment comment = AppDpo.getInstance().findComment(commentId);
			if (comment != null && 1 == comment.mWhetherIFocus)
				cur = DpoConstant.FAVORITE_STATUS_FOCUSED;
		}
		int focus = (cur != null && cur == DpoConstant.FAVORITE_STATUS_FOCUSED)
				? DpoConstant.FAVORITE_STATUS_UNFOCUSED : DpoConstant.FAVORITE_STATUS_FOCUSED;
		mCommentFocus.put(commentId, focus);
		HttpDcoAgent.updateFocusComment(ctx, uid, commentId, focus);
	}

	public void onUpdateFocusComment(Context ctx, int rc, int focus) {
		if (rc == 0)
			post(DcoEvent.EventType.UPDATE_FOCUS_COMMENT_DONE);
	}

	public void newCommentReply(Context ctx, Comment comment, String content) {
		HttpDcoAgent.newCommentReply(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT_REPLY, comment.mCid,
				comment.mIssuer.mUid, comment.mCommentOnUser.mUid, content);
	}

	public void onNewCommentReply() {
		post(DcoEvent.EventType.NEW_COMMENT_REPLY_DONE);
	}

	public void newReplyToCommentReply(Context ctx, Comment comment, long replyId, String content) {
		HttpDcoAgent.newReplyToCommentReply(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT_REPLY, comment.mCid,
				comment.mIssuer.mUid, comment.mCommentOnUser.mUid, replyId, content);
	}

	public void onNewReplyToCommentReply() {
		post(DcoEvent.EventType.NEW_REPLY_TO_COMMENT_REPLY_DONE);
	}

	public void updateLikeComment(Context ctx, Comment comment) {
		HttpDcoAgent.likeComment(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT, comment.mCommentOnUser.mUid, comment.mCid,
				toggleLike(comment.mWhetherILike));
	}

	public void onUpdateLikeComment() {
		post(DcoEvent.EventType.UPDATE_LIKE_COMMENT_DONE);
	}

	public void updateLikeFeedComment(Context ctx, FeedComment feed) {
		HttpDcoAgent.likeFeedComment(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT, feed.mCommentOnUser.mUid, feed.mCid,
				toggleLike(feed.mWhetherILike));
	}

	/** Feed likes of moments and comments both end here. */
	public void onUpdateLikeFeedComment() {
		post(DcoEvent.EventType.UPDATE_LIKE_COMMENT_DONE);
	}

	public void likeCommentReply(Context ctx, int ruid, long commentId, CommentReply reply) {
		HttpDcoAgent.likeCommentReply(ctx, uid, DpoConstant.LIKE_TYPE_COMMENT_REPLY, ruid, commentId, reply.mRid,
				toggleLike(reply.mWhetherILike));
	}

	public void onLikeCommentReply() {
		post(DcoEvent.EventType.UPDATE_LIKE_COMMENT_REPLY_DONE);
	}

	/** Likes or unlikes an impression on ruid's page. */
	public void setLikeUserComment(Context ctx, int ruid, UserComment comment) {
		HttpDcoAgent.setLikeUserComment(ctx, ruid, comment.mCid, comment.mIsSelfLike);
	}

	public void onsetLikeUserCommentResult(Context ctx, int ruid, int rc) {
		AppDpo.getInstance().loadCommentList(ctx, ruid);
	}

	////////////////////////////////////////////////////////////////////////////
	// user
	////////////////////////////////////////////////////////////////////////////
	/** Follows or unfollows ruid; the new state arrives with ruid's reloaded basic info. */
	public void updateFavoriteStatus(Context ctx, int ruid, int curFavoriteStatus) {
		HttpDcoAgent.updateFocusStatus(ctx, ruid, curFavoriteStatus);
	}

	public void onUpdateFavoriteStatusResult(Context ctx, int ruid, int rc, int status) {
		AppDpo.getInstance().loadUserBasic(ctx, ruid);
	}

	public void updateUserAvatar(Context ctx, Uri uri) {
		HttpDcoAgent.updateUserAvatar(ctx, uid, uri);
	}

	public void onUpdateUserAvatar(int rc) {
		post(DcoEvent.EventType.UPDATE_USER_AVATAR_DONE);
	}

	public void applyHonorGuest(Context ctx, String reason) {
		HttpDcoAgent.applyHonorGuest(ctx, uid, reason);
	}

	/**
	 * rc 0 with stat 1 new application, 2 already accepted, 3 already applied; rc 37 already applied.
	 */
	public void onApplyHonorGuestResult(final Context ctx, int ruid, int rc, int state) {
		int msg = R.string.msg_apply_fail;
		if (rc == 0) {
			if (1 == state)
				msg = R.string.msg_apply_commit;
			else if (2 == state)
				msg = R.string.msg_already_apply_success;
			else if (3 == state)
				msg = R.string.msg_already_apply;
		} else if (37 == rc) {
			msg = R.string.msg_already_apply;
		}
		final int text = msg;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////
	// helpers
	////////////////////////////////////////////////////////////////////////////
	private static int toggleLike(int whetherILike) {
		return 1 == whetherILike ? DpoConstant.LIKE_CANCEL : DpoConstant.LIKE_ADD;
	}

	private static void post(DcoEvent.EventType type) {
		elog.i("post %s", type.name());
		EventBus.getDefault().post(new DcoEvent(type));
	}
}
