package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ralderex.renrencupid.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The splash waits, then opens the welcome pages on a first launch and the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String screenAfterSplash() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next.getComponent().getClassName();
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void firstLaunchShowsWelcomeThenLaterLaunchGoesToMain() throws Exception {
		assertEquals(WelcomeActivity.class.getName(), screenAfterSplash());

		AppConfig.setAppSettingInt(RuntimeEnvironment.getApplication(), "first_launch", 1);
		assertEquals(MainTabActivity.class.getName(), screenAfterSplash());
	}

	@Test
	public void lastWelcomePageGoesOnAndMarksTheFirstLaunchDone() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.vpWelcome);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertEquals(1, AppConfig.getAppSettingInt(welcome, "first_launch"));
		Intent next = null;
		for (int i = 0; i < 60 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(welcome).getNextStartedActivity();
			Thread.sleep(100);
		}
		assertNotNull(next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
