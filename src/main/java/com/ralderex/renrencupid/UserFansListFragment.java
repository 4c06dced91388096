/*
 * Shows the fans list held by AppDpo and opens a UserInfoFragment for a tapped entry. onStart
 * subscribes to the default EventBus, asks AppDpo to load the list and shows whatever list is
 * already cached. Each FANS_LIST_CHANGED event rebuilds the adapter through showUserList.
 * mPrevFirstPos carries the scroll position to the detail screen and back, because popping the
 * back stack recreates this view and runs onStart again.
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

import com.ralderex.renrencupid.adapter.FansListAdapter;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.FansList;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class UserFansListFragment extends Fragment {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Updated only when an item is tapped. showUserList applies it after every adapter rebuild, so
	 * an event-driven refresh also jumps to the last remembered position rather than keeping the
	 * current scroll.
	 */
	private int mPrevFirstPos = 0;		// previous top first pos for the listview

	/**
	 * Arrives on the main thread, and only between onStart and onStop. Other event types are
	 * logged by their ordinal.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case FANS_LIST_CHANGED:
			showUserList();
			break;

		default:
			elog.i("received a unexpected event(%d)!", event.getEventType()
					.ordinal());
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_fans_list,
				container, false);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bar belongs to this fragment's own layout. Its back button finishes the whole
		// activity instead of popping the fragment back stack.
		View bar = getView().findViewById(R.id.fragment_actionbar);
		TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
		vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TextView barTitle = (TextView) bar.findViewById(R.id.bar_title);
		barTitle.setText(R.string.fans);

		TextView barRight = (TextView) bar.findViewById(R.id.bar_right);
		barRight.setVisibility(View.GONE);
		
		ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				try {
					// Rows with a negative id are ignored.
					if (id >= 0) {
						// remember the list position to restore it on return
						mPrevFirstPos = l.getFirstVisiblePosition();
						
						// FansListAdapter must return UserOverview items from getItem. Their uid,
						// gender, marital status and nickname are all that the detail fragment
						// receives.
						UserOverview user = (UserOverview) ((Adapter) l.getAdapter()).getItem(position);
						
						UserInfoFragment f = UserInfoFragment.newInstance(
								user.mUid, 
								user.mGender, 
								user.mMaritalStatus, 
								user.mNickName);
						
						FragmentTransaction ft = 
								UserFansListFragment.this.getActivity().getFragmentManager().beginTransaction();
						
						// slide animation
						ft.setCustomAnimations(R.animator.slide_in_from_right,
								R.animator.slide_out_to_left,
								R.animator.slide_in_from_right,
								R.animator.slide_out_to_left);

						// Replace current fragment by the user detail fragment.
						// Note the transaction is added to the back stack so that the user 
						// can navigate back.
						ft.addToBackStack(null);
						ft.replace(R.id.fragment_container, f);
						ft.commit();
					}
				} catch (Exception e) {
					// Any failure while building or committing the transaction is only printed,
					// and the list stays on screen.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		
		EventBus.getDefault().register(this);
		
		// load data from DPO
		AppDpo.getInstance().loadFansList(getActivity());
		// Shows the cached list at once if one exists. The load started above reports back through
		// FANS_LIST_CHANGED.
		showUserList();
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop means no event reaches showUserList once the fragment
		// has stopped.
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
		FansList list = AppDpo.getInstance().getFansList();
		if (list != null) {
			// getView() is valid here because this runs only from onStart or from events delivered
			// before onStop.
			ListView lv = (ListView) getView().findViewById(
					R.id.user_overview_list);
			FansListAdapter adapter = new FansListAdapter(this,
					list.getUserList());
			lv.setAdapter(adapter);
			// Restores the position saved by the last item tap. It is 0 until the first tap, so
			// the list starts at the top.
			lv.setSelection(mPrevFirstPos);
		}
	}
}
