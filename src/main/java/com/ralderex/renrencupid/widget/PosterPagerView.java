/*
 * Poster carousel: a ViewPager of images from PosterListPagerAdapter, with optional indicator
 * dots. The setters only store options, and onAttachedToWindow reads them, so they should be
 * called before the view is attached. On attach the pager is bound, and with autoplay a timer
 * ticks every five seconds and posts to a Handler that moves one page forward on the thread that
 * created the view. Detaching cancels the timer.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.adapter.PosterListPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class PosterPagerView extends RelativeLayout {
	private ViewPager pager;
	private PosterListPagerAdapter adapter;
	private Timer timer;
	/**
	 * Delay before the first automatic advance and between later ones, in milliseconds.
	 */
	private final int TIMER_TICK = 5000;
	private int prevPos = 0;
	private boolean autoPlay = false;
	private ViewGroup posterIndicator;
	/**
	 * This true default is replaced by false on attach unless setShowIndicator was called.
	 */
	private boolean showIndicator = true;
	private boolean indicatorSet = false;
	
	public PosterPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_poster, this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on every attach; defaults apply only where setShowIndicator and setPosterSource
		// were not called.
		initializeWidgets();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops automatic paging; the next attach creates a new timer.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void initializeWidgets() {
		posterIndicator = (ViewGroup)findViewById(R.id.poster_indicator);
		if (!indicatorSet) showIndicator = false;
		if (adapter == null)
			setPosterSource(new int[] {R.drawable.poster_0, R.drawable.poster_1, R.drawable.poster_2});
		if (adapter != null) bindViewPager();
		if (autoPlay) {
			// A daemon timer; each attach schedules a fresh wrapper task because Timer accepts a
			// given TimerTask only once.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerCallback.run();
				}
			}, TIMER_TICK, TIMER_TICK);
		}
	}
	
	public void setIsAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	public void setShowIndicator(boolean show) {
		showIndicator  = show;
		indicatorSet = true;
	}
	
	public void setPosterSource(int[] arr) {
		adapter = new PosterListPagerAdapter(getContext(), arr);
	}
	
	public void bindViewPager() {
		if (showIndicator) {
			// Clears dots from an earlier bind, so each attach leaves one dot per poster.
			posterIndicator.removeAllViews();
			final int len = adapter.getCount();
			for (int i=0; i<len; ++i) {
				ImageView iv = new ImageView(getContext());
				final int dim = (int)getResources().getDimension(R.dimen.radio_diam);
				final int margin = (int)getResources().getDimension(R.dimen.padding5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim);
				params.setMargins(margin, margin, margin, margin);
				iv.setLayoutParams(params);
				iv.setImageResource(R.drawable.icon_circle_draw);
				posterIndicator.addView(iv);
			}
		}
		pager = (ViewPager)findViewById(R.id.posterPager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
    
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
    
			@Override
			public void onPageSelected(int pos) {
				if (showIndicator) {
					posterIndicator.getChildAt(prevPos).setPressed(false);
					// The pressed state marks the current dot, and prevPos remembers which dot to
					// release.
					final int newPos = pos % adapter.getCount();
					posterIndicator.getChildAt(newPos).setPressed(true);
					prevPos = newPos;
				}
			}
		});
		pager.setCurrentItem(0);
	}
	
	/**
	 * Bound to the thread that builds the view, so timer ticks move the pager on that thread and
	 * not on the timer's.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				if (null == pager){
					if (null == adapter) return;
					bindViewPager();
				} else {
					// Advances one page with no scroll animation.
					int currentIndex = pager.getCurrentItem() + 1;
					pager.setCurrentItem(currentIndex, false);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private TimerTask timerCallback = new TimerTask() {
		@Override
		public void run() {
			try{
				// autoPlay is checked on each tick, so setIsAutoPlay(false) stops advancing while
				// the timer keeps running.
				if (autoPlay)
				{
					Message message = new Message();
					message.what = 1;
					uiHandler.sendMessage(message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
}
