/*
 * Holds fixed app identity strings and wraps one private SharedPreferences file, named by
 * CONFIG_FILE, for typed get and set calls. The getters return 0, 0L or "" when a key is absent,
 * so an absent key looks the same as a stored default. The setters write a single key and commit
 * it synchronously. firstTimeRead returns true once and records that it has done so, and later
 * calls return false.
 */
package com.ralderex.renrencupid.config;

import android.content.Context;
import android.content.SharedPreferences;

/**应用配置*/
public class AppConfig {
	/**开发者名称*/
	private static final String coName = "ralderex";
	
	/**应用名称*/
	private static final String appEnName = "RRHN";
	
	/**通信协议版本号*/
	private static final String protocolVer = "1"; 
	
	/**
	 * Every setting and the first-read flag share this file name, so renaming it leaves earlier
	 * stored values unreadable through these methods.
	 */
	private static final String CONFIG_FILE = "RRHNConfig";
    
    private static final String FIRST_READ_KEY = "first_read";
	
	public static String getCoName() {
		return coName;
	}

	public static String getAppEnName() {
		return appEnName;
	}

	public static String getProtocolVersion() {
		return protocolVer;
	}
	
	/** 推送应用 ID，当前为空 */
	public static String getAppPushId() {
		return "";
	}
    
    private static void setFirstTimeRead(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FIRST_READ_KEY, "1");
        editor.commit();
    }

    /**
     * Any stored value other than "1", including none at all, counts as first time. The flag is
     * then written, so only the first caller sees true.
     */
    public static boolean firstTimeRead(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                CONFIG_FILE, Context.MODE_PRIVATE);
        String v = preferences.getString(FIRST_READ_KEY, null);
        boolean ret = !("1".equals(v));

        if (ret) {
            setFirstTimeRead(context);
        }
        return ret;
    }
    
    /**
     * A key must be read with the type it was written with. SharedPreferences throws
     * ClassCastException when, for example, getInt meets a String value.
     */
    public static int getAppSettingInt(Context context, String key) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return prefer.getInt(key, 0);
    }
    
    public static long getAppSettingLong(Context context, String key) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return prefer.getLong(key, 0);
    }
    
    public static String getAppSetting(Context context, String key) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return prefer.getString(key, "");
    }
    
    public static void setAppSetting(Context context, String key, String value) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        // commit writes to storage before returning, so calling it on the UI thread blocks that
        // thread for the write.
        editor.putString(key, value).commit();
    }
    
    public static void setAppSettingInt(Context context, String key, int value) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(key, value).commit();
    }
    
    public static void setAppSettingLong(Context context, String key, long value) {
        SharedPreferences prefer = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(key, value).commit();
    }
}
