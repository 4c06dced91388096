package com.ralderex.renrencupid.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备信息与软键盘等系统辅助方法。
 */
public class SysUtils {

	/**
	 * 设备 IMEI；取不到（无电话模块或无权限）时用 ANDROID_ID 代替。
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id;
	}

	/**
	 * 本机号码，去掉 +86 前缀；取不到时返回 null。
	 */
	public static String getPhoneNumber(Context context) {
		String pn = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			pn = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (pn == null || pn.length() == 0)
			return null;
		if (pn.startsWith("+86"))
			pn = pn.substring(3);
		return pn;
	}

	/** 屏幕大小（像素），含状态栏 */
	public static Rect getWindowRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void showSoftKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null)
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
