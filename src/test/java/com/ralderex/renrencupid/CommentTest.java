package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.answer;
import static com.ralderex.renrencupid.AppTestSupport.rows;
import static com.ralderex.renrencupid.AppTestSupport.switchTo;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.model.DcoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Recommendations about a user: write one, reply, answer a reply, like, focus, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	private AppUser friend;
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		friend = AppTestSupport.signUp("13800008001", "小红", 2, 1);
		me = AppTestSupport.signUp("13800008002", "小明", 1, 1);
		AppTestSupport.befriend("13800008001");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private Activity friendsList() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
				.putExtra("user_id", friend.getUid()).putExtra("user_nick_name", "小红");
		return Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
	}

	/** Opens the more menu of the detail screen, taps an action and hands the menu's answer back. */
	private static Activity menu(Activity detail, int action) {
		detail.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right).performClick();
		Intent more = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity m = Robolectric.buildActivity(ActionMenuCommentActivity.class, more).setup().get();
		if (action != 0) {
			m.findViewById(action).performClick();
			ShadowActivity sm = Shadows.shadowOf(m);
			answer(detail, sm.getResultCode(), sm.getResultIntent());
		}
		return m;
	}

	private static String focusLabel(Activity detail) {
		return ((TextView) menu(detail, 0).findViewById(R.id.action_focus)).getText().toString();
	}

	@Test
	public void writtenRecommendationListsAndTakesRepliesLikesFocusReportAndDelete() throws Exception {
		// write one from the friend's recommendation list (TextInput, at least 10 characters)
		Activity list = friendsList();
		list.findViewById(R.id.new_comment).performClick();
		Intent input = Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity text = Robolectric.buildActivity(TextInputActivity.class, input).setup().get();
		((EditText) text.findViewById(R.id.txtText)).setText("小红温柔善良，做饭也很好吃");
		text.findViewById(R.id.action_right).performClick();
		ShadowActivity st = Shadows.shadowOf(text);
		assertTrue(text.isFinishing());
		answer(list, st.getResultCode(), st.getResultIntent());
		ListView lv = (ListView) list.findViewById(R.id.comment_list);
		assertTrue(waitUntil(() -> rows(lv).contains("小红温柔善良，做饭也很好吃")));

		// its detail: a reply, then a quick double like that counts once
		Shadows.shadowOf(lv).performItemClick(0);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(ReplyToCommentActivity.class.getName(), open.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(ReplyToCommentActivity.class, open).setup().get();
		assertTrue(waitUntil(() -> textOf(d.findViewById(R.id.comment)).contains("做饭也很好吃")));
		((EditText) d.findViewById(R.id.reply_to_comment_content)).setText("她还喜欢旅行");
		d.findViewById(R.id.new_comment_reply).performClick();
		ListView replies = (ListView) d.findViewById(R.id.comment_reply_list);
		assertTrue(waitUntil(() -> rows(replies).contains("她还喜欢旅行")));
		TextView like = (TextView) d.findViewById(R.id.comment).findViewById(R.id.comment_like_count);
		like.performClick();
		like.performClick();
		assertTrue(waitUntil(() -> "1".equals(like.getText().toString())));

		// focus and report from the menu; only the person it is about may delete
		Activity m = menu(d, R.id.action_focus);
		assertEquals(View.GONE, m.findViewById(R.id.action_delete).getVisibility());
		assertTrue(waitUntil(() -> d.getString(R.string.menu_fav_remove).equals(focusLabel(d))));
		long cid = open.getLongExtra("comment_id", 0);
		menu(d, R.id.action_inform);
		assertTrue(waitUntil(() -> d.getFragmentManager().findFragmentByTag(InformDialogFragment.TAG) != null));
		assertTrue(AppTestSupport.consoleText().contains("report on item " + cid + " by " + me.getUid() + ", reason 6"));
		// after a new start the menu offers to remove the focus
		switchTo(me);
		Activity again = Robolectric.buildActivity(ReplyToCommentActivity.class, open).setup().get();
		assertTrue(waitUntil(() -> textOf(again.findViewById(R.id.comment)).contains("做饭也很好吃")));
		assertEquals(again.getString(R.string.menu_fav_remove), focusLabel(again));
		// a second tap takes the focus back, and the menu says so
		menu(again, R.id.action_focus);
		assertTrue(waitUntil(() -> again.getString(R.string.menu_fav_add).equals(focusLabel(again))));

		// the friend answers my reply and deletes the recommendation
		AppTestSupport.run(DcoEvent.EventType.NEW_COMMENT_DONE, () -> me.newComment(list, friend.getUid(), "小红是我大学同学，人很靠谱"));
		switchTo(friend);
		Activity hers = Robolectric.buildActivity(ReplyToCommentActivity.class, open).setup().get();
		ListView herReplies = (ListView) hers.findViewById(R.id.comment_reply_list);
		assertTrue(waitUntil(() -> rows(herReplies).contains("她还喜欢旅行")));
		Shadows.shadowOf(herReplies).performItemClick(0);
		((EditText) hers.findViewById(R.id.reply_to_comment_content)).setText("谢谢你");
		hers.findViewById(R.id.new_comment_reply).performClick();
		assertTrue(waitUntil(() -> rows(herReplies).contains("谢谢你")));
		assertTrue(rows(herReplies).contains("回复小明"));
		menu(hers, R.id.action_delete);
		assertTrue(waitUntil(hers::isFinishing));
		// her own list, from the Me tab, keeps only the other one
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_self).performClick();
		assertTrue(waitUntil(() -> main.findViewById(R.id.info_comment_bar) != null
				&& main.findViewById(R.id.info_comment_bar).performClick()));
		Intent own = AppTestSupport.nextStarted(main);
		assertEquals(friend.getUid(), own.getIntExtra("user_id", 0));
		Activity after = Robolectric.buildActivity(CommentListActivity.class, own).setup().get();
		ListView lv2 = (ListView) after.findViewById(R.id.comment_list);
		assertTrue(waitUntil(() -> rows(lv2).contains("人很靠谱")));
		assertFalse(rows(lv2).contains("做饭也很好吃"));
	}

	@Test
	public void aShortRecommendationAndAnEmptyReplyAreRefused() throws Exception {
		Activity list = friendsList();
		list.findViewById(R.id.new_comment).performClick();
		Intent input = Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity text = Robolectric.buildActivity(TextInputActivity.class, input).setup().get();
		((EditText) text.findViewById(R.id.txtText)).setText("人很好");
		text.findViewById(R.id.action_right).performClick();
		assertEquals(text.getString(R.string.code_comment_toolittle), ShadowToast.getTextOfLatestToast());
		assertFalse(text.isFinishing());

		AppTestSupport.run(DcoEvent.EventType.NEW_COMMENT_DONE, () -> me.newComment(list, friend.getUid(), "小红是我大学同学，人很靠谱"));
		ListView lv = (ListView) list.findViewById(R.id.comment_list);
		assertTrue(waitUntil(() -> rows(lv).contains("人很靠谱")));
		Shadows.shadowOf(lv).performItemClick(0);
		Activity d = Robolectric.buildActivity(ReplyToCommentActivity.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(waitUntil(() -> textOf(d.findViewById(R.id.comment)).contains("人很靠谱")));
		((EditText) d.findViewById(R.id.reply_to_comment_content)).setText("  ");
		d.findViewById(R.id.new_comment_reply).performClick();
		assertEquals(d.getString(R.string.code_comment_empty), ShadowToast.getTextOfLatestToast());
		// back from the detail, the list's back arrow closes the list at once
		list.findViewById(R.id.action_left).performClick();
		assertTrue(list.isFinishing());

		// with the server out of reach nothing loads: a list that comes to rest asks for no next page
		AppTestSupport.stopBackend();
		Intent mine = new Intent(list, CommentListActivity.class).putExtra("user_id", me.getUid()).putExtra("user_nick_name", "小明");
		settle((ListView) Robolectric.buildActivity(CommentListActivity.class, mine).setup().get().findViewById(R.id.comment_list));
		Intent another = new Intent(d.getIntent()).putExtra("comment_id", d.getIntent().getLongExtra("comment_id", 0) + 1);
		settle((ListView) Robolectric.buildActivity(ReplyToCommentActivity.class, another).setup().get().findViewById(R.id.comment_reply_list));
	}

	/** The list tells its scroll listener that it came to rest, as after the user's drag. */
	private static void settle(ListView lv) {
		Shadows.shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
