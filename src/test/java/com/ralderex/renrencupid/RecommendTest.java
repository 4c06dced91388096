package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.codeFor;
import static com.ralderex.renrencupid.AppTestSupport.nextStarted;
import static com.ralderex.renrencupid.AppTestSupport.textOf;
import static com.ralderex.renrencupid.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.dataaccess.Phonebook;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView;

/** Recommending a contact through the wizard, asking contacts for recommendations, impressions. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	private AppUser me;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		me = AppTestSupport.signUp("13800003333", "老张", 1, 2);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	/** Puts contacts in the phonebook table, as the main screen's sync does. */
	private static void phonebook(String... nameAndPhone) {
		List<ContactInfo> list = new ArrayList<>();
		for (int k = 0; k < nameAndPhone.length; k += 2) {
			ContactInfo c = new ContactInfo();
			c.setId(k + 1);
			c.setName(nameAndPhone[k]);
			c.setPhoneNumber(nameAndPhone[k + 1]);
			c.setSortKey(nameAndPhone[k]);
			list.add(c);
		}
		new Phonebook().batchAdd(RuntimeEnvironment.getApplication(), list);
	}

	/** Opens the screen the host started for a result, lets act work on it and hands its result back. */
	private static <T extends Activity> void answer(Activity host, Class<T> screen, Consumer<T> act) {
		ShadowActivity shadow = Shadows.shadowOf(host);
		Intent asked = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), asked.getComponent().getClassName());
		T widget = Robolectric.buildActivity(screen, asked).setup().get();
		act.accept(widget);
		ShadowActivity sw = Shadows.shadowOf(widget);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, sw.getResultCode(), sw.getResultIntent());
	}

	private static void wheel(Activity host, int item) {
		answer(host, WidgetWheelHolo.class, w -> {
			((WheelView) w.findViewById(R.id.wheel_holo)).setCurrentItem(item);
			w.findViewById(R.id.tvOK).performClick();
		});
	}

	@Test
	public void contactRecommendedThroughTheWizardGetsAnAccountWithThatProfile() throws Exception {
		phonebook("王芳", "13900004444");
		Activity book = Robolectric.buildActivity(PhonebookActivity.class).setup().get();
		ListView lv = (ListView) book.findViewById(R.id.lvPhoneBook);
		assertTrue(waitUntil(() -> textOf(lv).contains("王芳")));
		Shadows.shadowOf(lv).performItemClick(0);
		Intent wizard = Shadows.shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals("13900004444", wizard.getStringExtra("phone"));

		RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, wizard).setup().get();
		rec.findViewById(R.id.btnSingle).performClick();
		waitUntil(() -> rec.findViewById(R.id.txtNickName) != null);
		((EditText) rec.findViewById(R.id.txtNickName)).setText("小芳");
		rec.findViewById(R.id.tvGender).performClick();
		wheel(rec, 1);
		rec.findViewById(R.id.tvAge).performClick();
		wheel(rec, 8);
		rec.findViewById(R.id.tvCurrentAddress).performClick();
		answer(rec, WidgetWheelArea.class, w -> w.findViewById(R.id.tvOK).performClick());
		rec.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();
		// back from the photo step, the details are still there
		waitUntil(() -> rec.findViewById(R.id.menu_internal) != null);
		rec.onBackPressed();
		assertTrue(waitUntil(() -> rec.findViewById(R.id.txtNickName) != null));
		assertEquals("小芳", ((EditText) rec.findViewById(R.id.txtNickName)).getText().toString());
		rec.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();

		waitUntil(() -> rec.findViewById(R.id.menu_internal) != null);
		rec.findViewById(R.id.menu_internal).performClick();
		answer(rec, PhotoSystemActivity.class, w -> {
			GridView grid = (GridView) w.findViewById(R.id.photo_system_grid);
			assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
			Shadows.shadowOf(grid).performItemClick(1);
			w.findViewById(R.id.action_right).performClick();
		});
		rec.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();

		Intent[] next = new Intent[1];
		// the picker screens' own intents may still be queued ahead of the main screen's
		assertTrue(waitUntil(() -> (next[0] = Shadows.shadowOf(rec).getNextStartedActivity()) != null
				&& MainTabActivity.class.getName().equals(next[0].getComponent().getClassName())));
		Intent main = next[0];
		assertEquals(35, main.getIntExtra("request", 0));
		assertEquals("小芳", main.getStringExtra("name"));
		assertTrue(main.getStringExtra("msg"), main.getStringExtra("msg").contains("小芳"));

		MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		assertEquals(main.getStringExtra("msg"), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent share = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ShareBarRecommendActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("小芳", share.getStringExtra("name"));

		Shadows.shadowOf(rec).clearNextStartedActivities();
		AppContext.signout(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtPhone)).setText("13900004444");
		login.findViewById(R.id.btnLogin).performClick();
		VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class, nextStarted(login)).setup().get();
		assertTrue(waitUntil(() -> codeFor("13900004444") != null));
		((EditText) vcode.findViewById(R.id.txtVCode)).setText(codeFor("13900004444"));
		vcode.findViewById(R.id.btnOK).performClick();
		Intent reg = nextStarted(vcode);
		assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
		JSONObject bi = new JSONObject(reg.getStringExtra("bi"));
		assertEquals("小芳", bi.getString("nn"));
		assertEquals(2, bi.getInt("gd"));
		assertEquals(1, bi.getInt("st"));
		assertEquals(26, bi.getInt("age"));
		assertEquals("sys_f02", bi.getString("ph"));
		assertTrue(bi.getInt("rs") > 0);
	}

	@Test
	public void askingContactsForRecommendationsSendsTheDemand() throws Exception {
		AppTestSupport.befriend("13900005555");
		phonebook("李雷", "13900005555", "韩梅梅", "13900006666");
		int from = AppTestSupport.consoleText().length();
		Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		((CheckBox) contacts.findViewById(R.id.item_check_all)).setChecked(true);
		contacts.findViewById(R.id.action_right).performClick();
		assertTrue(waitUntil(contacts::isFinishing));
		String log = AppTestSupport.consoleText().substring(from);
		assertTrue(log.contains("invitation for 13900006666 from " + me.getUid()));
		assertTrue(log.matches("(?s).*recommendation request for \\d+ from " + me.getUid() + ".*"));
	}

	private static Activity impressions(int fid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImpressionActivity.class).putExtra("fid", fid).putExtra("rel", 1);
		return Robolectric.buildActivity(ImpressionActivity.class, i).setup().get();
	}

	@Test
	public void impressionOnAFriendIsAddedUpVotedCommentedAndDeletedByItsAuthor() throws Exception {
		int friend = AppTestSupport.signUp("13900007777", "小美", 2, 1).getUid();
		AppContext.signin(RuntimeEnvironment.getApplication(), me, true);
		AppTestSupport.befriend("13900007777");
		String text = "她做饭很好吃，对朋友特别体贴";

		Activity imp = impressions(friend);
		ListView lv = (ListView) imp.findViewById(R.id.lvImpressions);
		imp.findViewById(R.id.item_recommend_de).performClick();
		answer(imp, TextInputActivity.class, w -> {
			((EditText) w.findViewById(R.id.txtText)).setText(text);
			w.findViewById(R.id.action_right).performClick();
		});
		assertTrue(waitUntil(() -> textOf(lv).contains(text)));
		TextView up = (TextView) lv.getChildAt(0).findViewById(R.id.item_num_love);
		up.performClick();
		assertTrue(waitUntil(() -> "1".equals(up.getText().toString()) && up.isSelected()));

		Shadows.shadowOf(lv).performItemClick(0);
		answer(imp, CommentsActivity.class, c -> {
			((EditText) c.findViewById(R.id.txtComment)).setText("同意，她真的很会照顾人");
			c.onPublishClick(null);
			assertTrue(waitUntil(() -> textOf(c.findViewById(R.id.lvComments)).contains("同意，她真的很会照顾人")));
			c.findViewById(R.id.action_left).performClick();
		});
		// the list comes back from the server: the comment counted, the up-vote kept
		assertTrue(waitUntil(() -> "1".equals(((TextView) lv.getChildAt(0).findViewById(R.id.item_num_comment)).getText().toString())));
		TextView kept = (TextView) lv.getChildAt(0).findViewById(R.id.item_num_love);
		assertTrue(kept.isSelected() && "1".equals(kept.getText().toString()));

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		answer(imp, WidgetMenuComment.class, w -> w.findViewById(R.id.menu_del).performClick());
		assertTrue(waitUntil(() -> !textOf(lv).contains(text)));
		Activity third = impressions(friend);
		assertTrue(waitUntil(() -> third.findViewById(R.id.layLoading).getVisibility() == View.GONE));
		assertEquals(1, ((ListView) third.findViewById(R.id.lvImpressions)).getAdapter().getCount());
	}

	@Test
	public void wizardStepsAskForNameGenderResidenceAndPhotoBeforeGoingOn() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("phone", "13900008888");
		RecommendActivity rec = Robolectric.buildActivity(RecommendActivity.class, i).setup().get();
		rec.findViewById(R.id.btnSingle).performClick();
		waitUntil(() -> rec.findViewById(R.id.txtNickName) != null);
		View forward = rec.getSupportActionBar().getCustomView().findViewById(R.id.action_forward);
		forward.performClick();
		assertEquals(rec.getString(R.string.code_name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) rec.findViewById(R.id.txtNickName)).setText("  小芳 ");
		forward.performClick();
		assertEquals(rec.getString(R.string.code_gender_empty), ShadowToast.getTextOfLatestToast());
		rec.findViewById(R.id.tvGender).performClick();
		wheel(rec, 0);
		forward.performClick();
		assertEquals(rec.getString(R.string.code_address_empty), ShadowToast.getTextOfLatestToast());
		rec.findViewById(R.id.tvCurrentAddress).performClick();
		answer(rec, WidgetWheelArea.class, w -> w.findViewById(R.id.tvOK).performClick());
		forward.performClick();
		waitUntil(() -> rec.findViewById(R.id.menu_internal) != null);
		forward.performClick();
		assertEquals(rec.getString(R.string.code_photo_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("小芳", rec.getRecommendReq().optString("nn"));
		assertEquals(1, rec.getRecommendReq().optInt("gd"));
	}
}
