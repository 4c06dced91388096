package com.ralderex.renrencupid.adapter;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.ReplyToMomentActivity;
import com.ralderex.renrencupid.ShareBarActivity;
import com.ralderex.renrencupid.UserInfoActivity;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Moment;
import com.ralderex.renrencupid.model.dpo.MomentList;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.TextUtils;

import java.util.AbstractMap;
import java.util.List;

/**
 * 某用户的心情列表，行布局与首页动态中的心情相同（item_feed_moment）。
 * 分享的结果回到 FRAGMENT 的 onActivityResult（请求码 23），点赞完成后由 FRAGMENT 重新加载列表。
 */
public class MomentListAdapter extends BaseAdapter {
	private final Fragment FRAGMENT;
	private final int UID;
	private final String NICK_NAME;

	private List<Moment> mMoments = null;

	public MomentListAdapter(Fragment f, int uid, String nickName, List<Moment> moments) {
		FRAGMENT = f;
		UID = uid;
		NICK_NAME = nickName;
		mMoments = moments;
	}

	@Override
	public int getCount() {
		return mMoments == null ? 0 : mMoments.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || mMoments == null || position >= mMoments.size())
				? null : mMoments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position < 0 ? 0 : position;
	}

	/**
	 * Takes the current list of UID from AppDpo before redrawing.
	 */
	@Override
	public void notifyDataSetChanged() {
		MomentList list = AppDpo.getInstance().getMomentList(UID);
		if (list != null) {
			mMoments = list.getMomentList();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(FRAGMENT.getActivity())
					.inflate(R.layout.item_feed_moment, parent, false);
			ViewHolder holder = new ViewHolder();
			View vHeader = convertView.findViewById(R.id.moment_header);
			holder.mIssuerContainerView = vHeader;
			holder.mUserAvatarView = (ImageView) vHeader.findViewById(R.id.header_avatar);
			holder.mUserAvatarMaskView = (ImageView) vHeader.findViewById(R.id.header_avatar_mask);
			holder.mUserTitleView = (TextView) vHeader.findViewById(R.id.header_title);
			holder.mUserPromptView = (TextView) vHeader.findViewById(R.id.header_prompt);
			View vBody = convertView.findViewById(R.id.moment_body);
			holder.mBodyContainerView = vBody;
			holder.mMomentRemarkView = (TextView) vBody.findViewById(R.id.body_moment_remark);
			holder.mPhotoListView = (GridView) vBody.findViewById(R.id.body_moment_photo_list);
			View vBar = convertView.findViewById(R.id.moment_bottom_bar);
			holder.mShareView = vBar.findViewById(R.id.bar_share);
			holder.mReplyView = (TextView) vBar.findViewById(R.id.bar_reply);
			holder.mLikeView = (TextView) vBar.findViewById(R.id.bar_like);
			convertView.setTag(holder);
		}
		Moment moment = (Moment) getItem(position);
		if (moment != null) {
			applyDpoMoment((ViewHolder) convertView.getTag(), moment);
		}
		return convertView;
	}

	private void applyDpoMoment(ViewHolder holder, final Moment moment) {
		// 发布者
		if (moment.mIssuer != null) {
			holder.mIssuerContainerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FRAGMENT.getActivity(), UserInfoActivity.class);
					intent.putExtra("user_id", moment.mIssuer.mUid);
					intent.putExtra("user_gender", moment.mIssuer.mGender);
					intent.putExtra("user_marital_status", moment.mIssuer.mMaritalStatus);
					intent.putExtra("user_nick_name", moment.mIssuer.mNickName);
					FRAGMENT.startActivity(intent);
				}
			});
			ImageUtils.loadAvatarMediumAsyncByCache(holder.mUserAvatarView, moment.mIssuer.mAvataName);
			if (1 == moment.mIssuer.mGender) {
				holder.mUserAvatarMaskView.setImageResource(
						1 == moment.mIssuer.mMaritalStatus ? R.drawable.head_boy : R.drawable.head_male);
			} else {
				holder.mUserAvatarMaskView.setImageResource(
						1 == moment.mIssuer.mMaritalStatus ? R.drawable.head_girl : R.drawable.head_female);
			}
			holder.mUserTitleView.setText(moment.mIssuer.mNickName);
			String prompt = buildPrompt(moment);
			if (prompt.length() > 0) {
				holder.mUserPromptView.setVisibility(View.VISIBLE);
				holder.mUserPromptView.setText(prompt);
			} else {
				holder.mUserPromptView.setVisibility(View.INVISIBLE);
			}
		} else {
			// 没有发布者信息时用列表主人的昵称
			holder.mIssuerContainerView.setOnClickListener(null);
			holder.mUserTitleView.setText(NICK_NAME);
			holder.mUserPromptView.setVisibility(View.INVISIBLE);
		}

		// 点正文或评论进入心情详情
		View.OnClickListener goReply = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FRAGMENT.getActivity(), ReplyToMomentActivity.class);
				intent.putExtra("user_id", UID);
				intent.putExtra("moment_id", moment.mMid);
				FRAGMENT.startActivity(intent);
			}
		};
		holder.mBodyContainerView.setOnClickListener(goReply);
		holder.mReplyView.setOnClickListener(goReply);

		// 正文，超过 6 行先收起，点击展开/收起
		if (moment.mRemark != null && moment.mRemark.length() > 0) {
			holder.mMomentRemarkView.setVisibility(View.VISIBLE);
			holder.mMomentRemarkView.setText(moment.mRemark);
			TextUtils.foldAfterLayout(holder.mMomentRemarkView, 6, 1000);
		} else {
			holder.mMomentRemarkView.setVisibility(View.GONE);
		}
		holder.mMomentRemarkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView vRemark = (TextView) v;
				vRemark.setMaxLines(vRemark.getLineCount() > 6 ? 6 : 1000);
			}
		});

		// 图片
		if (moment.mPhotoNames != null && moment.mPhotoNames.size() > 0) {
			holder.mPhotoListView.setVisibility(View.VISIBLE);
			holder.mPhotoListView.setAdapter(
					new MomentPhotoListAdapter(FRAGMENT.getActivity(), moment.mPhotoNames));
			holder.mPhotoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(FRAGMENT.getActivity(), PhotoGalleryActivity.class);
					intent.putStringArrayListExtra("photos", moment.mPhotoNames);
					intent.putExtra("pos", position);
					intent.putExtra("editable", false);
					FRAGMENT.startActivity(intent);
				}
			});
		} else {
			holder.mPhotoListView.setVisibility(View.GONE);
		}

		// 功能条
		holder.mShareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FRAGMENT.getActivity(), ShareBarActivity.class);
				FRAGMENT.startActivityForResult(intent, 23);
				FRAGMENT.getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
			}
		});
		if (moment.mReplyCount > 0) {
			holder.mReplyView.setText(String.valueOf(moment.mReplyCount));
		} else {
			holder.mReplyView.setText(R.string.comment);
		}
		holder.mLikeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getCurrentUser().updateLikeMoment(FRAGMENT.getActivity(), moment);
			}
		});
		holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(
				1 == moment.mWhetherILike ? R.drawable.fav : R.drawable.fav_dark, 0, 0, 0);
		if (moment.mLikeCount > 0) {
			holder.mLikeView.setText(String.valueOf(moment.mLikeCount));
		} else {
			holder.mLikeView.setText(R.string.feed_comment_like);
		}
	}

	/**
	 * Area, degree, age and height of the issuer, as in the feed header.
	 */
	private String buildPrompt(Moment moment) {
		ResourceBiz biz = new ResourceBiz(FRAGMENT.getActivity());
		StringBuilder sb = new StringBuilder();
		if (moment.mIssuer.mResidence > 0) {
			List<AbstractMap.SimpleEntry<String, String>> listArea =
					biz.getResourceAreaItem(moment.mIssuer.mResidence);
			sb.append(listArea.get(0).getValue());
			if (2 == listArea.size()) {
				sb.append(" | ");
				sb.append(listArea.get(1).getValue());
			}
			sb.append(" ");
		}
		SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
		String degree = mapEdu.get(moment.mIssuer.mEducation);
		if (degree != null) {
			sb.append(degree);
			sb.append(" ");
		}
		if (moment.mIssuer.mAge > 0) {
			sb.append(String.format(FRAGMENT.getString(R.string.user_info_age), moment.mIssuer.mAge));
			sb.append(" ");
		}
		if (moment.mIssuer.mHeight > 0) {
			sb.append(String.format(FRAGMENT.getString(R.string.user_info_height), moment.mIssuer.mHeight));
		}
		return sb.toString().trim();
	}

	private final class ViewHolder {
		// 发布者
		View mIssuerContainerView = null;
		ImageView mUserAvatarView = null;
		ImageView mUserAvatarMaskView = null;
		TextView mUserTitleView = null;
		TextView mUserPromptView = null;
		// 正文
		View mBodyContainerView = null;
		TextView mMomentRemarkView = null;
		GridView mPhotoListView = null;
		// 功能条
		View mShareView = null;
		TextView mReplyView = null;
		TextView mLikeView = null;
	}
}
