/*
 * Backs a fragment's list of user overview rows that can be narrowed by gender and marital status.
 * USERS is the caller's list as passed in. setUserFilter builds mFilterUsers as a separate list of
 * matches, and while that list exists, getCount, getItem and getView read it instead, so positions
 * follow the filtered order. getView reuses or inflates a row_user_overview view.
 * applyDpoUserOverview then fills in the avatar, mask, name, a one-line description, the chat
 * button and the new badge. Rows for accounts whose status is not 1 get a button that opens
 * ShareBarActivity instead of a chat.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.ShareBarActivity;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class UserFriendListAdapter extends BaseAdapter {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private final Fragment FRAGMENT;
	private final ArrayList<UserOverview> USERS;
	
	/**
	 * Null means no filter. It is rebuilt only by setUserFilter, so users added to USERS
	 * afterwards do not appear while a filter is set, until setUserFilter runs again.
	 */
	private ArrayList<UserOverview> mFilterUsers = null;
	
	public UserFriendListAdapter(Fragment fragment, ArrayList<UserOverview> users) {
		FRAGMENT = fragment;
		USERS = users;
	}
	
	@Override
	public int getCount() {
		return mFilterUsers == null ? USERS.size() : mFilterUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterUsers == null ? USERS.get(position)
				: mFilterUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			// Inflating through the fragment's activity needs the fragment to be attached, since
			// getActivity returns null once it is detached.
			convertView = LayoutInflater
					.from(FRAGMENT.getActivity())
					.inflate(R.layout.row_user_overview, parent, false);
		}
		
		UserOverview user;
		if (mFilterUsers == null){
			user = USERS.get(position);
		} else {
			user = mFilterUsers.get(position);
		}
		applyDpoUserOverview(convertView, user);
		
		return convertView;
	}
	
	/**
	 * A value above zero turns that criterion on. With both on, a user must match both; with one
	 * on, that field alone decides; with both zero or below, the filter is dropped and the full
	 * size is returned. For example, gender 1 and marital status 0 keeps every user with mGender 1
	 * and returns their count. No observers are notified here, so the caller must refresh the list
	 * to show the result.
	 */
	public int setUserFilter(int gender, int maritalStatus){
		if (mFilterUsers != null){
			mFilterUsers = null;
		}
		
		if (gender > 0 || maritalStatus > 0){
			mFilterUsers = new ArrayList<>();
			for (int i = 0; i < USERS.size(); i++){
				UserOverview user = USERS.get(i);
				if (gender > 0 && maritalStatus > 0){
					if (gender == user.mGender && maritalStatus == user.mMaritalStatus){
						mFilterUsers.add(user);
					}
				} else if (gender > 0 && user.mGender == gender) {
					mFilterUsers.add(user);
				} else if (maritalStatus > 0 && user.mMaritalStatus == maritalStatus) {
					mFilterUsers.add(user);
				}
			}
			
			return mFilterUsers.size();
		} else {
			return USERS.size();
		}
	}
	
	private void applyDpoUserOverview(View v, final UserOverview user) {
		if (v == null || user == null) {
			return;
		}
		
		final Context CONTEXT = FRAGMENT.getActivity();
		String strText;
		
		ImageView vAvatar = (ImageView) v.findViewById(R.id.overview_avatar);
		// Without a name the drawable is cleared, so a recycled row does not keep the previous
		// user's avatar.
		if (user.mAvataName != null && user.mAvataName.length() > 0){
			ImageUtils.loadAvatarMediumAsyncByCache(
					vAvatar, user.mAvataName);
		} else {
			vAvatar.setImageDrawable(null);
		}
		
		// mask depends on gender, marital status and whether the account is activated
		ImageView vAvatarMask = (ImageView) v.findViewById(R.id.overview_avatar_mask);
		// Any gender other than 1 falls to the second branch. For example, gender 1, marital
		// status 1 and account status 0 gives head_boy_0.
		if (1 == user.mGender) {
			if (1 == user.mMaritalStatus) {
				if (1 == user.mAccountStatus){
					vAvatarMask.setImageResource(R.drawable.head_boy);
				} else {
					vAvatarMask.setImageResource(R.drawable.head_boy_0);
				}
			} else {
				if (1 == user.mAccountStatus){
					vAvatarMask.setImageResource(R.drawable.head_male);
				} else {
					vAvatarMask.setImageResource(R.drawable.head_male_0);
				}
			}
		} else {
			if (1 == user.mMaritalStatus) {
				if (1 == user.mAccountStatus){
					vAvatarMask.setImageResource(R.drawable.head_girl);
				} else {
					vAvatarMask.setImageResource(R.drawable.head_girl_0);
				}
			} else {
				if (1 == user.mAccountStatus){
					vAvatarMask.setImageResource(R.drawable.head_female);
				} else {
					vAvatarMask.setImageResource(R.drawable.head_female_0);
				}
			}
		}
		
		TextView vName = (TextView) v.findViewById(R.id.overview_user_name);
		vName.setText(user.mNickName);
		
		strText = null;
		StringBuilder textDesc = new StringBuilder();
		if (user.mAge > 0) {
			String fmt = CONTEXT.getResources().getString(R.string.user_info_age);
			strText = String.format(fmt, user.mAge);
			textDesc.append(strText);
		}
		if (user.mHeight > 0) {
			// strText is non-null here only if the age was appended, so the space goes only
			// between age and height.
			if (strText != null) {
				textDesc.append(" ");
			}

			String fmt = CONTEXT.getResources().getString(R.string.user_info_height);
			strText = String.format(fmt, user.mHeight);
			textDesc.append(strText);
		}
		ResourceBiz biz = new ResourceBiz(CONTEXT);
		SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
		// A missing education key yields null, and the education is left out.
		strText = mapEdu.get(user.mEducation);
		if (strText != null){
			if (textDesc.length() > 0){
				textDesc.append(" ");
			}
			textDesc.append(strText);
		}
		if (user.mResidence > 0){
			// Expects at least one entry for a positive residence code. When there are exactly two
			// entries, they are joined with a bar, so the line reads: age, space, education,
			// comma, first area, bar, second area.
			List<AbstractMap.SimpleEntry<String, String>> listArea = biz.getResourceAreaItem(user.mResidence);
			if (textDesc.length() > 0){
				textDesc.append(", ");
			}
			textDesc.append(listArea.get(0).getValue());
			if (2 == listArea.size()){
				textDesc.append("|");
				textDesc.append(listArea.get(1).getValue());
			}
		}
		TextView vIntro = (TextView) v.findViewById(R.id.overview_user_intro);
		vIntro.setText(textDesc.toString());

		ImageView vChating = (ImageView) v.findViewById(R.id.overview_start_chatting);
		// Set first so that a recycled row that showed ask_active gets the message image back for
		// an active account.
		vChating.setImageResource(R.drawable.message_yellow);
		if (1 == user.mAccountStatus){
			vChating.setVisibility(View.VISIBLE);
			vChating.setEnabled(true);
			vChating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.goChatActivity(
							(Activity)CONTEXT, user.mMessageId, 
							user.mMaritalStatus, user.mGender, user.mNickName);
				}
			});
		} else {
			vChating.setImageResource(R.drawable.ask_active);
			vChating.setEnabled(true);
			vChating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) CONTEXT;
					Intent intent = new Intent(activity, ShareBarActivity.class);
					intent.putExtra("active_friend", true);
					// Started from the activity rather than the fragment, so the result with
					// request code 23 is delivered to the activity's onActivityResult.
					activity.startActivityForResult(intent, 23);
					activity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
				}
			});
		}
		ImageView vNew = (ImageView) v.findViewById(R.id.overview_user_new);
		if (1 == user.mAction) {
			vNew.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the badge from the layout entirely, unlike INVISIBLE.
			vNew.setVisibility(View.GONE);
		}
	}

}
