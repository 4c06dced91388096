package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralderex.renrencupid.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The honor guests from the Circle tab, filtered by gender; a card's page; applying once. */
@RunWith(RobolectricTestRunner.class)
public class HonorGuestTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppTestSupport.signUp("13800001111", "小丽", 2, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	@Test
	public void circleTilesOpenTheirScreens() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_circle).performClick();
		waitUntil(() -> main.findViewById(R.id.circle_mall) != null);
		int[] tiles = {R.id.circle_honor_guest, R.id.circle_offline_party, R.id.circle_task, R.id.circle_mall};
		Class<?>[] screens = {HonorGuestListActivity.class, OfflinePartyListActivity.class, TaskActivity.class, MallActivity.class};
		for (int k = 0; k < tiles.length; k++) {
			main.findViewById(tiles[k]).performClick();
			assertEquals(screens[k].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void guestsFilteredByGenderOpenTheirPageAndApplyingAnswersOnce() {
		Activity list = Robolectric.buildActivity(HonorGuestListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.honor_guest_list);
		assertTrue(waitUntil(() -> textOf(lv).contains("金牌红娘") && textOf(lv).contains("热心嘉宾")));

		AppTestSupport.filter(list, list.findViewById(R.id.action_right), R.id.tvFemale);
		assertEquals(2, AppConfig.getAppSettingInt(list, "gender_honor"));
		assertTrue(waitUntil(() -> !textOf(lv).contains("热心嘉宾")));
		assertTrue(textOf(lv).contains("金牌红娘"));

		Shadows.shadowOf(lv).performItemClick(0);
		Intent page = nextStarted(list);
		assertEquals(WebViewWithShareActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/rrhn/web/honor/1"));

		list.findViewById(R.id.apply_for_honor_guest).performClick();
		assertTrue(waitUntil(() -> list.getString(R.string.msg_apply_commit).equals(ShadowToast.getTextOfLatestToast())));
		list.findViewById(R.id.apply_for_honor_guest).performClick();
		assertTrue(waitUntil(() -> list.getString(R.string.msg_already_apply).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theReasonTypedWhenApplyingIsTheGuestCardsNote() {
		Activity apply = Robolectric.buildActivity(HonorApplyActivity.class).setup().get();
		((EditText) apply.findViewById(R.id.txtText)).setText("我愿意为朋友们牵线搭桥");
		apply.findViewById(R.id.action_right).performClick();
		assertTrue(waitUntil(apply::isFinishing));
		Activity list = Robolectric.buildActivity(HonorGuestListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.honor_guest_list);
		assertTrue(waitUntil(() -> textOf(lv).contains("我愿意为朋友们牵线搭桥")));
	}
}
