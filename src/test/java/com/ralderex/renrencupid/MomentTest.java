package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.answer;
import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.rows;
import static com.ralderex.renrencupid.AppTestSupport.switchTo;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Post a moment with a photo; it shows to its author and friends; replies, likes, reports, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {
	private AppUser friend;
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		friend = AppTestSupport.signUp("13800007001", "小红", 2, 1);
		me = AppTestSupport.signUp("13800007002", "小明", 1, 1);
		AppTestSupport.befriend("13800007001");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static Uri photoFile() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hill.jpg");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	/** Picks a photo from the album into the new moment. */
	private static void pickPhoto(Activity post) throws Exception {
		GridView photos = (GridView) post.findViewById(R.id.moment_photo_list);
		Shadows.shadowOf(photos).performItemClick(0);
		Intent menu = Shadows.shadowOf(post).peekNextStartedActivityForResult().intent;
		assertEquals(WidgetMenuPhoto.class.getName(), menu.getComponent().getClassName());
		answer(post, Activity.RESULT_OK, new Intent().putExtra("cmd", 4));
		Intent pick = Shadows.shadowOf(post).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		answer(post, Activity.RESULT_OK, new Intent().setData(photoFile()));
		assertEquals(2, photos.getAdapter().getCount());
	}

	/** The list tells its scroll listener that it came to rest, as after the user's drag. */
	private static void settle(ListView lv) {
		Shadows.shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The moment text shown on screen in the list's row holding the text. */
	private static TextView shownRemark(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView remark = (TextView) lv.getChildAt(i).findViewById(R.id.body_moment_remark);
			if (remark != null && remark.getText().toString().startsWith(text)) {
				return remark;
			}
		}
		return null;
	}

	private static Activity detail(AppUser author, long momentId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ReplyToMomentActivity.class)
				.putExtra("user_id", author.getUid()).putExtra("moment_id", momentId);
		return Robolectric.buildActivity(ReplyToMomentActivity.class, i).setup().get();
	}

	/** Opens the detail's more menu, taps an action and hands the menu's answer back; returns the menu. */
	private static Activity menu(Activity detail, int action) {
		detail.findViewById(R.id.fragment_actionbar).findViewById(R.id.action_right).performClick();
		Intent more = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
		Activity m = Robolectric.buildActivity(ActionMenuMomentActivity.class, more).setup().get();
		m.findViewById(action).performClick();
		answer(detail, Shadows.shadowOf(m).getResultCode(), Shadows.shadowOf(m).getResultIntent());
		return m;
	}

	@Test
	public void postedMomentShowsToFriendsTakesRepliesAndLikesAndCanBeReportedAndDeleted() throws Exception {
		// post text and a photo from the album
		Activity post = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
		((EditText) post.findViewById(R.id.moment_edit_text)).setText("周末去爬山了");
		pickPhoto(post);
		// with a photo picked, clearing the text leaves publishing on
		EditText text = (EditText) post.findViewById(R.id.moment_edit_text);
		text.setText("");
		assertTrue(post.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right).hasOnClickListeners());
		text.setText("周末去爬山了");
		post.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right).performClick();
		assertTrue(waitUntil(() -> post.getString(R.string.new_moment_completed).equals(ShadowToast.getTextOfLatestToast())));

		// my moment list shows it with its photo
		Intent mine = new Intent(post, MomentListActivity.class).putExtra("user_id", me.getUid()).putExtra("user_nick_name", "小明");
		Activity list = Robolectric.buildActivity(MomentListActivity.class, mine).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.moment_list);
		assertTrue(waitUntil(() -> rows(lv).contains("周末去爬山了")));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(1, ((GridView) row.findViewById(R.id.body_moment_photo_list)).getAdapter().getCount());

		// my friend sees it in the home feed and replies
		switchTo(friend);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.tab_home_feeds)).getRefreshableView();
		assertTrue(waitUntil(() -> rows(feed).contains("周末去爬山了")));
		View item = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getView(0, null, feed);
		item.findViewById(R.id.moment_body).performClick();
		Intent open = nextStarted(main);
		long momentId = open.getLongExtra("moment_id", 0);
		Activity d = Robolectric.buildActivity(ReplyToMomentActivity.class, open).setup().get();
		assertTrue(waitUntil(() -> textOf(d.findViewById(R.id.moment)).contains("周末去爬山了")));
		((EditText) d.findViewById(R.id.reply_to_moment_content)).setText("风景真美");
		d.findViewById(R.id.new_moment_reply).performClick();
		ListView replies = (ListView) d.findViewById(R.id.moment_reply_list);
		assertTrue(waitUntil(() -> rows(replies).contains("风景真美")));

		// likes count once: a quick second tap is refused by the server and the count stays 1
		TextView like = (TextView) d.findViewById(R.id.moment).findViewById(R.id.bar_like);
		like.performClick();
		like.performClick();
		assertTrue(waitUntil(() -> "1".equals(like.getText().toString())));

		// reporting (only the author may delete) shows the report dialog
		assertEquals(View.GONE, menu(d, R.id.action_inform).findViewById(R.id.action_delete).getVisibility());
		assertTrue(waitUntil(() -> d.getFragmentManager().findFragmentByTag(InformDialogFragment.TAG) != null));
		assertTrue(AppTestSupport.consoleText().contains("report on item " + momentId + " by " + friend.getUid() + ", reason 6"));

		// back as the author: the reply is there; answering it shows whom it answers
		switchTo(me);
		Activity mineDetail = detail(me, momentId);
		ListView myReplies = (ListView) mineDetail.findViewById(R.id.moment_reply_list);
		assertTrue(waitUntil(() -> rows(myReplies).contains("风景真美")));
		Shadows.shadowOf(myReplies).performItemClick(0);
		((EditText) mineDetail.findViewById(R.id.reply_to_moment_content)).setText("谢谢，下次一起去");
		mineDetail.findViewById(R.id.new_moment_reply).performClick();
		assertTrue(waitUntil(() -> rows(myReplies).contains("谢谢，下次一起去")));
		assertTrue(rows(myReplies).contains("回复小红"));

		// deleting removes it from my list, where my other moment stays
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> me.newMoment(mineDetail, "第二条动态", null));
		menu(mineDetail, R.id.action_delete);
		assertTrue(waitUntil(mineDetail::isFinishing));
		Activity after = Robolectric.buildActivity(MomentListActivity.class, mine).setup().get();
		ListView lv2 = (ListView) after.findViewById(R.id.moment_list);
		assertTrue(waitUntil(() -> rows(lv2).contains("第二条动态")));
		assertFalse(rows(lv2).contains("周末去爬山了"));
	}

	@Test
	public void aPhotoTheServerDoesNotTakeIsReported() throws Exception {
		Activity post = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
		pickPhoto(post);
		PlatformConfig.baseUrl += "/gone";
		post.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right).performClick();
		assertTrue(waitUntil(() -> post.getString(R.string.msg_fail_upload_photo).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aLongMomentIsFoldedAndListsThatLoadedNothingSettleAtTheirEnd() {
		StringBuilder lines = new StringBuilder("第1行");
		for (int k = 2; k <= 10; k++) {
			lines.append("\n第").append(k).append("行");
		}
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> me.newMoment(RuntimeEnvironment.getApplication(), "一句话", null));
		AppTestSupport.run(DcoEvent.EventType.NEW_MOMENT_DONE, () -> me.newMoment(RuntimeEnvironment.getApplication(), lines.toString(), null));
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), MomentListActivity.class)
				.putExtra("user_id", me.getUid()).putExtra("user_nick_name", "小明");
		Activity list = Robolectric.buildActivity(MomentListActivity.class, mine).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.moment_list);
		assertTrue(waitUntil(() -> shownRemark(lv, "第1行") != null && shownRemark(lv, "第1行").getMaxLines() == 6));
		assertEquals(1000, shownRemark(lv, "一句话").getMaxLines());

		// the home feed folds it too
		ListView feed = ((PullToRefreshListView) Robolectric.buildActivity(MainTabActivity.class).setup().get()
				.findViewById(R.id.tab_home_feeds)).getRefreshableView();
		assertTrue(waitUntil(() -> shownRemark(feed, "第1行") != null && shownRemark(feed, "第1行").getMaxLines() == 6));

		// with the server out of reach nothing loads: a list that comes to rest asks for no next page
		((View) shownRemark(lv, "第1行").getParent()).performClick();
		Intent page = nextStarted(list);
		AppTestSupport.stopBackend();
		Activity d = Robolectric.buildActivity(ReplyToMomentActivity.class, page).setup().get();
		settle((ListView) d.findViewById(R.id.moment_reply_list));
		Intent hers = new Intent(RuntimeEnvironment.getApplication(), MomentListActivity.class)
				.putExtra("user_id", friend.getUid()).putExtra("user_nick_name", "小红");
		settle((ListView) Robolectric.buildActivity(MomentListActivity.class, hers).setup().get().findViewById(R.id.moment_list));
	}

	@Test
	public void anEmptyMomentIsRefused() {
		Activity post = Robolectric.buildActivity(NewMomentActivity.class).setup().get();
		((EditText) post.findViewById(R.id.moment_edit_text)).setText("   ");
		post.findViewById(R.id.fragment_actionbar).findViewById(R.id.bar_right).performClick();
		assertEquals(post.getString(R.string.new_moment_content_null), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}
}
