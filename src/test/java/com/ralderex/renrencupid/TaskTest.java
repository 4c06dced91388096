package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.text;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The newbie and daily tasks with their scores, the daily check-in, a task's action. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		me = AppTestSupport.signUp("13800004444", "阿强", 1, 1);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	@Test
	public void checkinRaisesStreakAndScoreOnceAndATaskOpensItsScreen() {
		ActivityController<TaskActivity> screen = Robolectric.buildActivity(TaskActivity.class).setup();
		Activity task = screen.get();
		task.findViewById(R.id.task_category_newbie).performClick();
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_list) != null
				&& textOf(task.findViewById(R.id.task_list)).contains("完善个人资料")));
		assertTrue(text(task, R.id.task_tip).startsWith("完成新手任务可以获得金币"));
		task.findViewById(R.id.action_left).performClick();

		waitUntil(() -> task.findViewById(R.id.task_category_daily) != null);
		task.findViewById(R.id.task_category_daily).performClick();
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_list) != null
				&& textOf(task.findViewById(R.id.task_list)).contains("每日签到")));
		ListView daily = (ListView) task.findViewById(R.id.task_list);
		assertEquals(task.getString(R.string.task_list_daily), text(task, R.id.action_title));
		String row = textOf(daily.getAdapter().getView(2, null, daily));
		assertEquals("推荐新朋友\n0/10\n50\n", row);
		assertEquals(row, textOf(daily.getAdapter().getView(2, daily.getAdapter().getView(0, null, daily), daily)));

		Shadows.shadowOf(daily).performItemClick(3);
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_todo) != null));
		assertEquals("+5积分", text(task, R.id.task_score));
		assertEquals("0/1", text(task, R.id.task_completions));
		TextView todo = (TextView) task.findViewById(R.id.task_todo);
		assertEquals(task.getString(R.string.task_detail_type_checkin), todo.getText().toString());
		todo.performClick();
		assertTrue(waitUntil(() -> "已连续签到1天".equals(todo.getText().toString()) && !todo.isEnabled()));
		assertEquals("1/1", text(task, R.id.task_completions));

		Activity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		assertTrue(waitUntil(() -> "5".equals(text(mall, R.id.mall_myscore_total))));

		task.findViewById(R.id.action_left).performClick();
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_list) != null));
		ListView again = (ListView) task.findViewById(R.id.task_list);
		// the list reloads: today's check-in is done
		assertTrue(waitUntil(() -> again.getAdapter() != null
				&& "每日签到\n1/1\n5\n".equals(textOf(again.getAdapter().getView(3, null, again)))));
		Shadows.shadowOf(again).performItemClick(3);
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_todo) != null));
		assertFalse(task.findViewById(R.id.task_todo).isEnabled());
		assertEquals("已连续签到1天", text(task, R.id.task_todo));
		assertEquals("1/1", text(task, R.id.task_completions));

		task.findViewById(R.id.action_left).performClick();
		waitUntil(() -> task.findViewById(R.id.task_list) != null);
		Shadows.shadowOf((ListView) task.findViewById(R.id.task_list)).performItemClick(2);
		assertTrue(waitUntil(() -> task.findViewById(R.id.task_todo) != null));
		// turning the phone re-creates the screen with the same task shown
		Activity turned = screen.recreate().get();
		assertTrue(waitUntil(() -> turned.findViewById(R.id.task_todo) != null));
		assertEquals("推荐新朋友", text(turned, R.id.action_title));
		turned.findViewById(R.id.task_todo).performClick();
		assertEquals(PhonebookActivity.class.getName(),
				Shadows.shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkinDayIsKeptPerUserAndASecondOneThatDayIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String key = me.getUid() + "#checkin";
		assertFalse(AppUtils.isCheckinToday(app));
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		AppConfig.setAppSettingLong(app, key, midnight.getTimeInMillis() + 1000);
		assertTrue(AppUtils.isCheckinToday(app));
		AppConfig.setAppSettingLong(app, key, midnight.getTimeInMillis() - 1000);
		assertFalse(AppUtils.isCheckinToday(app));

		me.doCheckin(app);
		assertTrue(waitUntil(() -> AppUtils.isCheckinToday(app)));
		me.doCheckin(app);
		assertEquals(app.getString(R.string.msg_already_checkin), ShadowToast.getTextOfLatestToast());

		AppTestSupport.signUp("13800005555", "阿珍", 2, 1);
		assertFalse(AppUtils.isCheckinToday(app));
	}
}
