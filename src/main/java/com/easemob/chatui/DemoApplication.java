package com.easemob.chatui;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatui.domain.User;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base application of the chat UI. It starts the chat SDK, keeps the chat account, the contacts
 * and the notice settings, and has hooks the app overrides to show its own users and screens.
 */
public class DemoApplication extends Application {
	private static final String PREF_NAME = "chat_settings";
	private static final String KEY_SOUND = "notice_sound";
	private static final String KEY_VIBRATE = "notice_vibrate";

	// The app's subclass sets this too, so getInstance returns it.
	protected static DemoApplication instance;
	private String userName;
	private String password;
	private Map<String, User> contactList = new HashMap<String, User>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		EMChatManager.getInstance().init(this);
	}

	/**
	 * Typed by the caller, e.g. {@code RrhnApplication app = RrhnApplication.getInstance();}
	 */
	@SuppressWarnings("unchecked")
	public static <T extends DemoApplication> T getInstance() {
		return (T) instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	}

	// 新消息提示音
	public boolean getNoticeSound() {
		return prefs().getBoolean(KEY_SOUND, true);
	}

	public void setNoticeSound(boolean on) {
		prefs().edit().putBoolean(KEY_SOUND, on).commit();
	}

	// 新消息振动
	public boolean getNoticeVibrate() {
		return prefs().getBoolean(KEY_VIBRATE, true);
	}

	public void setNoticeVibrate(boolean on) {
		prefs().edit().putBoolean(KEY_VIBRATE, on).commit();
	}

	// 以下由应用覆盖

	public void chatLogin() {
	}

	public void goFriendInfoActivity(Activity activity, int friendId, int gender, String nickName) {
	}

	public void goCommentActivity(Activity activity, int friendId, int gender, String impressionId,
			String impressionContent, String commentId) {
	}

	public void goLoginActivity() {
	}

	public void goMainActivity(Activity activity) {
	}

	public void goVisitorsActivity(Activity activity) {
	}

	public void goPresentFriendActivity(Activity activity, String mid) {
	}

	/**
	 * Shows the user's name and avatar; by default the name is the mid.
	 */
	public void loadRrhnUserInfo(TextView tv, ImageView iv, String mid) {
		if (tv != null) {
			tv.setText(mid);
		}
	}

	public String getRrhnUserName(String mid) {
		return mid;
	}

	public boolean isSystemUser(String mid) {
		return false;
	}

	public List<AbstractMap.SimpleEntry<String, String>> getResourceAreaItem(int area) {
		return new ArrayList<AbstractMap.SimpleEntry<String, String>>();
	}

	public int getCurrentUserGender() {
		return 0;
	}

	public void loadUserPhoto(ImageView iv, String photo) {
	}
}
