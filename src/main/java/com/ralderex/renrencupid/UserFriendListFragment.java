/*
 * Shows the friend list of the user whose id is passed in the arguments, filtered by gender and
 * marital status, and opens a UserInfoFragment for a tapped row. onStart registers with the
 * EventBus and asks AppDpo for the friend list. When the id is not the current user's, it also
 * asks for that user's basic data. Cached data is shown at once, and events refresh the list or
 * the title. The filter button starts WidgetFriendFilter for a result, and onActivityResult
 * applies that choice to the current adapter or posts a share.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.UserFriendListAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.FriendList;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

public class UserFriendListFragment extends Fragment {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Id of the user whose friends are listed. It is -1 until onActivityCreated reads the
	 * "user_id" argument, which happens before onStart uses it.
	 */
	private int mUid = -1;
	private int mPrevFirstPos = 0;
	
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * The uid goes in the arguments bundle, not only a field, so a fragment recreated by the
	 * framework reads the same id again.
	 */
	public static UserFriendListFragment newInstance(int uid) {
		UserFriendListFragment f = new UserFriendListFragment();
		
		Bundle args = new Bundle();
		args.putInt("user_id", uid);
		f.setArguments(args);
		
		return f;
	}
	
	 public void onEventMainThread(DpoEvent event) {
		switch(event.getEventType()) {
		case FRIEND_LIST_CHANGED:
			// refresh UI
			showUserList();
			break;
    	// Only acts when the list belongs to someone else. The title then changes from the generic
    	// text set in onActivityCreated to friends_format filled with that user's nickname.
    	case USER_BASIC_CHANGED:
    		// refresh other user's information
			if (AppContext.getCurrentUser().getUid() != mUid) {
				UserBasic user = AppDpo.getInstance().getUserBasic(mUid);
				if (user != null) {
					// update UI
					View bar = getView().findViewById(R.id.fragment_actionbar);
					TextView title = (TextView) bar.findViewById(R.id.bar_title);
					String fmt = getResources().getString(R.string.friends_format);
					String text = String.format(fmt, user.mNickName);
					title.setText(text);
				}
			}
			break;
		default:
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_friend_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Falls back to -1 when the argument is missing.
		mUid = getArguments().getInt("user_id", -1);
		
		// actionbar
		View bar = getView().findViewById(R.id.fragment_actionbar);
		// home
        TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        vLeft.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		getActivity().finish();
        	}
        });
        // title
        TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
        vTitle.setText(R.string.friend_direct);
        // filter
        TextView vRight = (TextView) bar.findViewById(R.id.bar_right);
        vRight.setText(R.string.filter);
        vRight.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showMenuFilter();
        	}
        });
        
		// user list
		ListView lv = (ListView) this.getView().findViewById(R.id.user_overview_list);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
	    		// Rows with a negative id are ignored; other taps replace this list with the
	    		// user's detail view on the back stack, so Back returns here.
	    		if (id >= 0) {
	    			try {
	    				// Saved so that showUserList can restore the scroll position when this
	    				// fragment's view comes back.
	    				mPrevFirstPos = parent.getFirstVisiblePosition();
    					Adapter adapter = parent.getAdapter();
    					UserOverview o = (UserOverview) adapter.getItem(position);
	    				UserInfoFragment f = UserInfoFragment.newInstance(o.mUid, o.mGender, o.mMaritalStatus, o.mNickName);
	    				FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
	    				ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, 
	    						R.animator.slide_in_from_right, R.animator.slide_out_to_left);
	    				ft.addToBackStack(null);
	    				ft.replace(R.id.fragment_container, f);
	    				ft.commit();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
    		}
        });
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registered before the loads, so the events they post arrive here.
		EventBus.getDefault().register(this);
		// query basic information of another user
		if (AppContext.getCurrentUser().getUid() != mUid)
			AppDpo.getInstance().loadUserBasic(getActivity(), mUid);
		// query friend list
		AppDpo.getInstance().loadFriendList(getActivity(), mUid);
		// Draws a cached list immediately; with none cached, nothing is shown until
		// FRIEND_LIST_CHANGED arrives.
		showUserList();
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (Activity.RESULT_OK == resultCode) {
    		// apply user filter
    		if (25 == requestCode) {
    			ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
       			UserFriendListAdapter adapter = (UserFriendListAdapter) lv.getAdapter();
       			// A null adapter means no list has been shown yet. showUserList then picks the
       			// filter up from the app settings when it first builds one.
       			if (adapter != null) {
       				adapter.setUserFilter(
       						data.getIntExtra("gender", 0),
       						data.getIntExtra("marriage", 0));
       				// WidgetFriendFilter also saved it, and showUserList applies it to each new adapter.
       				adapter.notifyDataSetChanged();
       			}
    		}
    		// share to media
    		if (23 == requestCode) {
    			int media = data.getIntExtra("media", -1);
    			// Shares only when the result carries a media value other than -1 (the default for
    			// a missing extra) and other than 0.
    			if (-1 != media && 0 != media) {
    				SHARE_MEDIA platform = (SHARE_MEDIA) data.getSerializableExtra("share_media");
    				UMUtils.postShare(platform, getActivity(), UM_SOCIAL_SERVICES);
    			}
    		}
    	}
    }
	
	private void showUserList() {
		FriendList list = AppDpo.getInstance().getFriendList(mUid);
		if (list != null) {
			ListView lv = (ListView)getView().findViewById(R.id.user_overview_list);
			// Every rebuild creates a new adapter and reapplies the gender and marriage filter
			// from the app settings, so the filter holds across list refreshes.
			UserFriendListAdapter adapter = new UserFriendListAdapter(this, list.getUserList());
			adapter.setUserFilter(AppConfig.getAppSettingInt(getActivity(), "gender"),
					AppConfig.getAppSettingInt(getActivity(), "marriage"));
			lv.setAdapter(adapter);
			// previous position
			lv.setSelection(mPrevFirstPos);
		}
	}
	
	private void showMenuFilter() {
		Intent intent = new Intent(this.getActivity(), WidgetFriendFilter.class);
		// The choice comes back in onActivityResult under request code 25.
		startActivityForResult(intent, 25);
	}
}
