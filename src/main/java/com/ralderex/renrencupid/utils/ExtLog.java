package com.ralderex.renrencupid.utils;

import android.util.Log;

/** 日志输出：按级别过滤的格式化日志，带调用者的类名和行号 */
public class ExtLog {
	public static final boolean TurnOn = true;
	public static final boolean TurnOff = false;

	private static final String TAG = "RRHN";

	/** 输出的最低级别（android.util.Log 的级别） */
	private final int mLevel;
	private final boolean mOn;

	public ExtLog(int level, boolean on) {
		mLevel = level;
		mOn = on;
	}

	public void v(String format, Object... args) {
		print(Log.VERBOSE, format, args);
	}

	public void d(String format, Object... args) {
		print(Log.DEBUG, format, args);
	}

	public void i(String format, Object... args) {
		print(Log.INFO, format, args);
	}

	public void w(String format, Object... args) {
		print(Log.WARN, format, args);
	}

	public void e(String format, Object... args) {
		print(Log.ERROR, format, args);
	}

	/** 条件不成立时以错误级别记录 */
	public void assertTrue(boolean condition, String format, Object... args) {
		if (!condition) {
			print(Log.ERROR, "assert failed: " + format, args);
		}
	}

	/** 对象为空时以错误级别记录，format 说明是哪个对象 */
	public void assertNotNull(Object obj, String format, Object... args) {
		if (obj == null) {
			print(Log.ERROR, "null: " + format, args);
		}
	}

	private void print(int priority, String format, Object... args) {
		if (!mOn || priority < mLevel) {
			return;
		}
		String msg = (args == null || args.length == 0) ? format : String.format(format, args);
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length > 2) {
			StackTraceElement caller = stack[2];
			String cls = caller.getClassName();
			msg = cls.substring(cls.lastIndexOf('.') + 1) + "(" + caller.getLineNumber() + "): " + msg;
		}
		Log.println(priority, TAG, msg);
	}
}
