package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The offline parties, paged by the last id; a party opens its page with share. */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppTestSupport.signUp("13800002222", "小王", 1, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static void scrollTo(ListView lv, int pos) {
		lv.setSelection(pos);
		waitUntil(() -> lv.getLastVisiblePosition() == pos);
		for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, lv, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
	}

	@Test
	public void partiesListedPagedToTheEndAndOpenTheirPageWithShare() {
		Activity list = Robolectric.buildActivity(OfflinePartyListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.offline_party_list);
		assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4));
		String rows = "";
		for (int k = 0; k < 3; k++) {
			rows += textOf(lv.getAdapter().getView(k, null, lv));
		}
		assertTrue(rows, rows.indexOf("香山徒步") < rows.indexOf("周末单身交友会") && rows.contains("上海市徐汇区滨江咖啡馆"));

		scrollTo(lv, 3);
		String end = list.getString(R.string.end);
		assertTrue(waitUntil(() -> textOf(lv).contains(end)));
		assertEquals(4, lv.getCount());

		Shadows.shadowOf(lv).performItemClick(1);
		Intent page = nextStarted(list);
		assertEquals(WebViewWithShareActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/rrhn/web/party/2"));

		Activity web = Robolectric.buildActivity(WebViewWithShareActivity.class, page).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.web_content);
		assertEquals(page.getStringExtra("url"), Shadows.shadowOf(wv).getLastLoadedUrl());
		web.findViewById(R.id.action_right).performClick();
		assertEquals(ShareBarActivity.class.getName(),
				Shadows.shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
