package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Someone's profile shows their sections and bars; following them puts them on the focus list. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	private Activity info;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		// she and the viewer both know a third person, so she is a friend's friend with one mutual friend
		int uid = AppTestSupport.signUp("13600000002", "小美", 2, 1).getUid();
		AppTestSupport.editProfile(new JSONObject().put("bi", new JSONObject().put("so", "喜欢看电影"))
				.put("tabs", new JSONArray().put("温柔")));
		AppTestSupport.befriend("13600000003");
		AppTestSupport.signUp("13600000001", "阿明", 1, 1);
		AppTestSupport.befriend("13600000003");
		info = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", uid)
				.putExtra("user_gender", 2).putExtra("user_marital_status", 1).putExtra("user_nick_name", "小美"))
				.setup().get();
		assertTrue(AppTestSupport.waitUntil(() -> shown(R.id.info_basic).contains("小美") && shown(R.id.info_user_tag).contains("温柔")));
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private String shown(int id) {
		return AppTestSupport.textOf(info.findViewById(id));
	}

	private String count(int bar) {
		return shown(bar).replaceAll("[^0-9]", "");
	}

	@Test
	public void showsTheirSectionsAndBars() {
		assertTrue(shown(R.id.info_mood_message).contains("喜欢看电影"));
		assertTrue(shown(R.id.info_header).contains("28岁"));
		assertTrue(shown(R.id.info_header).contains("北京 东城区"));
		assertTrue(shown(R.id.info_basic).contains("170cm"));
		assertEquals("1", count(R.id.info_friend_bar));
		assertEquals("1", count(R.id.info_mutual_friend_bar));
		assertEquals("0", count(R.id.info_moment_bar));
		assertEquals("0", count(R.id.info_comment_bar));
		assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_bottom_bar).getVisibility());

		info.findViewById(R.id.info_friend_bar).performClick();
		Intent next = AppTestSupport.nextStarted(info);
		assertEquals(UserFriendListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void followTogglesAndTheFocusListFollows() {
		View focus = info.findViewById(R.id.btnFav);
		assertEquals(info.getString(R.string.menu_fav_add), AppTestSupport.textOf(focus).trim());
		focus.performClick();
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(focus).trim().equals(info.getString(R.string.menu_fav_remove))));

		Activity list = Robolectric.buildActivity(UserFocusListActivity.class).setup().get();
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(list.findViewById(R.id.user_overview_list)).contains("小美")));

		focus.performClick();
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(focus).trim().equals(info.getString(R.string.menu_fav_add))));
	}
}
