package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Settings open from the Me tab, switches persist, marital status reaches the server, logout stays signed out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private int uid;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		uid = AppTestSupport.signUp("13500000001", "老王", 1, 1).getUid();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static boolean isOn(SettingsActivity settings, int id) {
		ImageView on = (ImageView) settings.findViewById(id).findViewById(R.id.item_on);
		return Shadows.shadowOf(on.getDrawable()).getCreatedFromResId() == R.drawable.switch_on;
	}

	@Test
	public void switchesPersistAndMaritalStatusReachesTheServer() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(isOn(settings, R.id.swSound));
		settings.findViewById(R.id.swSound).performClick();
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(false, isOn(again, R.id.swSound));
		assertTrue(isOn(again, R.id.swVibrate));

		settings.findViewById(R.id.tvChangeMarriage).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppTestSupport.waitUntil(settings::isFinishing));
		assertEquals(2, AppContext.getCurrentUser().getMarried());
		AppDpo.getInstance().loadUserBasic(settings, uid);
		assertTrue(AppTestSupport.waitUntil(() -> AppDpo.getInstance().getUserBasic(uid) != null
				&& AppDpo.getInstance().getUserBasic(uid).mMaritalStatus == 2));
	}

	@Test
	public void logoutGoesToLoginAndARestartStaysSignedOut() throws Exception {
		// the Me tab's settings button opens Settings, whose about page tells what the app is
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.GONE, tabs.findViewById(R.id.actionbar_tab_settings).getVisibility());
		tabs.findViewById(R.id.main_tab_self).performClick();
		tabs.findViewById(R.id.actionbar_tab_settings).performClick();
		Intent open = AppTestSupport.nextStarted(tabs);
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		settings.onAboutUsClick(null);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, AppTestSupport.nextStarted(settings)).setup().get();
		assertTrue(AppTestSupport.text(about, R.id.tvWeb).contains("朋友介绍朋友"));

		// 发现新版本 → 是: the package the server holds is saved and handed to the installer
		settings.onCheckUpgradeClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = AppTestSupport.nextStarted(settings);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals("rrhn.apk", saved.getName());
		assertEquals(new File(System.getProperty("backend.apk")).length(), saved.length());
		// a package the server doesn't have: the progress closes and nothing is installed
		String apk = System.getProperty("backend.apk");
		System.setProperty("backend.apk", apk + ".gone");
		try {
			settings.onCheckUpgradeClick(null);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			assertTrue(AppTestSupport.waitUntil(() -> !progress.isShowing()));
			assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
		} finally {
			System.setProperty("backend.apk", apk);
		}

		settings.onExitClick(null);
		Intent next = AppTestSupport.nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// a new process reads the account from the stored preferences again
		java.lang.reflect.Field current = AppContext.class.getDeclaredField("sCurrentUser");
		current.setAccessible(true);
		current.set(null, null);
		// a finish() in onCreate goes on to onDestroy on Android, so the screen is only created
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).create().get();
		assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
