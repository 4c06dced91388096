package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.rows;
import static com.ralderex.renrencupid.AppTestSupport.text;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.model.DcoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The home tab lists what the people around the user wrote, with banners; refresh, paging, taps. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private AppUser friend;
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppUser stranger = AppTestSupport.signUp("13800006003", "路人", 1, 1);
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> stranger.newMoment(RuntimeEnvironment.getApplication(), "陌生人的动态", null));
		friend = AppTestSupport.signUp("13800006001", "小红", 2, 1);
		me = AppTestSupport.signUp("13800006002", "小明", 1, 1);
		AppTestSupport.befriend("13800006001");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private void friendPosts(String text) {
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> friend.newMoment(RuntimeEnvironment.getApplication(), text, null));
	}

	private static View row(ListView lv, String text) {
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (textOf(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static MainTabActivity home() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	private static ListView feeds(MainTabActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.tab_home_feeds)).getRefreshableView();
	}

	@Test
	public void feedShowsWhatPeopleAroundWroteWithBannersAndOpensThem() throws Exception {
		friendPosts("周末去爬山了");
		AppTestSupport.run(DcoEvent.EventType.NEW_COMMENT_DONE,
				() -> friend.newComment(RuntimeEnvironment.getApplication(), me.getUid(), "小明是个靠谱的好人，推荐给大家"));
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> me.newMoment(RuntimeEnvironment.getApplication(), "小明的动态", null));
		MainTabActivity main = home();
		ListView lv = feeds(main);
		assertTrue(waitUntil(() -> rows(lv).contains("周末去爬山了") && rows(lv).contains("推荐语: 小明是个靠谱的好人")
				&& rows(lv).contains("小明的动态")));
		assertFalse(rows(lv).contains("陌生人的动态"));
		// the recommended person's introduction: degree, age and height
		assertEquals("本科 28岁 170cm\n", textOf(row(lv, "靠谱的好人").findViewById(R.id.body_comment_on_user_intro)));

		// the banners header: each page opens its activity page
		ViewPager banners = (ViewPager) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
		assertTrue(waitUntil(() -> banners.getAdapter() != null && banners.getChildCount() == 3));
		Set<String> pages = new HashSet<>();
		for (int k = 0; k < 3; k++) {
			banners.getChildAt(k).findViewById(R.id.imgAd).performClick();
			Intent web = nextStarted(main);
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			pages.add(web.getStringExtra("uri"));
		}
		String base = PlatformConfig.baseUrl;
		assertEquals(new HashSet<>(Arrays.asList(base + "/rrhn/web/party/2", base + "/rrhn/web/guide")), pages);

		// the author opens the profile, the moment and the recommendation open their details
		View moment = row(lv, "周末去爬山了");
		moment.findViewById(R.id.moment_header).performClick();
		Intent profile = nextStarted(main);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend.getUid(), profile.getIntExtra("user_id", 0));
		moment.findViewById(R.id.moment_body).performClick();
		Intent detail = nextStarted(main);
		assertEquals(ReplyToMomentActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getLongExtra("moment_id", 0) > 0);
		row(lv, "靠谱的好人").findViewById(R.id.body_comment_remark).performClick();
		detail = nextStarted(main);
		assertEquals(ReplyToCommentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(me.getUid(), detail.getIntExtra("user_id", 0));

		// the filter rebuilds the tab: 女 keeps the woman friend's posts, 全部 brings back one's own
		AppTestSupport.filter(main, main.findViewById(R.id.tab_home_filter_open), R.id.tvFemale);
		assertTrue(waitUntil(() -> rows(feeds(main)).contains("周末去爬山了") && !rows(feeds(main)).contains("小明的动态")));
		assertEquals("性别：女", text(main, R.id.tab_home_filter_gender));
		AppTestSupport.filter(main, main.findViewById(R.id.tab_home_filter_open), R.id.tvAllGender);
		assertTrue(waitUntil(() -> rows(feeds(main)).contains("周末去爬山了") && rows(feeds(main)).contains("小明的动态")));
	}

	@Test
	public void aReusedHonorGuestRowShowsOnlyItsOwnNote() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppTestSupport.switchTo(friend);
		friend.applyHonorGuest(app, "热心肠");
		assertTrue(waitUntil(() -> app.getString(R.string.msg_apply_commit).equals(ShadowToast.getTextOfLatestToast())));
		AppTestSupport.switchTo(me);
		ShadowToast.reset();
		me.applyHonorGuest(app, "");
		assertTrue(waitUntil(() -> app.getString(R.string.msg_apply_commit).equals(ShadowToast.getTextOfLatestToast())));

		ListView lv = feeds(home());
		assertTrue(waitUntil(() -> rows(lv).contains("热心肠")));
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View noted = null;
		int plain = -1;
		for (int i = 0; i < a.getCount(); i++) {
			TextView remark = (TextView) a.getView(i, null, lv).findViewById(R.id.honor_guest_remark);
			if (remark != null && remark.getText().length() > 0) {
				noted = a.getView(i, null, lv);
			} else if (remark != null) {
				plain = i;
			}
		}
		View reused = a.getView(plain, noted, lv);
		assertEquals("", ((TextView) reused.findViewById(R.id.honor_guest_remark)).getText().toString());
	}

	/** Scrolls to the bottom; the list tells the tab, its scroll listener, that it came to rest there. */
	private static void scrollToEnd(MainTabActivity main, ListView lv) {
		int last = lv.getAdapter().getCount() - 1;
		lv.setSelection(last);
		waitUntil(() -> lv.getCount() == last + 1 && lv.getLastVisiblePosition() == last);
		((TabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0"))
				.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void pullingRefreshesAndScrollingLoadsTheNextPageUntilTheEnd() {
		for (int k = 1; k <= 21; k++) {
			friendPosts(String.format("动态%02d", k));
		}
		MainTabActivity main = home();
		ListView lv = feeds(main);
		// 21 moments after 3 parties: the first page is the newest 20
		assertTrue(waitUntil(() -> rows(lv).contains("动态21")));
		assertEquals(20, lv.getAdapter().getCount() - 2);
		assertFalse(rows(lv).contains("动态01"));

		scrollToEnd(main, lv);
		assertTrue(waitUntil(() -> lv.getAdapter().getCount() - 2 == 24));
		assertTrue(rows(lv).contains("动态01"));
		TextView footer = (TextView) ((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(main.getString(R.string.view_more), footer.getText().toString());
		// one more scroll finds nothing new: the footer says so
		scrollToEnd(main, lv);
		assertTrue(waitUntil(() -> main.getString(R.string.end).equals(footer.getText().toString())));

		// pulling down at the top reloads from the newest
		friendPosts("刚刚发的动态");
		lv.setSelection(0);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.tab_home_feeds);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(waitUntil(() -> rows(lv).contains("刚刚发的动态")));
		assertEquals(20, lv.getAdapter().getCount() - 2);
	}
}
