/*
 * Shows a list of users, one row each, with an optional filter by gender and marital status.
 * setUserFilter builds a filtered copy of the given list, and getCount, getItem and getView read
 * that copy while it exists, otherwise the full list. Each row shows the avatar, a mask chosen
 * from gender, marital and account status, the nickname, an intro line built from age, height,
 * education and residence, and a button whose action depends on account status.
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

public class UserMutualFriendListAdapter extends BaseAdapter {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * The list passed in is kept as given; this class only reads it.
	 */
	private final ArrayList<UserOverview> USERS;
	private final Fragment FRAGMENT;
	/**
	 * Null means no filter is active.
	 */
	private ArrayList<UserOverview> mFilterUsers = null;
	
    public UserMutualFriendListAdapter(Fragment f, ArrayList<UserOverview> users) {  
        FRAGMENT = f;
        USERS = users;  
    }  
  
    @Override  
    public int getCount() {  
        return mFilterUsers == null ? USERS.size() : mFilterUsers.size();
    }  
  
    @Override  
    public Object getItem(int position) {  
        return mFilterUsers == null ? USERS.get(position) : mFilterUsers.get(position);
    }  
  
    @Override  
    public long getItemId(int position) {  
        // The id is the position in the current (possibly filtered) list, so it changes when the
        // filter changes.
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        if (null == convertView) {  
            convertView = LayoutInflater.from(FRAGMENT.getActivity()).inflate(  
                    R.layout.row_user_overview, parent, false);  
        }  
        
        UserOverview user;
        if (mFilterUsers == null) {
        	user = USERS.get(position);
        } else {
        	user = mFilterUsers.get(position);
        }
        applyDpoUserOverview(convertView, user);
        return convertView;
    }
    
    /**
     * Returns the number of users now visible, which is the filtered size or the full size.
     */
    public int setUserFilter(int gender, int maritalStatus) {
    	if (mFilterUsers != null) {
    		// The old filter is dropped first, so a call with no positive criterion clears
    		// filtering.
    		mFilterUsers = null;
    	}
    
    	// A value of zero or less means "any". When both values are positive, both must match;
    	// otherwise only the positive one is checked. For example, gender 2 with marital 0 keeps
    	// only users whose mGender is 2.
    	if (gender > 0 || maritalStatus > 0) {
    		mFilterUsers = new ArrayList<UserOverview>();
    		for (int i = 0; i < USERS.size(); i++) {
    			UserOverview user = USERS.get(i);
    			if (gender > 0 && maritalStatus > 0) {
					if (gender == user.mGender && maritalStatus == user.mMaritalStatus) {
						mFilterUsers.add(user);
					}
				} else if (gender > 0 && user.mGender == gender) {
					mFilterUsers.add(user);
				} else if (maritalStatus > 0 && user.mMaritalStatus == maritalStatus) {
					mFilterUsers.add(user);
				}
    		}
    		return mFilterUsers.size();
    	}
    	return USERS.size();
    }
    
    /**
     * Display user overview on the screen
     * 
     * @param v : user overview row view
     * @param user : user overview
     */
    private void applyDpoUserOverview(final View v, final UserOverview user) {
    	if (null != v && user != null) {
    		final Context CONTEXT = FRAGMENT.getActivity();
    		
    		ImageView vAvatar = (ImageView) v.findViewById(R.id.overview_avatar);
    		// With no avatar name, the image view is cleared.
    		if (user.mAvataName != null && user.mAvataName.length() > 0) {
    			ImageUtils.loadAvatarMediumAsyncByCache(vAvatar, user.mAvataName);
            } else {
    			vAvatar.setImageDrawable(null);
            }
    		
    		ImageView vAvatarMask = (ImageView) v.findViewById(R.id.overview_avatar_mask);
    		// The mask is chosen from three yes/no tests (gender 1, marital status 1, account
    		// status 1), giving eight drawables; for example, gender 2, marital 1 and account 0
    		// give head_girl_0.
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
            String intro = null;
            // Parts are joined with single spaces, and a positive age and height come first; for
            // example, age 25 and height 170 yield both formatted strings separated by a space.
            if (user.mAge > 0) {
            	intro = String.format(CONTEXT.getResources().getString(R.string.user_info_age), user.mAge);
				sb.append(intro);
            }
			if (user.mHeight > 0) {
				if (intro != null) {
					sb.append(" ");
				}
				intro = String.format(CONTEXT.getResources().getString(R.string.user_info_height), user.mHeight);
				sb.append(intro);
			}
			
			ResourceBiz biz = new ResourceBiz(CONTEXT);
			SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
            // The education code is looked up in the degree map; an unknown code returns null and
            // adds nothing.
            String intro1 = mapEdu.get(user.mEducation);
            if (intro1 != null) {
            	if (sb.length() > 0) {
            		sb.append(" ");
            	}
				sb.append(intro1);
            }
            
            if (user.mResidence > 0) {
            	// Residence is preceded by ", " and shows the first area value, plus the second
            	// joined with "|" only when the lookup returns exactly two entries.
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
            // The icon is reset on every bind because a recycled row may still show ask_active.
            vChating.setImageResource(R.drawable.message_yellow);
            if (1 == user.mAccountStatus) {
            	vChating.setVisibility(View.VISIBLE);
            	vChating.setEnabled(true);
            	vChating.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {				
						// Active accounts (status 1) open chat by message id, together with the
						// user's marital status, gender and nickname.
						IntentUtils.goChatActivity((Activity)CONTEXT, user.mMessageId, user.mMaritalStatus, user.mGender, user.mNickName);
					}
				});
            }
            else {
            	vChating.setImageResource(R.drawable.ask_active);
            	vChating.setEnabled(true);
            	vChating.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = (Activity)CONTEXT;
						Intent intent = new Intent(activity, ShareBarActivity.class);
						intent.putExtra("active_friend", true);
				    	// Other accounts open the share bar with request code 23, started from the
				    	// activity rather than the fragment, so the result goes to the activity.
				    	activity.startActivityForResult(intent, 23);
				    	activity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
					}
				});
            }
    	}
    }
}
