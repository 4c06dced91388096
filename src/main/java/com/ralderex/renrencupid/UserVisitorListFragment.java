/*
 * Shows the current user's visitor list inside a fragment that has its own action bar, and opens a
 * visitor's profile when a row is tapped. The list data lives in the AppDpo singleton. onStart
 * registers with EventBus, asks AppDpo to load the list and shows whatever it already holds. Each
 * VISITOR_LIST_CHANGED event then rebuilds the adapter. The first visible row is saved on a tap
 * and restored after every rebuild, so returning from the profile keeps the scroll position.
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

import com.ralderex.renrencupid.adapter.VisitorListAdapter;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Visitor;
import com.ralderex.renrencupid.model.dpo.VisitorList;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class UserVisitorListFragment extends Fragment {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * First visible row index. It is saved when a row is tapped and passed to setSelection each
	 * time the list is rebuilt, and stays 0 until the first tap.
	 */
	private int mPrevFirstPos = 0;
	
	// respond to the global events from eventbus
	public void onEventMainThread(DpoEvent event) {
		// This runs on the main thread, as the method name tells EventBus, so showVisitorList can
		// touch views directly; any other event type is only logged.
		switch (event.getEventType()) {
			case VISITOR_LIST_CHANGED:
				showVisitorList();
				break;
			default:
				elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
				break;
		}
	}
	
	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container, 
								Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_visitor_list, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() returns the
		// inflated root only after onCreateView has returned.
		View actionbar = this.getView().findViewById(R.id.fragment_actionbar);
		
		// initialize left module
		TextView vLeft = (TextView) actionbar.findViewById(R.id.bar_left);
		vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0); 
		vLeft.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back arrow closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		// init middle module
		TextView vMiddle = (TextView) actionbar.findViewById(R.id.bar_title);
		vMiddle.setText(R.string.visited_me);
		
		// init right module
		TextView vRight = (TextView) actionbar.findViewById(R.id.bar_right);
		vRight.setVisibility(View.GONE);
		
		// initialize the list view
		ListView lv = (ListView) this.getView().findViewById(R.id.user_visitor_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Negative ids, which ListView gives to header and footer rows, are skipped so the
				// cast below only sees adapter items.
				if( id >= 0 ){
					try {
						// save current first position
						mPrevFirstPos = parent.getFirstVisiblePosition();
						
						Visitor visitor = (Visitor)((Adapter)parent.getAdapter()).getItem(position);
					
						// create UserInfoFragment and show it
						Fragment finfo = UserInfoFragment.newInstance(visitor.mUid, visitor.mGender, 
															visitor.mMaritalStatus, visitor.mNickName);
						
						// Replacing the container and adding to the back stack lets Back pop
						// UserInfoFragment and bring this fragment back, which runs onStart and
						// showVisitorList again.
						FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
						// The same enter and exit pair is used both for the push and for the pop.
						ft.setCustomAnimations(	R.animator.slide_in_from_right, R.animator.slide_out_to_left,
												R.animator.slide_in_from_right, R.animator.slide_out_to_left);
						ft.addToBackStack(null);
						ft.replace(R.id.fragment_container, finfo);
						ft.commit();
					
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		// Registering before the load lets a VISITOR_LIST_CHANGED posted while loading reach this
		// fragment, and the list already held is shown at once.
		AppDpo.getInstance().loadVisitorList(getActivity());
		showVisitorList();
	}

	@Override
	public void onStop() { 
		// Unregistering in onStop pairs with the register call in onStart, so events arriving
		// while the fragment is stopped do not reach its views.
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
	
	private void showVisitorList() {
		VisitorList vlist = AppDpo.getInstance().getVisitorList();
		// Nothing is shown while AppDpo holds no list. A fresh adapter is built on each call,
		// which resets the scroll, hence the setSelection afterwards.
		if (vlist != null) {
			ListView lv = (ListView) this.getView().findViewById(R.id.user_visitor_list);
			VisitorListAdapter vlAdapter = new VisitorListAdapter(this, vlist.getVisitorList());
			lv.setAdapter(vlAdapter);
			lv.setSelection(mPrevFirstPos);
		}
	}
}
