package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Labelling a friend, removing labels on one's own page, and the page of all labels. */
@RunWith(RobolectricTestRunner.class)
public class LabelTest {
	private AppUser hong;
	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		hong = AppTestSupport.signUp("13800020001", "小红", 2, 1);
		me = AppTestSupport.signUp("13800020002", "小明", 1, 1);
		AppTestSupport.befriend("13800020001");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private static Activity profile(AppUser of, int gender) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
				.putExtra("user_id", of.getUid()).putExtra("user_gender", gender)
				.putExtra("user_marital_status", 1).putExtra("user_nick_name", of.getName());
		return Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Opens the label editor the screen started, taps the labels, confirms, and hands the result back. */
	private static void chooseLabels(Activity from, String... labels) {
		ShadowActivity s = Shadows.shadowOf(from);
		Intent request = s.peekNextStartedActivityForResult().intent;
		assertEquals(LabelAddActivity.class.getName(), request.getComponent().getClassName());
		ActionBarActivity add = (ActionBarActivity) Robolectric.buildActivity(LabelAddActivity.class, request).setup().get();
		View root = add.getWindow().getDecorView();
		for (String label : labels) {
			assertTrue(waitUntil(() -> find(root, label) != null));
			find(root, label).performClick();
		}
		add.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();
		assertTrue(waitUntil(add::isFinishing));
		s.receiveResult(s.getNextStartedActivityForResult().intent, Shadows.shadowOf(add).getResultCode(),
				Shadows.shadowOf(add).getResultIntent());
	}

	@Test
	public void labelsChosenForAFriendShowOnHerPageAndSheRemovesOneOnHers() throws Exception {
		Activity page = profile(hong, 2);
		View tags = page.findViewById(R.id.info_user_tag);
		assertTrue(waitUntil(() -> page.getString(R.string.add).contentEquals(((TextView) tags.findViewById(R.id.tvLabelNum)).getText())));
		tags.findViewById(R.id.tvLabelNum).performClick();
		chooseLabels(page, "温柔", "善良");
		assertTrue(waitUntil(() -> textOf(tags).contains("温柔") && textOf(tags).contains("善良")));

		// on her own page (the Me tab) she removes one of them
		AppTestSupport.switchTo(hong);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.main_tab_self).performClick();
		assertTrue(waitUntil(() -> main.findViewById(R.id.info_user_tag) != null
				&& textOf(main.findViewById(R.id.info_user_tag)).contains("善良")));
		View mine = main.findViewById(R.id.info_user_tag);
		mine.findViewById(R.id.tvLabelNum).performClick();
		chooseLabels(main, "温柔");
		assertTrue(waitUntil(() -> !textOf(mine).contains("温柔")));
		assertTrue(textOf(mine).contains("善良"));

		// the "more" link (shown once the labels pass three rows) opens the page with all of them
		mine.findViewById(R.id.tvMoreLabel).performClick();
		Intent all = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LabelViewActivity.class.getName(), all.getComponent().getClassName());
		Activity view = Robolectric.buildActivity(LabelViewActivity.class, all).setup().get();
		assertTrue(textOf(view.findViewById(R.id.container)).contains("善良"));
	}

	@Test
	public void onlyFriendsMayAddLabelsAndConfirmingNothingSendsNothing() throws Exception {
		AppUser stranger = AppTestSupport.signUp("13800020003", "路人", 1, 1);
		AppContext.signin(RuntimeEnvironment.getApplication(), me, true);
		Activity other = profile(stranger, 1);
		View tags = other.findViewById(R.id.info_user_tag);
		assertTrue(waitUntil(() -> other.getString(R.string.default_label_num).contentEquals(((TextView) tags.findViewById(R.id.tvLabelNum)).getText())));
		assertFalse(tags.findViewById(R.id.tvLabelNum).performClick());

		Activity page = profile(hong, 2);
		View hers = page.findViewById(R.id.info_user_tag);
		assertTrue(waitUntil(() -> page.getString(R.string.add).contentEquals(((TextView) hers.findViewById(R.id.tvLabelNum)).getText())));
		hers.findViewById(R.id.tvLabelNum).performClick();
		Intent request = Shadows.shadowOf(page).peekNextStartedActivityForResult().intent;
		ActionBarActivity add = (ActionBarActivity) Robolectric.buildActivity(LabelAddActivity.class, request).setup().get();
		add.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(add).getResultCode());
	}
}
