/*
 * Shows a mall screen with an auto-advancing banner carousel, the user's score and a prize grid.
 * Each part is filled from data cached in the AppDpo singleton and refreshed when EventBus
 * delivers a DpoEvent on the main thread. onStart registers for events, wires the action bar and
 * click handlers, applies whatever data is already cached, then asks AppDpo to load fresh copies.
 * onStop unregisters and clears pending carousel messages. SlideViewAutoHandler drives page timing
 * and SlideViewAdapter maps a very large page range onto a few reused views to make the carousel
 * appear endless.
 */
package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.PrizeListAdapter;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Prize;
import com.ralderex.renrencupid.model.dpo.PrizeBanner;
import com.ralderex.renrencupid.model.dpo.PrizeBannerList;
import com.ralderex.renrencupid.model.dpo.PrizeList;
import com.ralderex.renrencupid.model.dpo.ScoreInfo;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MallFragment extends Fragment {

	private ViewPager mBannerSlideView = null;
	/**
	 * All carousel timing goes through this one handler: the page listener, onStart and
	 * applyDtoBannerList post to it, and onStop clears it.
	 */
	private SlideViewAutoHandler mBannerSlideHandler = new SlideViewAutoHandler(new WeakReference<MallFragment>(this));
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	/**
	 * Runs on the main thread via EventBus. It re-reads the latest data from AppDpo rather than
	 * from the event, and skips any part whose cached value is still null.
	 */
	public void onEventMainThread(final DpoEvent event) {
		switch (event.getEventType()) {
		case PRIZE_BANNER_LIST_CHANGED: {
			final PrizeBannerList list = AppDpo.getInstance().getPrizeBannerList();
			if (list != null) {
				applyDtoBannerList(list);
			}
			break;
		}

		case PRIZE_LIST_CHANGED: {
			final PrizeList list = AppDpo.getInstance().getPrizeList();
			if (list != null) {
				applyDtoPrizeList(list);
			}
			break;
		}

		case SCORE_INFO_CHANGED: {
			final ScoreInfo info = AppDpo.getInstance().getScoreInfo();
			if (info != null) {
				applyDtoScore(info);
			}
			break;
		}

		default:
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mall_fragment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the unregister in onStop, so UI updates only arrive while the fragment is
		// started.
		EventBus.getDefault().register(this);

		final View vBar = ((MallActivity)getActivity()).getMallBar();
		final TextView vTitle = (TextView)vBar.findViewById(R.id.action_title);
		vTitle.setText(R.string.mall);
		final View vLeft = vBar.findViewById(R.id.action_left);
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		mBannerSlideView = (ViewPager)getView().findViewById(R.id.mall_banner_slide);
		mBannerSlideView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int page) {
				// Keeps the handler's page counter in step with user swipes, so the next automatic
				// step continues from the page the user landed on.
				mBannerSlideHandler.sendMessage(Message.obtain(mBannerSlideHandler, SlideViewAutoHandler.MSG_PAGE_CHANGED, page, 0));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch(state) {
				case ViewPager.SCROLL_STATE_IDLE:
					mBannerSlideHandler.sendEmptyMessageDelayed(SlideViewAutoHandler.MSG_UPDATE_PAGE, SlideViewAutoHandler.MSG_DELAY);
					break;

				case ViewPager.SCROLL_STATE_DRAGGING:
					// The handler has no case for MSG_BREAK_SLIDE, but handleMessage removes any
					// pending MSG_UPDATE_PAGE before its switch. Sending this message therefore
					// stops auto-advance while the user drags.
					mBannerSlideHandler.sendEmptyMessage(SlideViewAutoHandler.MSG_BREAK_SLIDE);
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					break;

				default:
					elog.w("should not default in case %d!!!", state);
					break;
				}
			}
		});

		// onStop cleared all pending messages, and applyDtoBannerList returns early once an
		// adapter exists. When the adapter survives a stop/start with more than one page,
		// auto-advance has to be restarted here.
		final PagerAdapter currentAdapter = mBannerSlideView.getAdapter();
		if (currentAdapter != null && currentAdapter.getCount() > 1) {
			mBannerSlideHandler.sendEmptyMessageDelayed(SlideViewAutoHandler.MSG_UPDATE_PAGE, SlideViewAutoHandler.MSG_DELAY);
		}

		final View vMakeCoin = getView().findViewById(R.id.mall_make_coin);
		vMakeCoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(getActivity(), TaskActivity.class);
				startActivity(intent);
			}
		});

		// Cached values are applied first so the screen is not empty while loading. Fresh data is
		// handled by onEventMainThread when the matching DpoEvent is posted.
		PrizeBannerList prizeBannerList = AppDpo.getInstance().getPrizeBannerList();
		if (prizeBannerList != null) {
			applyDtoBannerList(prizeBannerList);
		}
		AppDpo.getInstance().loadPrizeBannerList(getActivity());
		elog.d("TODO: get dto banner list null, start loading view ...");

		ScoreInfo scoreInfo = AppDpo.getInstance().getScoreInfo();
		if (scoreInfo != null) {
			applyDtoScore(scoreInfo);
		}
		AppDpo.getInstance().loadScoreInfo(getActivity());
		elog.d("TODO: get dto score info null, start loading view ...");

		PrizeList prizeList = AppDpo.getInstance().getPrizeList();
		if (prizeList != null) {
			applyDtoPrizeList(prizeList);
		}
		AppDpo.getInstance().loadPrizeList(getActivity());
		elog.d("TODO: get dto prize list null, start loading view ...");
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// A null token removes every pending message and runnable, so the carousel stops advancing
		// while the fragment is not visible.
		mBannerSlideHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void applyDtoBannerList(final PrizeBannerList list) {
		elog.assertNotNull(list, "para list");

		// The carousel adapter is built only once, so a later banner list change is ignored while
		// an adapter is set.
		final PagerAdapter adapter = mBannerSlideView.getAdapter();
		if(adapter != null)
			return;

		final SlideViewAdapter slideViewAdapter = new SlideViewAdapter(getActivity(), list);
		mBannerSlideView.setAdapter(slideViewAdapter);
		if(list.mBanners.size() > 1) {
			// Starting at the middle of MAX_ITEM_COUNT (4,000,000) leaves millions of pages in
			// either direction. The runnable is queued after the page-change message this
			// produces. That message's handling cancels pending MSG_UPDATE_PAGE messages, so the
			// delayed advance is scheduled only after it.
			mBannerSlideView.setCurrentItem(SlideViewAdapter.MAX_ITEM_COUNT / 2);
			mBannerSlideHandler.post(new Runnable() {
				@Override
				public void run() {
					mBannerSlideHandler.sendEmptyMessageDelayed(SlideViewAutoHandler.MSG_UPDATE_PAGE, SlideViewAutoHandler.MSG_DELAY);
				}
			});
		} else {
			mBannerSlideView.setCurrentItem(0);
		}
	}

	private void applyDtoScore(final ScoreInfo info) {
		elog.assertNotNull(info, "para info");

		final View vMyScore = getView().findViewById(R.id.mall_myscore);
		vMyScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click captures the info passed to this call. The new fragment replaces the
				// content of the mall_fragment container and is added to the back stack, so Back
				// returns to the mall.
				final Fragment fragment = new MyScoreFragment(info);
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.mall_fragment, fragment);

				ft.addToBackStack(null);
				ft.commit();
			}
		});

		final TextView vMyScoreTotal = (TextView)getView().findViewById(R.id.mall_myscore_total);
		vMyScoreTotal.setText(String.valueOf(info.mScore));
	}

	private void applyDtoPrizeList(final PrizeList list) {
		// Unlike the banners, the prize grid's listener and adapter are replaced on every prize
		// list change.
		GridView vPrizes = (GridView)getView().findViewById(R.id.mall_prize_list);
		vPrizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Adapter adapter = parent.getAdapter();
				// A null item is ignored. Otherwise the prize's URL is expanded by PlatformConfig
				// and opened in WebViewActivity.
				final Prize prize = (Prize)adapter.getItem(position);
				if (prize != null) {
					final Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("uri", PlatformConfig.getFullUrl(prize.mPrizeUrl));
					intent.putExtra("markSelf", true);
					intent.putExtra("title", R.string.mall_banner_prize);
					startActivity(intent);
				}
			}
		});
		vPrizes.setAdapter(new PrizeListAdapter(getActivity(), list.mPrizes));
	}

	/**
	 * mCurrentPage holds the last known page index. Every message first cancels any pending
	 * MSG_UPDATE_PAGE, so at most one advance is queued at a time. Example: on page 4,000,000,
	 * MSG_UPDATE_PAGE moves to 4,000,001 and schedules the next step 3000 ms later.
	 */
	private class SlideViewAutoHandler extends Handler {
		public static final long MSG_DELAY = 3000;
		public static final int MSG_UPDATE_PAGE = 1;
		public static final int MSG_KEEP_SLIDE = 2;
		public static final int MSG_BREAK_SLIDE = 3;
		public static final int MSG_PAGE_CHANGED = 4;

		private WeakReference<MallFragment> mWeakReference = null;
		private int mCurrentPage = 0;

		public SlideViewAutoHandler(final WeakReference<MallFragment> weakReference) {
			mWeakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Once the fragment has been collected, the message is dropped.
			final MallFragment fragment = mWeakReference.get();
			if (fragment != null) {
				if(fragment.mBannerSlideHandler.hasMessages(MSG_UPDATE_PAGE)) {
					fragment.mBannerSlideHandler.removeMessages(MSG_UPDATE_PAGE);
				}

				switch (msg.what) {
				case MSG_UPDATE_PAGE:
					mCurrentPage++;
					fragment.mBannerSlideView.setCurrentItem(mCurrentPage);
					fragment.mBannerSlideHandler.sendEmptyMessageDelayed(MSG_UPDATE_PAGE, MSG_DELAY);
					break;

				case MSG_KEEP_SLIDE:
					fragment.mBannerSlideHandler.sendEmptyMessageDelayed(MSG_UPDATE_PAGE, MSG_DELAY);
					break;

				case MSG_PAGE_CHANGED:
					mCurrentPage = msg.arg1;
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Positions are mapped onto mViews by modulo. For example, with 3 banners, page 4,000,001 maps
	 * to 4,000,001 % 3 = 2.
	 */
	private class SlideViewAdapter extends PagerAdapter {

		public static final int MAX_ITEM_COUNT = 100 * 80000;

		private LayoutInflater mInflater = null;

		private Context mContext = null;

		private List<View> mViews = null;

		public SlideViewAdapter(Context context, PrizeBannerList banners) {
			elog.assertNotNull(banners, "para list");

			mContext = context;
			mInflater = LayoutInflater.from(context);

			mViews = new ArrayList<View>();
			// Two banners are inflated twice, so neighbouring looping pages never share a view.
			final int size = banners.mBanners.size();
			// With one banner there is one view; with an empty list there are no views and the
			// loop does not run.
			final int count = (size == 2) ? 4 : size;
			for (int i = 0; i < count; i++) {
				final View vBanner = mInflater.inflate(R.layout.list_item_feed_ad, null);
				final ImageView vImage = (ImageView)vBanner.findViewById(R.id.imgAd);
				ImageUtils.loadImageAsyncByCache(vImage, banners.mBanners.get(i % size).mImageUrl);
				vImage.setTag(banners.mBanners.get(i % size));
				vImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goWebViewActivity((PrizeBanner)view.getTag());
					}
				});
				mViews.add(vBanner);
			}
		}

		@Override
		public int getCount() {
			// With zero or one view the real count is reported, so nothing loops and auto-advance
			// is not started.
			return (mViews.size() > 1) ? MAX_ITEM_COUNT : mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int realPosition = position % mViews.size();
			// Keeps the index in 0..size-1 even if a negative position arrives.
			if (realPosition < 0) {
				realPosition += mViews.size();
			}

			final View view = mViews.get(realPosition);
			final ViewParent vp = view.getParent();
			if (vp != null) {
				final ViewGroup parent = (ViewGroup)vp;
				parent.removeView(view);
			}
			container.addView(view);

			return view;
		}

		/**
		 * The intent is started from the adapter's stored activity context, not from the fragment.
		 */
		private void goWebViewActivity(final PrizeBanner banner) {
			elog.assertNotNull(banner, "para banner");
			final Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("uri", PlatformConfig.getFullUrl(banner.mPrizeUrl));
			intent.putExtra("markSelf", true);
			intent.putExtra("title", R.string.mall_banner_prize);
			mContext.startActivity(intent);
		}

	}

}
