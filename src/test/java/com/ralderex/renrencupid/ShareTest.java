package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatActivity;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A profile's share bar, or a chat's title bar, hands it to a social network or as a card to a friend's chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private AppUser fang;

	@Before
	public void setUp() throws Exception {
		startBackend();
		fang = signUp("13811110001", "王芳", 2, 1);
	}

	@After
	public void tearDown() {
		stopBackend();
	}

	/** Opens the user's profile, taps Share and picks the share bar's item at pos; returns the profile. */
	private static FriendInfoActivity shareProfile(AppUser user, String name, int pos) {
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, new Intent()
				.putExtra("fid", user.getUid()).putExtra("gender", user.getGender()).putExtra("name", name)).setup().get();
		assertTrue(waitUntil(() -> info.findViewById(R.id.btnMail).isEnabled()));
		info.findViewById(R.id.btnConnect).performClick();
		IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(23, req.requestCode);
		ShareBarActivity bar = Robolectric.buildActivity(ShareBarActivity.class, req.intent).setup().get();
		GridView grid = (GridView) bar.findViewById(R.id.share_to);
		grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
		assertTrue(bar.isFinishing());
		shadowOf(info).receiveResult(req.intent, shadowOf(bar).getResultCode(), shadowOf(bar).getResultIntent());
		return info;
	}

	/** Sends the user's profile as a card: the friend list it opens, with the first friend tapped. */
	private static MyFriends2Activity tapFirstFriendForCard(AppUser user, String name) {
		return tapFirstFriendForCard(shadowOf(shareProfile(user, name, 0)).getNextStartedActivity());
	}

	private static MyFriends2Activity tapFirstFriendForCard(Intent pick) {
		assertEquals(MyFriends2Activity.class.getName(), pick.getComponent().getClassName());
		MyFriends2Activity friends = Robolectric.buildActivity(MyFriends2Activity.class, pick).setup().get();
		ListView lv = (ListView) friends.findViewById(R.id.lvPhoneBook);
		assertTrue(waitUntil(() -> textOf(lv).contains("李雷")));
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		return friends;
	}

	@Test
	public void profileGoesToTheChosenNetworkAndTheUserIsTold() throws Exception {
		signUp("13811110002", "李雷", 1, 1);
		shareProfile(fang, "王芳", 2);

		UMSocialService um = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals(SHARE_MEDIA.WEIXIN, um.lastPlatform);
		assertTrue(um.lastContent, um.lastContent.contains("王芳"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appItselfSendsAProfileCardToTheChosenFriendsChat() throws Exception {
		AppUser lei = signUp("13811110002", "李雷", 1, 1);
		AppUser wei = signUp("13811110003", "张伟", 1, 1);
		befriend("13811110002");
		EasemobUtils.login(wei.getMid(), wei.getMpwd(), null);

		MyFriends2Activity friends = tapFirstFriendForCard(fang, "王芳");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(textOf(confirm.getWindow().getDecorView()).contains("李雷"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent chat = nextStarted(friends);
		assertEquals(lei.getMid(), chat.getStringExtra("userId"));
		Activity sent = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertTrue(textOf(sent.findViewById(R.id.chat_list)).contains("王芳"));

		// 李雷 finds the card in his chat with 张伟, with the attributes that open 王芳's profile
		AppContext.signin(RuntimeEnvironment.getApplication(), lei, true);
		EasemobUtils.login(lei.getMid(), lei.getMpwd(), null);
		EMMessage card = EMChatManager.getInstance().getConversation(wei.getMid()).getLastMessage();
		assertEquals("U", card.getStringAttribute("message_type", null));
		assertEquals(fang.getUid(), card.getIntAttribute("id", 0));
		assertEquals(2, card.getIntAttribute("gd", 0));
		assertEquals(1, card.getIntAttribute("st", 0));
		assertEquals("王芳", card.getStringAttribute("nn", null));
		assertEquals("head" + fang.getUid(), card.getStringAttribute("ph", null));
		assertEquals("[名片] 王芳", card.getBody().getMessage());
		Activity got = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", wei.getMid())).setup().get();
		View row = ((ListView) got.findViewById(R.id.chat_list)).getChildAt(0);
		assertTrue(textOf(row).contains("王芳\n28岁 170cm"));
	}

	@Test
	public void aChatPartnersCardGoesFromTheChatToAPickedFriend() throws Exception {
		AppUser lei = signUp("13811110002", "李雷", 1, 1);
		AppUser wei = signUp("13811110003", "张伟", 1, 1);
		befriend("13811110002");
		EasemobUtils.login(wei.getMid(), wei.getMpwd(), null);

		Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", fang.getMid())).setup().get();
		chat.findViewById(R.id.action_right).performClick();
		MyFriends2Activity friends = tapFirstFriendForCard(nextStarted(chat));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robolectric.buildActivity(ChatActivity.class, nextStarted(friends)).setup();
		AppContext.signin(RuntimeEnvironment.getApplication(), lei, true);
		EasemobUtils.login(lei.getMid(), lei.getMpwd(), null);
		assertEquals(fang.getUid(), EMChatManager.getInstance().getConversation(wei.getMid()).getLastMessage().getIntAttribute("id", 0));

		// a system user's chat has no such button
		Activity admin = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "admin")).setup().get();
		assertEquals(View.GONE, admin.findViewById(R.id.action_right).getVisibility());
	}

	@Test
	public void aCardIsNotSentToThePersonOnIt() throws Exception {
		AppUser lei = signUp("13811110002", "李雷", 1, 1);
		AppUser wei = signUp("13811110003", "张伟", 1, 1);
		befriend("13811110002");

		tapFirstFriendForCard(lei, "李雷");
		assertEquals("不能把名片发给本人", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
