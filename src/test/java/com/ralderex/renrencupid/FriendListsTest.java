package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Friends, friends of friends, mutual friends, focus, fans and visitors, made through the
 * backend's own paths (recommending by phone, following, viewing a profile); filters; rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListsTest {
	private AppUser hong; // my friend, single woman
	private AppUser gang; // my friend, married man, also hong's friend
	private AppUser li;   // hong's friend, single woman, follows me (and so loads my profile)
	private AppUser fang; // hong's friend, married woman, visited my profile last
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		hong = AppTestSupport.signUp("13800010001", "小红", 2, 1);
		gang = AppTestSupport.signUp("13800010002", "小刚", 1, 2);
		li = AppTestSupport.signUp("13800010003", "小丽", 2, 1);
		fang = AppTestSupport.signUp("13800010004", "小芳", 2, 2);
		me = AppTestSupport.signUp("13800010005", "小明", 1, 1);
		AppTestSupport.befriend("13800010001");
		AppTestSupport.befriend("13800010002");
		as(gang);
		AppTestSupport.befriend("13800010001");
		as(li);
		AppTestSupport.befriend("13800010001");
		AppTestSupport.run(DpoEvent.EventType.USER_BASIC_LOADED, () -> li.updateFavoriteStatus(RuntimeEnvironment.getApplication(), me.getUid(), 2));
		as(fang);
		AppTestSupport.befriend("13800010001");
		AppTestSupport.run(DpoEvent.EventType.USER_BASIC_CHANGED, () -> AppDpo.getInstance().loadUserBasic(RuntimeEnvironment.getApplication(), me.getUid()));
		as(me);
		AppTestSupport.run(DpoEvent.EventType.USER_BASIC_LOADED, () -> me.updateFavoriteStatus(RuntimeEnvironment.getApplication(), hong.getUid(), 2));
		AppTestSupport.resetAppData();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static void as(AppUser user) {
		AppContext.signin(RuntimeEnvironment.getApplication(), user, true);
	}

	private static Activity open(Class<? extends Activity> screen, AppUser of) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (of != null) {
			i.putExtra("user_id", of.getUid());
		}
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** The names the list shows, sorted. */
	private static List<String> names(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			for (String n : new String[] {"小红", "小刚", "小丽", "小芳", "小明"}) {
				if (textOf(ad.getView(i, null, lv)).contains(n)) {
					out.add(n);
				}
			}
		}
		Collections.sort(out);
		return out;
	}

	private static List<String> list(String... names) {
		List<String> l = new ArrayList<>(List.of(names));
		Collections.sort(l);
		return l;
	}

	/** Taps the first row: the list gives way to that user's profile. */
	private static int openFirstRow(Activity a, int listId) {
		Shadows.shadowOf((ListView) a.findViewById(listId)).performItemClick(0);
		a.getFragmentManager().executePendingTransactions();
		Fragment f = a.getFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals(UserInfoFragment.class, f.getClass());
		return f.getArguments().getInt("user_id");
	}

	/** Filters the list through the action bar's filter button. */
	private static void filter(Activity a, int option) {
		AppTestSupport.filter(a, a.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right), option);
	}

	@Test
	public void eachListShowsTheRightPeopleAndARowOpensTheProfile() {
		int list = R.id.user_overview_list;
		Activity friends = open(UserFriendListActivity.class, me);
		assertTrue(waitUntil(() -> names(friends, list).equals(list("小红", "小刚"))));
		Activity indirect = open(UserIndirectFriendListActivity.class, me);
		assertTrue(waitUntil(() -> names(indirect, list).equals(list("小丽", "小芳"))));
		Activity mutual = open(UserMutualFriendListActivity.class, hong);
		assertTrue(waitUntil(() -> names(mutual, list).equals(list("小刚"))));
		Activity focus = open(UserFocusListActivity.class, null);
		assertTrue(waitUntil(() -> names(focus, list).equals(list("小红"))));
		Activity fans = open(UserFansListActivity.class, null);
		assertTrue(waitUntil(() -> names(fans, list).equals(list("小丽"))));
		Activity visitors = open(UserVisitorListActivity.class, null);
		assertTrue(waitUntil(() -> names(visitors, R.id.user_visitor_list).equals(list("小丽", "小芳"))));

		assertEquals(li.getUid(), openFirstRow(fans, list));
		assertEquals(fang.getUid(), openFirstRow(visitors, R.id.user_visitor_list));
		assertEquals(gang.getUid(), openFirstRow(mutual, list));
	}

	@Test
	public void genderAndMaritalFiltersNarrowTheLists() {
		int list = R.id.user_overview_list;
		Activity friends = open(UserFriendListActivity.class, me);
		assertTrue(waitUntil(() -> names(friends, list).size() == 2));
		filter(friends, R.id.tvFemale);
		assertEquals(list("小红"), names(friends, list));
		// the filter still applies after coming back from a profile
		assertEquals(hong.getUid(), openFirstRow(friends, list));
		friends.getFragmentManager().popBackStackImmediate();
		assertEquals(list("小红"), names(friends, list));
		filter(friends, R.id.tvAllGender);
		assertEquals(list("小红", "小刚"), names(friends, list));

		Activity indirect = open(UserIndirectFriendListActivity.class, me);
		assertTrue(waitUntil(() -> names(indirect, list).size() == 2));
		filter(indirect, R.id.tvMarried);
		assertEquals(list("小芳"), names(indirect, list));
	}
}
