/*
 * Lists a caller-supplied ArrayList of UserOverview rows in row_user_overview, taking its context
 * from the fragment's activity on each bind. getCount and getItem treat a null list as empty, so
 * getView is only asked for existing rows. applyDpoUserOverview fills every field of a row in
 * turn: the avatar, the status mask, the nickname, an intro built from age, height, degree and
 * residence, and a chat button that is enabled only for account status 1.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class FocusListAdapter extends BaseAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * The fragment must be attached when rows are bound, because its activity supplies both the
	 * inflater and the string resources.
	 */
	private final Fragment FRAGMENT;
	private final ArrayList<UserOverview> USERS;

	public FocusListAdapter(Fragment f, ArrayList<UserOverview> users) {
		FRAGMENT = f;
		USERS = users;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row position is ever requested for it.
		return null != USERS ? USERS.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != USERS ? USERS.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions and are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(FRAGMENT.getActivity()).inflate(
					R.layout.row_user_overview, parent, false);
		}

		// This relies on getCount having returned a positive size, because USERS is not
		// null-checked here.
		UserOverview user = USERS.get(position);
		applyDpoUserOverview(convertView, user);
		return convertView;
	}

	private void applyDpoUserOverview(View v, UserOverview user) {
		if (v != null && user != null) {
			final Context CONTEXT = FRAGMENT.getActivity();
			ImageView vAvatar = (ImageView) v.findViewById(R.id.overview_avatar);
			// An avatar name that is null or empty clears the image, so a reused row shows no
			// stale photo.
			if (user.mAvataName != null && user.mAvataName.length() > 0) {
				ImageUtils.loadAvatarMediumAsyncByCache(vAvatar, user.mAvataName);
			} else {
				vAvatar.setImageDrawable(null);
			}
			ImageView vAvatarMask = (ImageView) v.findViewById(R.id.overview_avatar_mask);
			// Gender 1 selects the male set and anything else the female set. Marital status 1
			// then chooses head_boy or head_girl rather than head_male or head_female. Account
			// status 1 keeps the plain image, and other values use the _0 image; for example,
			// gender 2, marital 1 and account 1 give head_girl.
			if (1 == user.mGender) {
				if (1 == user.mMaritalStatus) {
					if (1 == user.mAccountStatus) {
						vAvatarMask.setImageResource(R.drawable.head_boy);
					} else {
						vAvatarMask.setImageResource(R.drawable.head_boy_0);
					}
				} else {
					if (1 == user.mAccountStatus) {
						vAvatarMask.setImageResource(R.drawable.head_male);
					} else {
						vAvatarMask.setImageResource(R.drawable.head_male_0);
					}
				}
			} else {
				if (1 == user.mMaritalStatus) {
					if (1 == user.mAccountStatus) {
						vAvatarMask.setImageResource(R.drawable.head_girl);
					} else {
						vAvatarMask.setImageResource(R.drawable.head_girl_0);
					}
				} else {
					if (1 == user.mAccountStatus) {
						vAvatarMask.setImageResource(R.drawable.head_female);
					} else {
						vAvatarMask.setImageResource(R.drawable.head_female_0);
					}
				}
			}

			TextView vName = (TextView) v.findViewById(R.id.overview_user_name);
			vName.setText(user.mNickName);
			
			StringBuilder sb = new StringBuilder();
			// Holds the last formatted piece. Being non-null after the age step is what puts a
			// space before the height.
			String intro = null;
			if (user.mAge > 0) {
				intro = String
						.format(CONTEXT.getResources().getString(
								R.string.user_info_age), user.mAge);
				sb.append(intro);
			}
			if (user.mHeight > 0) {
				if (intro != null) {
					sb.append(" ");
				}

				intro = String
						.format(CONTEXT.getResources().getString(
								R.string.user_info_height), user.mHeight);
				sb.append(intro);
			}
			
			ResourceBiz biz = new ResourceBiz(CONTEXT);
			// The degree XML is parsed again for each row. If mEducation has no entry, get returns
			// null and the degree is skipped.
			SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
			intro = mapEdu.get(user.mEducation);
			if (intro != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				
				sb.append(intro);
			}
			
			// A residence of zero or below is left out. Otherwise ", " separates it from any
			// earlier text, and a second area entry is joined to the first with "|".
			if (user.mResidence > 0) {
				List<AbstractMap.SimpleEntry<String, String>> listArea = biz.getResourceAreaItem(user.mResidence);
				if (sb.length() > 0) {
					sb.append(", ");
				}
				
				sb.append(listArea.get(0).getValue());
				if (2 == listArea.size()) {
					sb.append("|");
					sb.append(listArea.get(1).getValue());
				}
			}
			
			TextView vIntro = (TextView) v.findViewById(R.id.overview_user_intro);
			vIntro.setText(sb.toString());
			
			ImageView vChating = (ImageView) v.findViewById(R.id.overview_start_chatting);
			vChating.setImageResource(R.drawable.message_yellow);
			// The chat button is live only when account status is 1. Otherwise it is hidden
			// without collapsing the layout, disabled, and its listener is cleared.
			if (1 == user.mAccountStatus) {
				vChating.setVisibility(View.VISIBLE);
				vChating.setEnabled(true);
				vChating.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentUtils.goChatActivity((Activity) CONTEXT, user.mMessageId,
								user.mMaritalStatus, user.mGender, user.mNickName);
					}
				});
			} else {
				vChating.setVisibility(View.INVISIBLE);
				vChating.setEnabled(false);
				vChating.setOnClickListener(null);
			}
		}
	}
}
