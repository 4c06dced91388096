package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ralderex.renrencupid.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A link into the app goes from the splash over the main screen to the place it names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppConfig.setAppSettingInt(RuntimeEnvironment.getApplication(), "first_launch", 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	/** Opens the link the way Android does, and returns what the main screen opens for it. */
	private static Intent follow(String link) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		Intent main = AppTestSupport.nextStarted(splash);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		return AppTestSupport.nextStarted(tabs);
	}

	@Test
	public void userLinkOpensThatProfileAndPrizeLinkTheMall() throws Exception {
		int uid = AppTestSupport.signUp("13400000002", "小红", 2, 1).getUid();
		int married = AppTestSupport.signUp("13400000003", "老李", 1, 2).getUid();
		AppTestSupport.signUp("13400000001", "小刚", 1, 1);

		Intent profile = follow("rrhn://app/rrhn/user?userid=" + uid + "&st=1&gd=2");
		assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(uid, profile.getIntExtra("fid", 0));
		FriendInfoActivity friend = Robolectric.buildActivity(FriendInfoActivity.class, profile).setup().get();
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(friend.getWindow().getDecorView()).contains("小红")));

		assertEquals(MallActivity.class.getName(), follow("rrhn://app/rrhn/prize").getComponent().getClassName());
		// a user link whose id is no number opens nothing
		MainTabActivity bad = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("rrhn://app/rrhn/user?userid=abc&st=1&gd=2"))).setup().get();
		assertNull(Shadows.shadowOf(bad).getNextStartedActivity());

		// a married user's profile shows their name, and the Me tab still shows one's own
		Intent marriedProfile = follow("rrhn://app/rrhn/user?userid=" + married + "&st=2&gd=1");
		assertEquals(SelfInfoMarriedActivity.class.getName(), marriedProfile.getComponent().getClassName());
		SelfInfoMarriedActivity other = Robolectric.buildActivity(SelfInfoMarriedActivity.class, marriedProfile).setup().get();
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(other.getWindow().getDecorView()).contains("老李")));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.main_tab_self).performClick();
		assertEquals("小刚", AppTestSupport.text(tabs, R.id.actionbar_tab_self_name));
	}
}
