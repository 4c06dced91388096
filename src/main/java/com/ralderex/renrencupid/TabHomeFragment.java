/*
 * Shows a pull-to-refresh list of feeds with an auto-sliding banner pager as its header, and
 * reacts to data and UI events arriving on EventBus. Loads are requested from the AppDpo
 * singleton; when one finishes, a DpoEvent calls showBannerList or showFeedList, which read the
 * cached lists back from AppDpo and refresh the adapters. Paging relies on shared state:
 * mPrevFeedsCount, mIsSearching, mIsToEndOfFeedsView and mFeedsAdapter are reset before a fresh
 * load, checked before a load-more and updated when results arrive. The banner slide show is
 * driven by delayed messages on SlideViewAutoHandler, which pager callbacks restart, pause or
 * resynchronise.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.FeedListAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.ActivityBanner;
import com.ralderex.renrencupid.model.dpo.ActivityBannerList;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.FeedBase;
import com.ralderex.renrencupid.model.dpo.FeedList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.TabHomeMenuAddWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends Fragment implements OnScrollListener {
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    /**
     * Share service passed to UMUtils.postShare when a share result comes back in
     * onActivityResult.
     */
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    private PullToRefreshListView mFeedsView = null;
    private FeedListAdapter mFeedsAdapter = null;
    /**
     * Scroll position saved in onScrollStateChanged whenever the list goes idle, and restored in
     * onResume; mFirstVisibleItemTop is the pixel offset of that row.
     */
    private int mFirstVisibleItemPos = 0;
    private int mFirstVisibleItemTop = 0;
    private TextView mFeedsFooterView = null;
    /**
     * Number of feeds held before the latest load request. showFeedList compares the new size with
     * it: 40 before and still 40 after means no more feeds, so the footer shows the end text.
     */
    private int mPrevFeedsCount = 0;
    /**
     * True while a load is pending; it stops onScrollStateChanged from asking for more until
     * showFeedList clears it.
     */
    private boolean mIsSearching = false;
    /**
     * Set by showFeedList when a load added no feeds; while true, reaching the bottom asks for
     * nothing more.
     */
    private boolean mIsToEndOfFeedsView = false;
    
    private ViewPager mBannersHeaderView = null;
    private SlideViewAdapter mBannersAdapter = null;
    /**
     * Runs the banner slide show; it is cleared of all messages in onStop.
     */
    private SlideViewAutoHandler mBannersHandler = new SlideViewAutoHandler(new WeakReference<TabHomeFragment>(this));
    
    /**
     * Called by EventBus on the main thread for data-layer events; the fragment only receives them
     * between onStart and onStop.
     */
    public void onEventMainThread(DpoEvent event) {
        switch (event.getEventType()) {
        case ACTIVITY_BANNER_LIST_CHANGED:
            showBannerList();
            break;
        case FEED_LIST_CHANGED:
            showFeedList();
            break;
        default:
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            break;
        }
    }
    
    /**
     * deal with the UI events sent from other views.
     * @param event UI event
     */
    public void onEventMainThread(DcoEvent event) {
        // UI events from other views; only the two like-update events cause a reload.
        switch (event.getEventType()) {
        case UPDATE_LIKE_COMMENT_DONE:
        case UPDATE_LIKE_MOMENT_DONE:
            /* reload the feeds around the one the user is currently viewing
             * after the like info has been updated.
             */
            int pos = mFeedsView.getRefreshableView().getFirstVisiblePosition()
                    - mFeedsView.getRefreshableView().getHeaderViewsCount();
            // The range check covers the header still being on screen (pos negative) and the
            // adapter being null right after a refresh reset.
            FeedBase feed = (null != mFeedsAdapter && 0 <= pos && pos < mFeedsAdapter.getCount())
                    ? (FeedBase) mFeedsAdapter.getItem(pos) : null;
            if (null != feed) {
                // Reloads starting from the visible feed's mFid plus 10; for mFid 500 the call is
                // loadFeedList(activity, 510, 20).
                AppDpo.getInstance().loadFeedList(getActivity(), feed.mFid + 10, 20);
            } else {
                // With no visible feed, reloads from 0 as the first load does.
                AppDpo.getInstance().loadFeedList(getActivity(), 0, 20);
            }
            break;
        default:
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        return inflater.inflate(R.layout.fragment_tab_home, container, false);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainTabActivity, which also supplies the filter texts
        // and the filter view.
        final MainTabActivity activity = (MainTabActivity) getActivity();
        
        //set the gender filter
        String textFormat = getResources().getString(R.string.filter_header_gender);
        // The filter labels are filled once here from the activity's current values.
        String text = String.format(textFormat, activity.getFeedsFilterGender());
        TextView vGender = (TextView) getView().findViewById(R.id.tab_home_filter_gender);
        vGender.setText(text);
        //set the address filter
        textFormat = getResources().getString(R.string.filter_header_address);
        text = String.format(textFormat, activity.getFeedsFilterAddress());
        TextView vAddress = (TextView) getView().findViewById(R.id.tab_home_filter_address);
        vAddress.setText(text);
        //set the open filter action
        View vFilter = getView().findViewById(R.id.tab_home_filter_open);
        vFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFeedsFilterView();
            }
        });
        //set the pull-refresh feeds list
        mFeedsView = (PullToRefreshListView) getView().findViewById(R.id.tab_home_feeds);
        mFeedsView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //clear the old feeds as we are pulling to refresh
                FeedList list = AppDpo.getInstance().getFeedList();
                // The shared list is cleared and the adapter notified first, so old rows disappear
                // while the new load is running.
                if (null != list) {
                    list.clear();
                    if (null != mFeedsAdapter) {
                        mFeedsAdapter.notifyDataSetChanged();
                    }
                }
                //reset the adapter also as we will get a fresh new set in showFeedList()
                mPrevFeedsCount = 0;
                mFeedsAdapter = null;
                //now pull refresh
                mIsSearching = true;
                AppDpo.getInstance().loadFeedList(getActivity(), 0, 20);
            }
        });
        mFeedsView.setOnScrollListener(this);
        //set the activity banners || advertisements
        mBannersHeaderView = new ViewPager(activity);
        mFeedsView.getRefreshableView().addHeaderView(mBannersHeaderView);
        // AbsListView.LayoutParams is used because the pager is a child of the ListView.
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
                                                     getResources().getDimensionPixelSize(R.dimen.block_height_x));
        mBannersHeaderView.setLayoutParams(headerParams);
        mBannersHeaderView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // When the pager comes to rest, the next automatic step is scheduled after
                // MSG_DELAY (3000 ms); when the user starts dragging, MSG_BREAK_SLIDE makes the
                // handler drop any pending step, so the show pauses until the next idle state.
                switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    mBannersHandler.sendEmptyMessageDelayed(SlideViewAutoHandler.MSG_UPDATE_PAGE, 
                                                            SlideViewAutoHandler.MSG_DELAY);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mBannersHandler.sendEmptyMessage(SlideViewAutoHandler.MSG_BREAK_SLIDE);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                default:
                    elog.w("should not default in case %d!!!", state);
                    break;
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // Passes the selected position in arg1 so the handler's page counter follows
                // manual swipes as well as its own steps.
                mBannersHandler.sendMessage(Message.obtain(mBannersHandler, 
                                                           SlideViewAutoHandler.MSG_PAGE_CHANGED, 
                                                           position, 
                                                           0));
            }
        });
        //set the footer view
        mFeedsFooterView = new TextView(activity);
        mFeedsView.getRefreshableView().addFooterView(mFeedsFooterView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 
                getResources().getDimensionPixelSize(R.dimen.wnd_title_height));
        mFeedsFooterView.setLayoutParams(params);
        mFeedsFooterView.setGravity(Gravity.CENTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A share is posted only for a successful result with request code 23 whose media extra is
        // not -1; the SHARE_MEDIA value is read from the share_media extra.
        if(Activity.RESULT_OK == resultCode) {
            if (23 == requestCode) {
                int media = data.getIntExtra("media", -1);
                if (-1 != media) {
                    SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
                    UMUtils.postShare(shareMedia, getActivity(), UM_SOCIAL_SERVICES);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the loads are started so that completion events posted from then on
        // reach this fragment.
        EventBus.getDefault().register(this);
        AppDpo.getInstance().loadActivityBannerList(getActivity());
        // Shows any banner list already cached in AppDpo right away; the change event later
        // refreshes it.
        showBannerList();
        //initiate the first loading of feed list
        mPrevFeedsCount = 0;
        mFeedsAdapter = null;
        mIsSearching = true;
        AppDpo.getInstance().loadFeedList(getActivity(), 0, 20);
        // Renders any feed list already cached right away instead of waiting for the load event.
        showFeedList();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // onStart restarts the slide show through showBannerList.
        mBannersHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //restore the last cached scroll position of the feeds list
        if (null != mFeedsView && null != mFeedsAdapter) {
            mFeedsView.getRefreshableView().setSelectionFromTop(mFirstVisibleItemPos, mFirstVisibleItemTop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position caching and load-more checks happen only when scrolling stops, not on each
        // scroll frame.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            //cache the state as we may need to resume later
            mFirstVisibleItemPos = view.getFirstVisiblePosition();
            // An empty list has no first child, so the offset falls back to 0.
            mFirstVisibleItemTop = (null != view.getChildAt(0)) ? view.getChildAt(0).getTop() : 0;
            //check if need to load more items
            if (!mIsToEndOfFeedsView &&
                !mIsSearching && 
                view.getLastVisiblePosition() == view.getCount() - 1) {
                if (null != AppDpo.getInstance().getFeedList()) {
                    mPrevFeedsCount = AppDpo.getInstance().getFeedList().getFeedList().size();
                } else {
                    mPrevFeedsCount = 0;
                }
                mIsSearching = true;
                mFeedsFooterView.setText(R.string.loading);
                if (null == mFeedsAdapter) {
                    AppDpo.getInstance().loadFeedList(getActivity(), 0, 20);
                } else {
                    // More feeds are requested starting from the mFid of the last feed in the
                    // adapter.
                    FeedBase feed = (FeedBase) mFeedsAdapter.getItem(mFeedsAdapter.getCount() - 1);
                    AppDpo.getInstance().loadFeedList(getActivity(), feed.mFid, 20);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }

    public void showMenuAdd(View vAnchor) {
        if (null != vAnchor) {
            // A new popup is built for each call and anchored to the given view; a null anchor
            // shows nothing.
            TabHomeMenuAddWindow popWindow = new TabHomeMenuAddWindow(this);
            popWindow.showPopupWindow(vAnchor);
        }
    }
    
    public void showNewMomentView() {
        Intent intent = new Intent(getActivity(), NewMomentActivity.class);
        startActivity(intent);
    }
    
    public void showNewCommentView() {
        Intent intent = new Intent(getActivity(), RecommendFriendsActivity.class);
        startActivity(intent);
    }
    
    /**
     * Rebuilds the banner pager from AppDpo's current list each time it is called, replacing any
     * previous adapter.
     */
    private void showBannerList() {
        ActivityBannerList list = AppDpo.getInstance().getActivityBannerList();
        if (null != list && 0 <= list.mBanners.size()) {
            if (null != mBannersAdapter) {
                // The old adapter is detached from the pager before the new one is set.
                mBannersHeaderView.setAdapter(null);
                mBannersAdapter = null;
            }
            mBannersAdapter = new SlideViewAdapter(getActivity(), list.mBanners);
            mBannersHeaderView.setAdapter(mBannersAdapter);
            if (1 < list.mBanners.size()) {
                //start the slide show
                mBannersHeaderView.setCurrentItem(SlideViewAdapter.MAX_ITEM_COUNT / 2);
                // The first automatic step is queued behind the current main-thread work and then
                // fires after MSG_DELAY.
                mBannersHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBannersHandler.sendEmptyMessageDelayed(SlideViewAutoHandler.MSG_UPDATE_PAGE,
                                                                SlideViewAutoHandler.MSG_DELAY);
                    }
                });
            } else {
                //no need to slide when single
                mBannersHeaderView.setCurrentItem(0);
            }
        }
    }
    
    private void showFeedList() {
        //back to normal reading
        mIsSearching = false;
        // Ends the pull-to-refresh indicator whether the result came from a refresh, a load-more
        // or the first load.
        mFeedsView.onRefreshComplete();
        //display the new list
        FeedList list = AppDpo.getInstance().getFeedList();
        if (null != list) {
            if (list.getFeedList().size() > mPrevFeedsCount) {
                mIsToEndOfFeedsView = false;
                mFeedsFooterView.setText(R.string.view_more);
            } else {
                mIsToEndOfFeedsView = true;
                mFeedsFooterView.setText(R.string.end);
            }
            if (null == mFeedsAdapter) {
                // The adapter is built on list.getFeedList() only after a reset; later results are
                // shown through notifyDataSetChanged.
                mFeedsAdapter = new FeedListAdapter(this, list.getFeedList());
                mFeedsView.setAdapter(mFeedsAdapter);
            }
            mFeedsAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Steps the banner pager forward on a timer. Every message first removes any pending
     * MSG_UPDATE_PAGE, so at most one automatic step is queued, and MSG_BREAK_SLIDE pauses the
     * show by doing nothing more.
     */
    private class SlideViewAutoHandler extends Handler {

        public static final int MSG_UPDATE_PAGE = 1;
        public static final int MSG_KEEP_SLIDE = 2;
        public static final int MSG_BREAK_SLIDE = 3;
        public static final int MSG_PAGE_CHANGED = 4;
        public static final long MSG_DELAY = 3000;
        private WeakReference<TabHomeFragment> mWeakReference = null;
        private int mCurrentPage = 0;
        
        public SlideViewAutoHandler(WeakReference<TabHomeFragment> weakReference) {
            this.mWeakReference = weakReference;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment is gone, the message is ignored and no new step is scheduled.
            TabHomeFragment fragment = this.mWeakReference.get();
            if (null != fragment) {
                //remove the previous request
                if (fragment.mBannersHandler.hasMessages(MSG_UPDATE_PAGE)) {
                    fragment.mBannersHandler.removeMessages(MSG_UPDATE_PAGE);
                }
                //do the changing
                switch (msg.what) {
                case MSG_UPDATE_PAGE:
                    // Advances one virtual page from the last known position, such as 4,000,000 to
                    // 4,000,001, then schedules the next step.
                    mCurrentPage++;
                    fragment.mBannersHeaderView.setCurrentItem(mCurrentPage);
                    fragment.mBannersHandler.sendEmptyMessageDelayed(MSG_UPDATE_PAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SLIDE:
                    fragment.mBannersHandler.sendEmptyMessageDelayed(MSG_UPDATE_PAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // Takes the position sent from onPageSelected, so the next automatic step
                    // continues from the page the user is on.
                    mCurrentPage = msg.arg1;
                    break;
                case MSG_BREAK_SLIDE:
                default:
                    break;
                }
            }
        }
    }

    /**
     * Shows the banner views on a virtual pager of MAX_ITEM_COUNT pages when there are two or more
     * views, mapping each page onto a reused view by modulo.
     */
    private class SlideViewAdapter extends PagerAdapter {

        public static final int MAX_ITEM_COUNT = 8000000;
        private LayoutInflater mInflater = null;
        private Context mContext = null;
        private List<View> mViews = null;
        
        public SlideViewAdapter(Context context, ArrayList<ActivityBanner> banners) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mViews = new ArrayList<View>();
            // Two banners are inflated twice so that neighbouring pages never share one view.
            int copies = (2 == banners.size()) ? 2 : 1;
            for (int i = 0; i < banners.size() * copies; i++) {
                // mFeedsView is given only as the parent for layout parameters; the view is not
                // attached here.
                View vBanner = mInflater.inflate(R.layout.list_item_feed_ad, mFeedsView, false);
                ImageView vImage = (ImageView) vBanner.findViewById(R.id.imgAd);
                ImageUtils.loadImageAsyncByCache(vImage, banners.get(i % banners.size()).mImageUrl);
                // The banner is stored as the image's tag so the click listener can find which
                // banner to open.
                vImage.setTag(banners.get(i % banners.size()));
                vImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goWebViewActivity((ActivityBanner) v.getTag());
                    }
                });
                mViews.add(vBanner);
            }
        }
        
        @Override
        public int getCount() {
            // One view gives a single non-cycling page, no views give none, and more views give
            // the virtual count.
            return (1 < mViews.size()) ? MAX_ITEM_COUNT : mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        /**
         * Views stay in mViews for reuse; a view still attached elsewhere is detached in
         * instantiateItem instead.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //do nothing here
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page to a view: page 4,000,001 with 4 views uses index 1. Java's %
            // keeps the sign of the dividend, so a negative remainder is moved back into range on
            // the next line.
            int index = position % mViews.size();
            index = (index >= 0) ? index : (index + mViews.size());
            View view = mViews.get(index);
            // The reused view may still be attached to the pager at another position, and a view
            // can have only one parent, so it is removed before being added again.
            ViewParent vp = view.getParent();
            if(vp != null) {
                ViewGroup p = (ViewGroup) vp;
                p.removeView(view);
            }
            container.addView(view);
            return view;
        }
        
        private void goWebViewActivity(ActivityBanner banner) {
            elog.assertNotNull(banner, "para banner");
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // Opens the banner's activity page; the URL is expanded by PlatformConfig, and the
            // title extra carries a string resource id rather than text.
            intent.putExtra("uri", PlatformConfig.getFullUrl(banner.mActivityUrl));
            intent.putExtra("markSelf", true);
            intent.putExtra("title", R.string.activities);
            mContext.startActivity(intent);
        }
    }
}
