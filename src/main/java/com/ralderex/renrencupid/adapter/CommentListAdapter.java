/*
 * Feeds a list view with Comment rows for the user identified by UID. Each new row inflates
 * item_comment and keeps its child views in a CommentViewHolder stored as the row's tag. getView
 * reuses recycled rows and hands them to showItemComment, which rewrites the texts, icons and the
 * like button's click handler for the bound comment. notifyDataSetChanged is overridden to reload
 * the list from the AppDpo singleton by UID before refreshing, so changed data must be placed
 * there before it is called.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Comment;
import com.ralderex.renrencupid.model.dpo.CommentList2;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.text.ParseException;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private final Fragment FRAGMENT;
	private final int UID;

	/**
	 * Starts as the list given to the constructor. notifyDataSetChanged may swap in the cached
	 * list, or clear the held list in place, which also empties the caller's list object if it is
	 * still held.
	 */
	private List<Comment> mComments = null;

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	public CommentListAdapter(Fragment f, int uid, String name, List<Comment> comments) {
		FRAGMENT = f;
		UID = uid;
		mComments = comments;
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
	}
	
	@Override
	public Object getItem(int position) {
		Object o = null;
		// A negative position or a null or empty list gives null, and getView then returns no row.
		if (position >= 0 && mComments != null && mComments.size() > 0) {
			o = mComments.get(position);
		}
		return o;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, with negatives clamped to 0, so they do not follow an item
		// across reloads.
		long id = position < 0 ? 0 : position;
		return id;
	}

	@Override
	public void notifyDataSetChanged() {
		AppDpo appDpo = AppDpo.getInstance();
		CommentList2 cl = appDpo.getCommentList2(UID);
		
		// A null cached list keeps the current rows and skips the refresh. An empty one clears the
		// held list, and a non-empty one replaces it.
		if (cl != null) {	
			if (cl.size() > 0) {
				mComments = cl.getCommentList();
			}
			else if (mComments != null) {
				mComments.clear();
			}
			
			super.notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View vItem = null;
		Comment comment = (Comment) getItem(position);
		if (comment != null) {
			// Only a freshly inflated row needs its holder built; a recycled row already carries
			// one in its tag.
			if (convertView == null) {
				vItem = LayoutInflater.from(FRAGMENT.getActivity()).inflate(R.layout.item_comment, parent, false);
				CommentViewHolder commentViewHolder = new CommentViewHolder();
				vItem.setTag(commentViewHolder);
				commentViewHolder.mAvatarView = (ImageView) vItem.findViewById(R.id.comment_avatar);
				commentViewHolder.mAvatarMaskView = (ImageView) vItem.findViewById(R.id.comment_avatar_mask);
				commentViewHolder.mTitleView = (TextView) vItem.findViewById(R.id.comment_title);
				commentViewHolder.mIssueDateView = (TextView) vItem.findViewById(R.id.comment_date);
				commentViewHolder.mRemarkView = (TextView) vItem.findViewById(R.id.comment_remark);
				commentViewHolder.mReplyView = (TextView) vItem.findViewById(R.id.comment_reply_count);
				commentViewHolder.mLikeView = (TextView) vItem.findViewById(R.id.comment_like_count);
			} else {
				vItem = convertView;
			}

			showItemComment(vItem, comment);
		}
		return vItem;
	}

	private void showItemComment(View vItem, final Comment comment) {
		if (vItem != null) {
			CommentViewHolder commentViewHolder = (CommentViewHolder) vItem.getTag();
			if (comment != null) {
				if (comment.mIssuer != null) {
					ImageUtils.loadAvatarMediumAsyncByCache(commentViewHolder.mAvatarView, comment.mIssuer.mAvataName);
					// Mask from the two flags: gender 1 with marital status 1 gives head_boy, and
					// gender 1 otherwise gives head_male. Any other gender gives head_girl with
					// marital status 1 and head_female otherwise.
					if (1 == comment.mIssuer.mGender) {
						if (1 == comment.mIssuer.mMaritalStatus) {
							commentViewHolder.mAvatarMaskView.setImageResource(R.drawable.head_boy);
						} else {
							commentViewHolder.mAvatarMaskView.setImageResource(R.drawable.head_male);
						}
					} else {
						if (1 == comment.mIssuer.mMaritalStatus) {
							commentViewHolder.mAvatarMaskView.setImageResource(R.drawable.head_girl);
						} else {
							commentViewHolder.mAvatarMaskView.setImageResource(R.drawable.head_female);
						}
					}
					commentViewHolder.mTitleView.setText(comment.mIssuer.mNickName);
					
					String issueDate = null;
					// A ParseException is only printed; the date view is then set to empty text.
					try {
						issueDate = DateUtils.toShortTime(comment.mIssueTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					if (issueDate != null) {
						commentViewHolder.mIssueDateView.setText(issueDate);
					}
					else {
						commentViewHolder.mIssueDateView.setText("");
					}
				} 
				else {
					commentViewHolder.mTitleView.setText("");
					commentViewHolder.mIssueDateView.setText("");
				}
				
				if (comment.mCommentOnUserNote != null) {
					commentViewHolder.mRemarkView.setText(comment.mCommentOnUserNote);
				}
				else {
					commentViewHolder.mRemarkView.setText("");
				}
				
				// Counts above zero are shown as numbers, while zero or negative counts show the
				// comment label. The like count below follows the same rule with
				// feed_comment_like.
				if (comment.mReplyCount > 0) {
					commentViewHolder.mReplyView.setText(String.valueOf(comment.mReplyCount));
				}
				else {
					commentViewHolder.mReplyView.setText(R.string.comment);
				}
				
				// Only the value 1 selects the filled fav icon; any other value shows fav_dark.
				if (1 == comment.mWhetherILike) {
					commentViewHolder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav, 0, 0, 0);
				}
				else {
					commentViewHolder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_dark, 0, 0, 0);
				}
				
				if (comment.mLikeCount > 0) {
					commentViewHolder.mLikeView.setText(String.valueOf(comment.mLikeCount));
				}
				else {
					commentViewHolder.mLikeView.setText(R.string.feed_comment_like);
				}
				
				// A new listener is set on every bind and captures this comment, so on a recycled
				// row a click acts on the comment now shown.
				commentViewHolder.mLikeView.setOnClickListener(new View.OnClickListener() {            				
					@Override
					public void onClick(View v) {
						Activity pActivity = FRAGMENT.getActivity();
						AppContext.getCurrentUser().updateLikeComment(pActivity, comment);
					}
				});	


			}
			else {
				commentViewHolder.mTitleView.setText("");
				commentViewHolder.mIssueDateView.setText("");
				commentViewHolder.mRemarkView.setText("");				
				commentViewHolder.mReplyView.setText(String.valueOf(0));				
				commentViewHolder.mLikeView.setText(String.valueOf(0));
			}
		}
	}


	/**
	 * Child views looked up once at inflation, so binding a recycled row needs no findViewById.
	 */
	private final class CommentViewHolder {
		ImageView mAvatarView = null;
		ImageView mAvatarMaskView = null;
		TextView mTitleView = null;
		TextView mIssueDateView = null;
		TextView mRemarkView = null;
		TextView mReplyView = null;
		TextView mLikeView = null;
	}

}
