/*
 * Feeds a list view with CommentReply rows belonging to comment CID. UID and CID are fixed at
 * construction: CID keys the reload, and both go into like requests. getView inflates
 * item_comment_reply for new rows, keeps their child views in a ViewHolder tag, and passes each
 * row to applyDpoCommentReply. That method sets the avatar, name, date, remark, reply-to note and
 * like state, and wires the avatar and like clicks. notifyDataSetChanged reloads the replies from
 * the AppDpo singleton by CID before refreshing.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.UserInfoActivity;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.CommentReply;
import com.ralderex.renrencupid.model.dpo.CommentReplyList;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.text.ParseException;
import java.util.List;

public class CommentReplyListAdapter extends BaseAdapter {

	private final Fragment FRAGMENT;
	private final int UID;
	/**
	 * Key for the cached reply list in AppDpo, also sent with each like request.
	 */
	private final long CID;

	/**
	 * Starts as the constructor's list. notifyDataSetChanged may replace it with the cached list
	 * or clear it in place.
	 */
	private List<CommentReply> mReplies = null;

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	public CommentReplyListAdapter(Fragment f, int uid, long comment_id, List<CommentReply> replies) {
		FRAGMENT = f;
		UID = uid;
		CID = comment_id;
		mReplies = replies;
	}

	@Override
	public int getCount() {
		return mReplies == null ? 0 : mReplies.size();
	}
	
	@Override
	public Object getItem(int position) {
		Object o = null;
		// A negative position or a null or empty list gives null, and getView then returns no row.
		if (position >= 0 && mReplies != null && mReplies.size() > 0) {
			o = mReplies.get(position);
		}
		return o;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, with negatives clamped to 0.
		long id = position < 0 ? 0 : position;
		return id;
	}

	@Override
	public void notifyDataSetChanged() {
		AppDpo appDpo = AppDpo.getInstance();
		CommentReplyList replies = appDpo.getCommentReplyList(CID);
		
		// A null cached list skips the refresh entirely. An empty one clears the held list, and a
		// non-empty one replaces it.
		if (replies != null) {	
			if (replies.size() > 0) {
				mReplies = replies.getCommentReplyList();
			}
			else if (mReplies != null) {
				mReplies.clear();
			}
			
			super.notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View vItem = null;
		final CommentReply reply = (CommentReply) getItem(position);
		if (reply != null) {
			// Only new rows build a ViewHolder; recycled rows reuse the one in their tag.
			if (convertView == null) {
				vItem = LayoutInflater.from(FRAGMENT.getActivity()).inflate(R.layout.item_comment_reply, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				vItem.setTag(viewHolder);
				viewHolder.mIssuerAvatarView = (ImageView) vItem.findViewById(R.id.reply_issuer_avatar);
				viewHolder.mIssuerAvatarMaskView = (ImageView) vItem.findViewById(R.id.reply_issuer_avatar_mask);
				viewHolder.mIssuerTitleView = (TextView) vItem.findViewById(R.id.reply_issuer_title);
				viewHolder.mIssueDateView = (TextView) vItem.findViewById(R.id.reply_issue_date);
				viewHolder.mReplyRemarkView = (TextView) vItem.findViewById(R.id.reply_remark);
				viewHolder.mReplyToNoteView = (TextView) vItem.findViewById(R.id.reply_to_prompt);
				viewHolder.mLikeView = (TextView) vItem.findViewById(R.id.reply_like_count);
			} else {
				vItem = convertView;
			}

			applyDpoCommentReply(vItem, reply);
		}
		return vItem;
	}

	
	private void applyDpoCommentReply(View v, final CommentReply reply) {
		if (v != null) {
			if (reply != null) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (reply.mIssuer != null) {
					// The listener captures this reply, so it is replaced on each bind. The intent
					// carries the issuer's id, gender, marital status and nick name, and it is
					// started from the fragment.
					viewHolder.mIssuerAvatarView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(FRAGMENT.getActivity(), UserInfoActivity.class);
							intent.putExtra("user_id", reply.mIssuer.mUid);
							intent.putExtra("user_gender", reply.mIssuer.mGender);
							intent.putExtra("user_marital_status", reply.mIssuer.mMaritalStatus);
							intent.putExtra("user_nick_name", reply.mIssuer.mNickName);
							FRAGMENT.startActivity(intent);							
						}
					});
				
				
					ImageUtils.loadAvatarMediumAsyncByCache(viewHolder.mIssuerAvatarView, reply.mIssuer.mAvataName);
					
					// Same mask rule as the comment list: gender 1 gives head_boy or head_male,
					// and other genders give head_girl or head_female, depending on whether
					// marital status is 1.
					if (1 == reply.mIssuer.mGender) {
						if (1 == reply.mIssuer.mMaritalStatus) {
							viewHolder.mIssuerAvatarMaskView.setImageResource(R.drawable.head_boy);
						} else {
							viewHolder.mIssuerAvatarMaskView.setImageResource(R.drawable.head_male);
						}
					} else {
						if (1 == reply.mIssuer.mMaritalStatus) {
							viewHolder.mIssuerAvatarMaskView.setImageResource(R.drawable.head_girl);
						} else {
							viewHolder.mIssuerAvatarMaskView.setImageResource(R.drawable.head_female);
						}
					}
					viewHolder.mIssuerTitleView.setText(reply.mIssuer.mNickName);
				}
				else {
					// Without an issuer, the avatar click is removed and both images and the name
					// are cleared, so a recycled row shows nothing from its previous reply.
					viewHolder.mIssuerAvatarView.setOnClickListener(null);
					viewHolder.mIssuerAvatarView.setImageDrawable(null);
					viewHolder.mIssuerAvatarMaskView.setImageDrawable(null);
					viewHolder.mIssuerTitleView.setText("");
				}
				
				// A ParseException is only printed, and the date view is not set during this bind.
				try {
					viewHolder.mIssueDateView.setText(DateUtils.toFriendlyTime(reply.mIssueTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				viewHolder.mReplyRemarkView.setText(reply.mRemark);
				
				if (reply.mReplyToComment != null) {
					// reply_format is filled with the nick name of the issuer of the replied-to
					// comment. With no target comment, or a target with no issuer, the note is
					// emptied.
					String replyToNote = FRAGMENT.getString(R.string.reply_format);
					String replyToUserName = null;
					if (reply.mReplyToComment.mIssuer != null) {
						replyToUserName = reply.mReplyToComment.mIssuer.mNickName;
						viewHolder.mReplyToNoteView.setText(String.format(replyToNote, replyToUserName));
					}
					else {
						viewHolder.mReplyToNoteView.setText("");
					}
				}
				else {
					viewHolder.mReplyToNoteView.setText("");
				}
				
				// Sends UID, CID and the captured reply to the current user's likeCommentReply,
				// using the fragment's activity.
				viewHolder.mLikeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppContext.getCurrentUser().likeCommentReply(FRAGMENT.getActivity(), UID, CID, reply);
						}
				});
				
				// 1 selects fav and any other value fav_dark; like counts of zero or below show
				// the feed_comment_like label instead of a number.
				if (1 == reply.mWhetherILike) {
					viewHolder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav, 0, 0, 0);
				}
				else {
					viewHolder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_dark, 0, 0, 0);
				}
				
				if (reply.mLikeCount > 0) {
					viewHolder.mLikeView.setText(String.valueOf(reply.mLikeCount));
				}
				else {
					viewHolder.mLikeView.setText(R.string.feed_comment_like);
				}
				
			}
		}
	}

	/**
	 * Child views looked up once at inflation and reused on every later bind of the row.
	 */
	private final class ViewHolder {
		ImageView mIssuerAvatarView = null;
		ImageView mIssuerAvatarMaskView = null;
		TextView mIssuerTitleView = null;
		TextView mIssueDateView = null;
		TextView mReplyRemarkView = null;
		TextView mReplyToNoteView = null;
		TextView mLikeView = null;
	}

}
