/*
 * Welcome screen that pages through three poster images. A click on the last poster calls
 * goMainActivity. goMainActivity writes the "first_launch" setting and starts a background thread.
 * After two seconds the thread opens MainTabActivity, forwarding the data URI of the intent that
 * opened this screen, and then finishes the welcome screen.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralderex.renrencupid.adapter.PosterPagerAdapter;
import com.ralderex.renrencupid.config.AppConfig;

public class WelcomeActivity extends FragmentActivity {
	private PosterPagerAdapter adapter;
	private ViewPager pager;
	private int index;
	/**
	 * Set on the first launch request so that repeated taps on the last poster start only one
	 * launcher thread.
	 */
	private boolean launching;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);

		initialize();
	}
	
	private void initialize() {
		pager = (ViewPager) findViewById(R.id.vpWelcome);
		
		adapter = new PosterPagerAdapter(this,
				new int[] { 
				// 宣传图片
				R.drawable.w,
				R.drawable.w2,
				R.drawable.w3 });
		adapter.setOnLastItemClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainActivity();
			}
		});
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				index = position;
			}
		});
	}
	
	private void goMainActivity() {
		if (launching) {
			return;
		}
		launching = true;
		RrhnLauncher mRrhnLauncher = new RrhnLauncher(this, MainTabActivity.class);
		// The incoming data URI is handed on so MainTabActivity receives it through its own
		// intent.
		if (null != getIntent()) {
			mRrhnLauncher.putData(getIntent().getData());
		}
		// The setting is written before the delay starts, so it is stored even if the activity
		// goes away during the wait.
		AppConfig.setAppSettingInt(this, "first_launch", 1);	// 第几次启动
		mRrhnLauncher.start();
	}
	
	/**
	 * Waits on its own thread so the welcome screen stays visible and responsive during the delay.
	 */
	private class RrhnLauncher extends Thread {
		private Activity mCurrent;
		private Class<?> mLauncher;
		private Uri data;
		
		public RrhnLauncher(Activity currentActivity, Class<?> launcher) {
			super();
			mCurrent = currentActivity;
			mLauncher = launcher;
		}
		
		public void putData(Uri data) {
			this.data = data;
		}
		
		@Override
		public void run() {
			try {
				// If the sleep is interrupted, the stack trace is printed and the launch goes
				// ahead at once.
				sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(mCurrent, mLauncher);
			if (null != data) {
				intent.setData(data);
			}
			mCurrent.startActivity(intent);
			// Finishing the welcome screen keeps the back key from returning to it.
			mCurrent.finish();
		}
		
	}
}
