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
import com.ralderex.renrencupid.model.HttpDcoAgent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoConstant;
import com.ralderex.renrencupid.model.dpo.MomentReply;
import com.ralderex.renrencupid.model.dpo.MomentReplyList;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 心情的回复列表（item_comment_reply 布局）。UID 是心情发布者，MID 是心情 id；
 * 点赞完成后由 FRAGMENT 收到 UPDATE_LIKE_MOMENT_REPLY_DONE 重新加载。
 */
public class MomentReplyListAdapter extends BaseAdapter {
	private final Fragment FRAGMENT;
	private final int UID;
	private final long MID;

	private List<MomentReply> mReplies = null;

	public MomentReplyListAdapter(Fragment f, int uid, long moment_id, List<MomentReply> replies) {
		FRAGMENT = f;
		UID = uid;
		MID = moment_id;
		mReplies = replies;
	}

	@Override
	public int getCount() {
		return mReplies == null ? 0 : mReplies.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || mReplies == null || position >= mReplies.size())
				? null : mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position < 0 ? 0 : position;
	}

	/**
	 * Takes the current replies of MID from AppDpo before redrawing.
	 */
	@Override
	public void notifyDataSetChanged() {
		MomentReplyList replies = AppDpo.getInstance().getMomentReplyList(MID);
		if (replies != null) {
			mReplies = replies.getMomentReplyList();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(FRAGMENT.getActivity())
					.inflate(R.layout.item_comment_reply, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mIssuerAvatarView = (ImageView) convertView.findViewById(R.id.reply_issuer_avatar);
			holder.mIssuerAvatarMaskView = (ImageView) convertView.findViewById(R.id.reply_issuer_avatar_mask);
			holder.mIssuerTitleView = (TextView) convertView.findViewById(R.id.reply_issuer_title);
			holder.mIssueDateView = (TextView) convertView.findViewById(R.id.reply_issue_date);
			holder.mReplyRemarkView = (TextView) convertView.findViewById(R.id.reply_remark);
			holder.mReplyToNoteView = (TextView) convertView.findViewById(R.id.reply_to_prompt);
			holder.mLikeView = (TextView) convertView.findViewById(R.id.reply_like_count);
			convertView.setTag(holder);
		}
		MomentReply reply = (MomentReply) getItem(position);
		if (reply != null) {
			applyDpoMomentReply((ViewHolder) convertView.getTag(), reply);
		}
		return convertView;
	}

	private void applyDpoMomentReply(ViewHolder holder, final MomentReply reply) {
		if (reply.mIssuer != null) {
			holder.mIssuerAvatarView.setOnClickListener(new View.OnClickListener() {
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
			ImageUtils.loadAvatarMediumAsyncByCache(holder.mIssuerAvatarView, reply.mIssuer.mAvataName);
			if (1 == reply.mIssuer.mGender) {
				holder.mIssuerAvatarMaskView.setImageResource(
						1 == reply.mIssuer.mMaritalStatus ? R.drawable.head_boy : R.drawable.head_male);
			} else {
				holder.mIssuerAvatarMaskView.setImageResource(
						1 == reply.mIssuer.mMaritalStatus ? R.drawable.head_girl : R.drawable.head_female);
			}
			holder.mIssuerTitleView.setText(reply.mIssuer.mNickName);
		} else {
			holder.mIssuerAvatarView.setOnClickListener(null);
			holder.mIssuerAvatarView.setImageDrawable(null);
			holder.mIssuerAvatarMaskView.setImageDrawable(null);
			holder.mIssuerTitleView.setText("");
		}

		try {
			holder.mIssueDateView.setText(DateUtils.toFriendlyTime(reply.mIssueTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		holder.mReplyRemarkView.setText(reply.mRemark);

		// 回复某条回复时显示“回复 xx”
		if (reply.mReplyToMoment != null && reply.mReplyToMoment.mIssuer != null) {
			holder.mReplyToNoteView.setText(String.format(
					FRAGMENT.getString(R.string.reply_format), reply.mReplyToMoment.mIssuer.mNickName));
		} else {
			holder.mReplyToNoteView.setText("");
		}

		holder.mLikeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpDcoAgent.updateLikeMomentReply(FRAGMENT.getActivity(),
						AppContext.getCurrentUser().getUid(), DpoConstant.LIKE_TYPE_MOMENT_REPLY,
						UID, MID, reply.mRid,
						1 == reply.mWhetherILike ? DpoConstant.LIKE_CANCEL : DpoConstant.LIKE_ADD);
			}
		});
		holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(
				1 == reply.mWhetherILike ? R.drawable.fav : R.drawable.fav_dark, 0, 0, 0);
		if (reply.mLikeCount > 0) {
			holder.mLikeView.setText(String.valueOf(reply.mLikeCount));
		} else {
			holder.mLikeView.setText(R.string.feed_comment_like);
		}
	}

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
