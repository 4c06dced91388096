package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.ralderex.renrencupid.content.AppUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/** Chat sign-in, a chat opened from a profile, what arrives and its notice, the conversation list, system users. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		startBackend();
	}

	@After
	public void tearDown() {
		stopBackend();
	}

	private static ListView chatTab(MainTabActivity main) {
		main.findViewById(R.id.main_tab_chat).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) main.findViewById(R.id.chat_history_list);
	}

	private static int avatarOf(ListView lv, int row) {
		ImageView iv = (ImageView) lv.getChildAt(row).findViewById(R.id.chat_avatar);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void textSentFromAProfileShowsInTheChatAndTheChatTab() throws Exception {
		AppUser lei = signUp("13822220001", "李雷", 1, 1);
		AppUser wei = signUp("13822220002", "张伟", 1, 1);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(wei.getMid(), EMChatManager.getInstance().getCurrentUser());

		Activity profile = Robolectric.buildActivity(UserInfoActivity.class, new Intent()
				.putExtra("user_id", lei.getUid()).putExtra("user_gender", 1)
				.putExtra("user_marital_status", 1).putExtra("user_nick_name", "李雷")).setup().get();
		assertTrue(waitUntil(() -> profile.findViewById(R.id.btnMail).isShown()));
		profile.findViewById(R.id.btnMail).performClick();
		Intent open = nextStarted(profile);
		assertEquals(lei.getMid(), open.getStringExtra("userId"));

		Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("你好，周末有空吗");
		chat.findViewById(R.id.chat_send).performClick();
		assertTrue(waitUntil(() -> textOf(chat.findViewById(R.id.chat_list)).contains("你好，周末有空吗")));

		ListView lv = chatTab(main);
		assertTrue(waitUntil(() -> textOf(lv).contains("李雷") && avatarOf(lv, 0) != R.drawable.default_photo));
		assertTrue(textOf(lv).contains("你好，周末有空吗"));
		assertEquals("李雷", RrhnApplication.<RrhnApplication>getInstance().getRrhnUserName(lei.getMid()));
	}

	private static boolean chatBadge(MainTabActivity main) {
		return ((TextView) main.findViewById(R.id.main_tab_chat)).getCompoundDrawables()[2] != null;
	}

	@Test
	public void anOpenChatShowsItsPartnersMessageAndAnyOtherGivesTheChosenNotice() throws Exception {
		AppUser lei = signUp("13822220001", "李雷", 1, 1);
		AppUser mei = signUp("13822220003", "韩梅梅", 2, 1);
		AppUser wei = signUp("13822220002", "张伟", 1, 1);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", lei.getMid())).setup().get();
		receive(lei.getMid(), wei, "在吗");
		assertTrue(waitUntil(() -> textOf(chat.findViewById(R.id.chat_list)).contains("在吗")));
		assertFalse(chatBadge(main));

		// the default notification sound and a vibration, each only when its switch is on
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
		// the ringer is not silent, so the notification sound plays
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		RrhnApplication.getInstance().setNoticeVibrate(false);
		receive(mei.getMid(), wei, "你好");
		assertTrue(chatBadge(main));
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		assertEquals(0, vibrator.getMilliseconds());
		// one's own send is no arrival: neither sound nor vibration
		RrhnApplication.getInstance().setNoticeVibrate(true);
		((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
		chat.findViewById(R.id.chat_send).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(textOf(chat.findViewById(R.id.chat_list)).contains("在的"));
		assertEquals(1, sounds.size());
		assertEquals(0, vibrator.getMilliseconds());
		RrhnApplication.getInstance().setNoticeSound(false);
		receive(mei.getMid(), wei, "还在吗");
		assertEquals(1, sounds.size());
		assertTrue(vibrator.getMilliseconds() > 0);
	}

	@Test
	public void systemUsersShowFixedNamesAndIconsAndTheVisitorOneOpensVisitors() throws Exception {
		AppUser wei = signUp("13822220002", "张伟", 1, 1);
		receive("admin", wei, "欢迎");
		receive("tips", wei, "完善资料");
		receive("visitor", wei, "有人看过你");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ListView lv = chatTab(main);
		assertTrue(waitUntil(() -> lv.getChildCount() == 3));
		// the chat sign-in files the system users under the first letter of their names
		assertEquals("A", RrhnApplication.<RrhnApplication>getInstance().getContactList().get("admin").getHeader());

		// newest first
		assertEquals("访客\n", textOf(lv.getChildAt(0).findViewById(R.id.chat_name)));
		assertEquals(R.drawable.ic_visitor, avatarOf(lv, 0));
		assertEquals("小贴士\n", textOf(lv.getChildAt(1).findViewById(R.id.chat_name)));
		assertEquals(R.drawable.chat_alert_msg, avatarOf(lv, 1));
		assertEquals("系统消息\n", textOf(lv.getChildAt(2).findViewById(R.id.chat_name)));
		assertEquals(R.drawable.chat_sys_msg, avatarOf(lv, 2));

		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		Intent next = nextStarted(main);
		assertEquals(VisitorsActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(VisitorsActivity.class, next).setup();
	}

	@Test
	public void systemUsersAndMidsAreToldApart() {
		RrhnApplication app = RrhnApplication.getInstance();
		assertTrue(app.isSystemUser("admin") && app.isSystemUser("tips") && app.isSystemUser("visitor"));
		assertFalse(app.isSystemUser("Admin") || app.isSystemUser("10001rrhn"));

		assertEquals("系统消息", app.getRrhnUserName("admin"));
		assertEquals("访客", app.getRrhnUserName("visitor"));
		// a mid is the numeric user id up to the first 'r'
		assertEquals("", app.getRrhnUserName("10001"));
		assertEquals("", app.getRrhnUserName("rrhn"));
		assertEquals("", app.getRrhnUserName("u10001rrhn"));
		assertEquals("12a3rrhn", app.getRrhnUserName("12a3rrhn"));
		// nobody known by it: the mid itself
		assertEquals("10999rrhn", app.getRrhnUserName("10999rrhn"));
	}

	/** A message to the user, sent as that account; the user is then signed in to chat again. */
	private static void receive(String from, AppUser to, String text) {
		EMCallBack none = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
		EMChatManager.getInstance().login(from, "pwd", none);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody(text));
		msg.setReceipt(to.getMid());
		EMChatManager.getInstance().sendMessage(msg);
		EMChatManager.getInstance().login(to.getMid(), "pwd", none);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
