package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Banners, honor cards, parties and the reliable index open the backend's pages; rrhn:// links in them. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		me = AppTestSupport.signUp("13800021001", "小明", 1, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	/** The web screen for the intent, and the page its WebView loaded, fetched as a browser would. */
	private static String[] page(Intent open) throws Exception {
		Activity screen = WebViewActivity.class.getName().equals(open.getComponent().getClassName())
				? Robolectric.buildActivity(WebViewActivity.class, open).setup().get()
				: Robolectric.buildActivity(WebViewWithShareActivity.class, open).setup().get();
		String url = Shadows.shadowOf(web(screen)).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String[] {url, new String(in.readAllBytes(), StandardCharsets.UTF_8)};
		}
	}

	private static WebView web(Activity screen) {
		View v = screen.findViewById(R.id.wvContent);
		return (WebView) (v != null ? v : screen.findViewById(R.id.web_content));
	}

	private static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (text == null ? v.findViewById(R.id.activity_image) != null : textOf(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void bannersCardsPartiesAndTheReliableIndexOpenTheirPages() throws Exception {
		String base = PlatformConfig.baseUrl;
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.tab_home_feeds)).getRefreshableView();
		assertTrue(waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2));
		ViewPager banners = (ViewPager) ((HeaderViewListAdapter) feed.getAdapter()).getView(0, null, feed);
		assertTrue(waitUntil(() -> banners.getChildCount() == 3));
		banners.getChildAt(0).findViewById(R.id.imgAd).performClick();
		Intent banner = nextStarted(main);
		String[] p = page(banner);
		assertTrue(p[0], p[0].matches(Pattern.quote(base) + "/rrhn/web/(party/2|guide)\\?uid=" + me.getUid()));
		assertTrue(p[1].contains("<title>"));

		// an activity in the feed
		row(feed, null).findViewById(R.id.activity_image).performClick();
		p = page(nextStarted(main));
		assertTrue(p[0], p[0].startsWith(base + "/rrhn/web/party/") && p[0].endsWith("?uid=" + me.getUid()));

		// the reliable index on the Me tab
		main.findViewById(R.id.main_tab_self).performClick();
		assertTrue(waitUntil(() -> main.findViewById(R.id.bar_info1) != null && main.findViewById(R.id.bar_info1).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.bar_info1).performClick();
		Intent reliable = nextStarted(main);
		assertEquals(WebViewWithShareActivity.class.getName(), reliable.getComponent().getClassName());
		p = page(reliable);
		assertEquals(base + "/rrhn/web/reliable?uid=" + me.getUid(), p[0]);
		assertTrue(p[1].contains("靠谱指数"));

		// an honor card and a party
		Activity honors = Robolectric.buildActivity(HonorGuestListActivity.class).setup().get();
		ListView hl = (ListView) honors.findViewById(R.id.honor_guest_list);
		assertTrue(waitUntil(() -> hl.getAdapter() != null && hl.getAdapter().getCount() > 0));
		Shadows.shadowOf(hl).performItemClick(0);
		p = page(nextStarted(honors));
		assertTrue(p[0], p[0].startsWith(base + "/rrhn/web/honor/"));
		Activity parties = Robolectric.buildActivity(OfflinePartyListActivity.class).setup().get();
		ListView pl = (ListView) parties.findViewById(R.id.offline_party_list);
		assertTrue(waitUntil(() -> pl.getAdapter() != null && pl.getAdapter().getCount() > 0));
		Shadows.shadowOf(pl).performItemClick(0);
		p = page(nextStarted(parties));
		assertTrue(p[0], p[0].startsWith(base + "/rrhn/web/party/"));
	}

	@Test
	public void anRrhnUserLinkInAPageOpensThatProfileAndOtherLinksStayInThePage() throws Exception {
		AppUser hong = AppTestSupport.signUp("13800021002", "小红", 2, 1);
		hong.applyHonorGuest(RuntimeEnvironment.getApplication(), "热心的红娘小红");
		assertTrue(waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.msg_apply_commit)
				.equals(ShadowToast.getTextOfLatestToast())));
		com.ralderex.renrencupid.content.AppContext.signin(RuntimeEnvironment.getApplication(), me, true);

		// her honor card in my feed opens her page, whose link opens her profile
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.tab_home_feeds)).getRefreshableView();
		assertTrue(waitUntil(() -> rowExists(feed, "热心的红娘小红")));
		row(feed, "热心的红娘小红").findViewById(R.id.honor_guest_photo).performClick();
		Intent open = nextStarted(main);
		Activity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		String[] p = page(open);
		Matcher m = Pattern.compile("href=\"(rrhn://[^\"]+)\"").matcher(p[1]);
		assertTrue(m.find());
		WebView wv = web(screen);
		assertTrue(Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1).replace("&amp;", "&")));
		Intent profile = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(hong.getUid(), profile.getIntExtra("user_id", 0));
		assertEquals(2, profile.getIntExtra("user_gender", 0));

		// a plain link is loaded by the page itself
		assertFalse(Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, PlatformConfig.baseUrl + "/rrhn/web/guide"));
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
	}

	private static boolean rowExists(ListView lv, String text) {
		try {
			row(lv, text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}
}
