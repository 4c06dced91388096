/*
 * Shows the splash layout, stores the analytics channel in PlatformConfig and picks the next
 * screen: WelcomeActivity when the first_launch setting is 0, otherwise MainTabActivity. A
 * background thread waits two seconds, then starts that screen with any data URI from the
 * launching intent and finishes the splash.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.umeng.analytics.AnalyticsConfig;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		PlatformConfig.channel = AnalyticsConfig.getChannel(this);
		int isFirelaunch = AppConfig.getAppSettingInt(this, "first_launch");
		RrhnLauncher launcher = new RrhnLauncher(this, MainTabActivity.class);
		if (isFirelaunch == 0) {
			launcher = new RrhnLauncher(this, WelcomeActivity.class);
		}
		
		// Passing the data URI on lets a URI that opened the app reach whichever screen follows.
		if (getIntent() != null) {
			launcher.putData(this.getIntent().getData());
		}

		launcher.start();
	}

	private class RrhnLauncher extends Thread {
		private Activity mCurrent;
		private Class<?> mLauncher;
		private Uri data;	

		public RrhnLauncher(Activity cur, Class<?> launcher) {
			mCurrent = cur;
			mLauncher = launcher;
		}

		public void putData(Uri data) {
			this.data = data;
		}

		@Override
		public void run() {
			try {
				// If the wait is interrupted, the exception is only printed and the launch still
				// goes ahead.
				Thread.sleep(2 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(mCurrent, mLauncher);
			if (data != null)
				intent.setData(data);
			mCurrent.startActivity(intent);
			mCurrent.finish();
		}
	}
}
