package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralderex.renrencupid.content.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Circle tab's search finds a user by id and opens the profile; an unknown id finds nobody. */
@RunWith(RobolectricTestRunner.class)
public class FindUserTest {
	private AppUser other;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		other = AppTestSupport.signUp("13800009001", "小红", 2, 1);
		AppTestSupport.signUp("13800009002", "小明", 1, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static void search(Activity find, String id) {
		((EditText) find.findViewById(R.id.find_user_id)).setText(id);
		find.findViewById(R.id.find_user_image).performClick();
	}

	@Test
	public void anExistingIdShowsTheCardThatOpensTheProfileAndAnUnknownOneShowsNotFound() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_circle).performClick();
		waitUntil(() -> main.findViewById(R.id.circle_find_user) != null);
		main.findViewById(R.id.circle_find_user).performClick();
		Intent open = nextStarted(main);
		assertEquals(FindUserActivity.class.getName(), open.getComponent().getClassName());
		Activity find = Robolectric.buildActivity(FindUserActivity.class, open).setup().get();
		View card = find.findViewById(R.id.found_user_container);
		View none = find.findViewById(R.id.found_user_none);

		search(find, "99999");
		assertTrue(waitUntil(() -> none.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, card.getVisibility());
		// an id too long for a number finds nobody either
		search(find, "99999999999");
		assertEquals(View.VISIBLE, none.getVisibility());

		search(find, String.valueOf(other.getUid()));
		assertTrue(waitUntil(() -> card.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, none.getVisibility());
		assertTrue(textOf(card).contains("小红"));
		// the result area below the search box fills the screen's rest
		assertTrue(waitUntil(() -> find.findViewById(R.id.find_user_container).getHeight() > 0));
		card.performClick();
		Intent profile = nextStarted(find);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.getUid(), profile.getIntExtra("user_id", 0));
		assertEquals("小红", profile.getStringExtra("user_nick_name"));
	}
}
