/*
 * Shows the current user's focus list in a ListView and opens a UserInfoFragment for a tapped row.
 * onStart registers with the EventBus, asks AppDpo to load the list, and draws whatever list
 * AppDpo already holds. Each FOCUS_LIST_CHANGED event rebuilds the adapter. The first visible row
 * is saved on each tap and restored after every rebuild, so returning from the detail view keeps
 * the scroll position.
 */
package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.FocusListAdapter;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.FocusList;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class UserFocusListFragment extends Fragment {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Index of the first visible row when a row was last tapped; it starts at 0, so the first
	 * display begins at the top.
	 */
	private int mPrevFirstPos = 0;
	
	 /**
	  * EventBus calls this on the main thread, and only between onStart and onStop, so the
	  * fragment's view exists when showUserList looks it up.
	  */
	 public void onEventMainThread(DpoEvent event) {
			switch(event.getEventType()) {
    		case FOCUS_LIST_CHANGED:
    			// refresh UI
    			showUserList();
    			break;
			default:
				elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
				break;
			}
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_focus_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // actionbar
        View bar = getView().findViewById(R.id.fragment_actionbar);
        // home
        TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        // The back arrow finishes the whole activity instead of popping a fragment.
        vLeft.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		getActivity().finish();
        	}
        });
        // title
        TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
        vTitle.setText(R.string.my_love);
        // right button hidden
        TextView vRight = (TextView) bar.findViewById(R.id.bar_right);
        vRight.setVisibility(View.GONE);
        
        // user list
        ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	    		if (id >= 0) {
	    			try {
	    				// Saved before the list is replaced. For example, it holds 12 if rows from
	    				// index 12 were showing, and showUserList then calls setSelection(12) when
	    				// this view returns.
	    				mPrevFirstPos = parent.getFirstVisiblePosition();
    					Adapter adapter = parent.getAdapter();
    					UserOverview o = (UserOverview) adapter.getItem(position);
	    				UserInfoFragment f = UserInfoFragment.newInstance(o.mUid, o.mGender, o.mMaritalStatus, o.mNickName);
	    				FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
	    				ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, 
	    						R.animator.slide_in_from_right, R.animator.slide_out_to_left);
	    				// With the transaction on the back stack, Back brings this list back
	    				// instead of leaving the activity.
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
		 
		 // Registering before the load request lets a change event posted by that load reach this
		 // fragment.
		 EventBus.getDefault().register(this);
		 // query focus list
		 AppDpo.getInstance().loadFocusList(getActivity());
		 // Shows the cached list at once; if AppDpo has none yet, the list stays empty until
		 // FOCUS_LIST_CHANGED arrives.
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
	 
	 private void showUserList() {
		 FocusList list = AppDpo.getInstance().getFocusList();
		 if (list != null) {
			 ListView lv = (ListView)getView().findViewById(R.id.user_overview_list);
			 // Each call builds a new adapter, which resets the scroll, so setSelection must
			 // follow it.
			 FocusListAdapter adapter = new FocusListAdapter(this, list.getUserList());
			 lv.setAdapter(adapter);
			 // previous position
			 lv.setSelection(mPrevFirstPos);
		 }
	 }
}
