package com.ralderex.renrencupid.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chatui.DemoApplication;
import com.ralderex.renrencupid.utils.EasemobUtils;

/**
 * Holds the signed-in user. The account is kept in SharedPreferences, so a restart stays signed
 * in; a signed-out user has uid 0.
 */
public final class AppContext {
	private static final String ACCOUNT_FILE = "RRHNAccount";
	private static final String KEY_UID = "uid";
	private static final String KEY_SID = "sid";
	private static final String KEY_MID = "mid";
	private static final String KEY_MPWD = "mpwd";
	private static final String KEY_GENDER = "gd";
	private static final String KEY_MARRIED = "st";
	private static final String KEY_NAME = "nn";
	private static final String KEY_PHOTO = "ph";

	private static AppUser sCurrentUser = null;

	private AppContext() {
	}

	/**
	 * Never null. The stored account is read on first use, from the application's preferences.
	 */
	public static synchronized AppUser getCurrentUser() {
		if (sCurrentUser == null) {
			DemoApplication app = DemoApplication.getInstance();
			if (app == null)
				return new AppUser();
			sCurrentUser = loadUserAccount(app);
		}
		return sCurrentUser;
	}

	/**
	 * @param registered the account has finished registration; only then is it stored. An account
	 * still registering is stored by saveUserAccount when registration completes.
	 */
	public static synchronized void signin(Context ctx, AppUser user, boolean registered) {
		sCurrentUser = user;
		if (registered)
			saveUserAccount(ctx);
		else
			prefs(ctx).edit().clear().commit();
	}

	public static synchronized void signout(Context ctx) {
		chatLogout();
		sCurrentUser = new AppUser();
		prefs(ctx).edit().clear().commit();
	}

	/** 保存当前用户到 SharedPreferences */
	public static synchronized void saveUserAccount(Context ctx) {
		AppUser user = getCurrentUser();
		prefs(ctx).edit()
				.putInt(KEY_UID, user.getUid())
				.putString(KEY_SID, user.getSid())
				.putString(KEY_MID, user.getMid())
				.putString(KEY_MPWD, user.getMpwd())
				.putInt(KEY_GENDER, user.getGender())
				.putInt(KEY_MARRIED, user.getMarried())
				.putString(KEY_NAME, user.getName())
				.putString(KEY_PHOTO, user.getPhoto())
				.commit();
	}

	/** 退出聊天账号，进入主界面后重新登录 */
	public static void chatLogout() {
		EasemobUtils.logout();
	}

	private static AppUser loadUserAccount(Context ctx) {
		SharedPreferences sp = prefs(ctx);
		AppUser user = new AppUser();
		user.setUid(sp.getInt(KEY_UID, 0));
		user.setSid(sp.getString(KEY_SID, null));
		user.setMid(sp.getString(KEY_MID, null));
		user.setMpwd(sp.getString(KEY_MPWD, null));
		user.setGender(sp.getInt(KEY_GENDER, 0));
		user.setMarried(sp.getInt(KEY_MARRIED, 0));
		user.setName(sp.getString(KEY_NAME, null));
		user.setPhoto(sp.getString(KEY_PHOTO, null));
		return user;
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
	}
}
