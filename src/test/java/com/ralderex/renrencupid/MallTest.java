package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.text;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.data.ContactInfo;

import org.apache.http.HttpEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mall's prizes, banners and my score with its records; exchanging coins for phone credit. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		me = AppTestSupport.signUp("13800006666", "大刘", 1, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	@Test
	public void mallShowsPrizesBannersAndMyScoreWithItsRecords() {
		Context app = RuntimeEnvironment.getApplication();
		me.doCheckin(app);
		Activity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		GridView prizes = (GridView) mall.findViewById(R.id.mall_prize_list);
		assertTrue(waitUntil(() -> prizes.getAdapter() != null && "5".equals(text(mall, R.id.mall_myscore_total))));
		assertEquals(4, prizes.getAdapter().getCount());
		assertEquals("50元话费\n500\n", textOf(prizes.getAdapter().getView(0, null, prizes)));
		View reused = prizes.getAdapter().getView(0, null, prizes);
		assertEquals(textOf(prizes.getAdapter().getView(1, null, prizes)), textOf(prizes.getAdapter().getView(1, reused, prizes)));
		ViewPager banners = (ViewPager) mall.findViewById(R.id.mall_banner_slide);
		assertTrue(waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 1));

		Shadows.shadowOf(prizes).performItemClick(0);
		Intent page = nextStarted(mall);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("uri").endsWith("/rrhn/web/prize/1"));

		mall.findViewById(R.id.mall_myscore).performClick();
		assertTrue(waitUntil(() -> mall.findViewById(R.id.my_score_total) != null));
		assertEquals("当前积分：5", text(mall, R.id.my_score_total));
		assertEquals("已使用积分：0", text(mall, R.id.my_score_used));
		assertEquals("已连续签到 1 天", text(mall, R.id.my_score_checkin));
		ListView records = (ListView) mall.findViewById(R.id.my_score_records);
		assertTrue(waitUntil(() -> textOf(records).contains("每日签到")));
		assertTrue(textOf(records).endsWith("+5\n"));
	}

	/** Invites phones that are not on the app yet, as the contacts screen does; each one earns coins. */
	private static void invite(int count) {
		List<ContactInfo> contacts = new ArrayList<>();
		for (int k = 0; k < count; k++) {
			ContactInfo c = new ContactInfo();
			c.setPhoneNumber("1390000" + (1000 + k));
			c.setChecked(true);
			contacts.add(c);
		}
		boolean[] done = {false};
		new FriendBiz(RuntimeEnvironment.getApplication(), new OnVNetCallbackListener() {
			@Override
			public void OnGetResponse(HttpEntity entity) {
			}

			@Override
			public void OnUpdateView(boolean ok, View v) {
				done[0] = true;
			}
		}).doRecommandDemand(contacts, null);
		assertTrue(waitUntil(() -> done[0]));
	}

	@Test
	public void exchangeWithEnoughCoinsLowersTheScoreAndAddsARecordAndWithTooFewIsRefused() {
		invite(10);
		Activity task = Robolectric.buildActivity(RrhnTaskActivity.class).setup().get();
		task.findViewById(R.id.btnExchange).performClick();
		assertTrue(waitUntil(() -> task.findViewById(R.id.tvCoins) != null && "500".equals(text(task, R.id.tvCoins))
				&& "500".equals(text(task, R.id.tvCoin500))));

		task.findViewById(R.id.ivFee50).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(() -> "兑换成功：50元话费".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(waitUntil(() -> "0".equals(text(task, R.id.tvCoins))));
		ListView history = (ListView) task.findViewById(R.id.lvTask);
		assertTrue(waitUntil(() -> textOf(history).contains("50元话费") && textOf(history).contains("-500")));
		assertEquals("已用500积分兑换", text(task, R.id.tvExchangeText));

		task.findViewById(R.id.ivFee100).performClick();
		assertEquals(task.getString(R.string.msg_less_coins), ShadowToast.getTextOfLatestToast());
		// a quick second tap is ignored, and the screen stays
		task.findViewById(R.id.ivFee100).performClick();
		assertFalse(task.isFinishing());
	}
}
