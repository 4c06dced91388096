package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a launcher does, with Robolectric as the Android host: the manifest's
 * launcher activity, then each screen it goes on to, printing which screen is shown and what it holds.
 * Run: see README ("Start").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int hop = 0; hop < 4 && intent != null; hop++) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).create();
			// A screen that finishes while it is created (e.g. the main screen when signed out) goes no further.
			if (!screen.get().isFinishing()) {
				screen.start().postCreate(null).resume().visible();
			}
			Activity activity = screen.get();
			ShadowLooper.idleMainLooper();
			System.out.println("== Screen: " + cls.getSimpleName());
			print(activity.getWindow().getDecorView(), "   ");
			intent = next(activity);
		}
	}

	/** Waits up to five seconds for the screen to open the next one. */
	private static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			System.out.println(indent + "ViewPager: " + ((ViewPager) v).getAdapter().getCount() + " pages");
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((AdapterView<?>) v).getCount() + " items");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
