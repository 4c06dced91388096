/*
 * Backs a list of user overview rows built from a plain Context and optionally narrowed by gender
 * and marital status. setUserFilter keeps a separate list of matches that getCount, getItem and
 * getView read while it exists. Otherwise they read USERS, the caller's list as given. Each bind
 * fills the avatar, mask, name, a one-line description and the new badge. The chat button is shown
 * and wired only for accounts with status 1; for any other status it is hidden, disabled and
 * stripped of its listener.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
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

public class UserIndirectFriendListAdapter extends BaseAdapter {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Cast to Activity when an active user's chat button is tapped, so the context passed in must
	 * be an Activity for those rows to work.
	 */
	private final Context CONTEXT;
	private final ArrayList<UserOverview> USERS;
	
	/**
	 * Null means no filter. It is a copy built by setUserFilter, so later changes to USERS show up
	 * only after the filter is set again.
	 */
	private ArrayList<UserOverview> mFilterUsers = null;
	
	public UserIndirectFriendListAdapter(Context context, ArrayList<UserOverview> users) {
		CONTEXT = context;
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
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = LayoutInflater
					.from(CONTEXT)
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
	 * A value above zero turns that criterion on. With both on, both must match. With both zero or
	 * below, the filter is cleared and the size of USERS is returned. For example, marital status
	 * 2 with gender 0 keeps only users whose mMaritalStatus is 2.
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
		
		String strText;
		
		ImageView vAvatar = (ImageView) v.findViewById(R.id.overview_avatar);
		// Clearing the drawable stops a recycled row from showing the previous user's avatar.
		if (user.mAvataName != null && user.mAvataName.length() > 0){
			ImageUtils.loadAvatarMediumAsyncByCache(
					vAvatar, user.mAvataName);
		} else {
			vAvatar.setImageDrawable(null);
		}
		
		// mask depends on gender, marital status and whether the account is activated
		ImageView vAvatarMask = (ImageView) v.findViewById(R.id.overview_avatar_mask);
		// Any gender other than 1 uses the second branch. For example, gender 2, marital status 1
		// and account status 1 gives head_girl.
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
			// Non-null only if the age was appended, so the space separates age and height and
			// never leads the line.
			if (strText != null) {
				textDesc.append(" ");
			}

			String fmt = CONTEXT.getResources().getString(R.string.user_info_height);
			strText = String.format(fmt, user.mHeight);
			textDesc.append(strText);
		}
		ResourceBiz biz = new ResourceBiz(CONTEXT);
		SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
		// An education code missing from the degree map gives null and is skipped.
		strText = mapEdu.get(user.mEducation);
		if (strText != null){
			if (textDesc.length() > 0){
				textDesc.append(" ");
			}
			textDesc.append(strText);
		}
		if (user.mResidence > 0){
			// Expects at least one entry for a positive residence code. Two entries are written as
			// first|second after a comma.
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
			// The listener is cleared as well, so a recycled row cannot still open a chat for the
			// active user it showed before.
			vChating.setVisibility(View.INVISIBLE);
			vChating.setEnabled(false);
			vChating.setOnClickListener(null);
		}
		
		ImageView vNew = (ImageView) v.findViewById(R.id.overview_user_new);
		if (1 == user.mAction) {
			vNew.setVisibility(View.VISIBLE);
		} else {
			// GONE frees the badge's space, unlike the INVISIBLE used for the chat button.
			vNew.setVisibility(View.GONE);
		}
	}
}
