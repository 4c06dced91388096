/*
 * Shows a paged list of offline parties, and opens a web page for a tapped party that has a url.
 * onStart registers with EventBus, asks AppDpo for entries starting from 0, and right away renders
 * whatever list AppDpo already holds. Each OFFLINE_PARTY_LIST_CHANGED event renders again from
 * AppDpo. When scrolling stops with the last row in view, it asks for more entries keyed by the
 * last item's mPartyId and shows a loading footer. showOfflinePartyList decides there is no more
 * data when a render finds the list size unchanged since the previous render.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.OfflinePartyListAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.OfflineParty;
import com.ralderex.renrencupid.model.dpo.OfflinePartyList;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class OfflinePartyListFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private ListView mOfflinePartyListView = null;
    private OfflinePartyListAdapter mOfflinePartyListAdapter = null;
    /**
     * Starts true. showOfflinePartyList sets it false when the size stops changing, and the scroll
     * listener sends no further load request while it is false.
     */
    private boolean mHasMoreOfflineParty = true;
    /**
     * Size seen by the previous showOfflinePartyList call; it is the baseline for the end-of-list
     * check.
     */
    private int mPrevOfflinePartyListSize = 0;
    /**
     * This field and the next are captured only when scrolling goes idle, and onResume uses them
     * to restore the position and pixel offset.
     */
    private int mFirstVisibleItemPos = 0;
    private int mFirstVisibleItemTop = 0;
    /**
     * Footer row whose text is empty, loading or end, set by the scroll listener and
     * showOfflinePartyList.
     */
    private TextView mFooterView = null;

	public static OfflinePartyListFragment newInstance() {
		OfflinePartyListFragment f = new OfflinePartyListFragment();
		return f;
	}

	/**
	 * greenrobot EventBus delivers this on the main thread. Only the list-changed type renders;
	 * every other type is logged by its ordinal.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case OFFLINE_PARTY_LIST_CHANGED:
		{			
			// The event carries no data, so the full current list is read from the AppDpo
			// singleton.
			OfflinePartyList list = AppDpo.getInstance().getOfflinePartyList();
			showOfflinePartyList(mOfflinePartyListView, list);
			break;
		}
		default:
			elog.i("received a unexpected event(%d)!",
					event.getEventType().ordinal());
		}
	}
	
	public void onEventMainThread(DcoEvent event) {
        elog.i("received a unexpected event(%d)!",
                event.getEventType().ordinal());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offline_party_list, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View bar = getView().findViewById(R.id.fragment_actionbar);
    	TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
    	vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
    	vLeft.setOnClickListener(new View.OnClickListener() {
		
    		@Override
        	public void onClick(View v) {
        		FragmentManager fm = getFragmentManager();
        		// Pops this fragment if the back stack has entries; otherwise the whole host
        		// activity is closed.
        		if (fm.getBackStackEntryCount() > 0) {
        			fm.popBackStack();
        		} else {
        			getActivity().finish();
        		}
        	}
        });

		((TextView)bar.findViewById(R.id.bar_title)).setText(R.string.offline_party);
        ((TextView)bar.findViewById(R.id.bar_right)).setVisibility(View.GONE);
		
        mOfflinePartyListView = (ListView) getView().findViewById(R.id.offline_party_list);
        mOfflinePartyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	            // No adapter exists until the first non-empty list arrives. Parties without mUrl
	            // are ignored, and the url goes through PlatformConfig.getFullUrl before it is
	            // handed to WebViewWithShareActivity.
	            if (null != mOfflinePartyListAdapter) {
	                OfflineParty party = (OfflineParty)parent.getItemAtPosition(position);
	                if (null != party && null != party.mUrl) {
						String url = PlatformConfig.getFullUrl(party.mUrl);
						Intent intent = new Intent(OfflinePartyListFragment.this.getActivity(), WebViewWithShareActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
	                }
	            }
			}
        	
        });
        mOfflinePartyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (SCROLL_STATE_IDLE == scrollState) {
	                mFirstVisibleItemPos = view.getFirstVisiblePosition();
	                // With no child views the offset falls back to 0.
	                mFirstVisibleItemTop = (null != view.getChildAt(0))?view.getChildAt(0).getTop() : 0;
	                
					// Check if the last row is visible
					boolean loadMore = view.getLastVisiblePosition() + 1 >= view.getCount();
					if (loadMore && mHasMoreOfflineParty) {
	                    OfflineParty party = (OfflineParty)mOfflinePartyListAdapter.getItem(mOfflinePartyListAdapter.getCount() - 1);
	                    if (null != party) {
                            // Passes the last adapter item's mPartyId, where onStart passes 0,
                            // together with the same 100.
                            AppDpo.getInstance().loadOfflinePartyList(getActivity(),
                                             party.mPartyId,
                                             100);
                            // The footer stays on loading until the next render sets it to empty
                            // or end.
                            mFooterView.setText(R.string.loading);
	                    }
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
    		
    	});
        // The footer is added here, before showOfflinePartyList ever calls setAdapter, because
        // onActivityCreated runs before onStart.
        mFooterView = new TextView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.wnd_title_height));
        mFooterView.setLayoutParams(params);
        mFooterView.setGravity(Gravity.CENTER);
        mOfflinePartyListView.addFooterView(mFooterView);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request codes are handled, so any OK result is only logged.
		if (Activity.RESULT_OK == resultCode) {
			elog.w("received a unknown request code(%d)!", requestCode);
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so list changes that arrive while stopped
		// are picked up by the render in the next onStart.
		EventBus.getDefault().register(this);
		
        AppDpo.getInstance().loadOfflinePartyList(getActivity(),
				                         0, 100);

		OfflinePartyList list = AppDpo.getInstance().getOfflinePartyList();

		// Resets the baseline so the cached list is compared with 0. A non-empty cache keeps
		// paging enabled, while an empty one (0 == 0) marks the end and shows end until the reply
		// arrives.
		mPrevOfflinePartyListSize = 0;
		showOfflinePartyList(mOfflinePartyListView, list);
		// The first-page reply compares against 0, so it does not end the paging.
		mPrevOfflinePartyListSize = 0;
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved position only after an adapter has been bound.
        if (null != mOfflinePartyListView && null != mOfflinePartyListAdapter) {
            mOfflinePartyListView.setSelectionFromTop(mFirstVisibleItemPos, mFirstVisibleItemTop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	
	/**
	 * Does nothing when the view or the list is null. For example, a previous size of 100 and a
	 * new size of 200 enable paging, and a later render still at 200 ends it. The adapter is
	 * created once, on the first non-empty list; after that each call only notifies it of changes.
	 */
	private void showOfflinePartyList(ListView vList, OfflinePartyList list){
		if (null != vList && null != list) {
            if (list.size() == mPrevOfflinePartyListSize) {
                mHasMoreOfflineParty = false;
                mFooterView.setText(R.string.end);
            } else {
                mHasMoreOfflineParty = true;
                mFooterView.setText("");
            }
            mPrevOfflinePartyListSize = list.size();

			if (null == mOfflinePartyListAdapter && list.size() > 0) {
                mOfflinePartyListAdapter = new OfflinePartyListAdapter(this, list.getList());

                vList.setAdapter(mOfflinePartyListAdapter);				    
			}
			if (null != mOfflinePartyListAdapter) {
				mOfflinePartyListAdapter.notifyDataSetChanged();
			}
		}
	}
}
