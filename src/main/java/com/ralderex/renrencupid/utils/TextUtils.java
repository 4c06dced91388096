package com.ralderex.renrencupid.utils;

import android.content.Context;
import android.widget.TextView;

import com.ralderex.renrencupid.R;

/**
 * 文本工具。长度按显示宽度计：汉字等非 ASCII 字符算 2，ASCII 字符算 1。
 */
public class TextUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static int getLen(String text) {
		int len = 0;
		for (int i = 0; i < text.length(); i++)
			len += text.charAt(i) < 0x80 ? 1 : 2;
		return len;
	}

	/** 超过 maxLen 时截断并加省略号 */
	public static String cutText(String text, int maxLen) {
		return cutText(text, maxLen, true, null);
	}

	public static String cutText(String text, int maxLen, boolean ellipsis) {
		return cutText(text, maxLen, ellipsis, null);
	}

	/**
	 * 截到 maxLen 以内（省略号占 2），ellipsis 为 true 时截断处加 "…"；textLen[0] 返回结果的长度。
	 */
	public static String cutText(String text, int maxLen, boolean ellipsis, int[] textLen) {
		String result = text;
		int len = getLen(text);
		if (len > maxLen) {
			int limit = ellipsis ? maxLen - 2 : maxLen;
			int i = 0;
			len = 0;
			while (i < text.length()) {
				int w = text.charAt(i) < 0x80 ? 1 : 2;
				if (len + w > limit)
					break;
				len += w;
				i++;
			}
			result = text.substring(0, i);
			if (ellipsis) {
				result += "…";
				len += 2;
			}
		}
		if (textLen != null)
			textLen[0] = len;
		return result;
	}

	/** 年龄范围，0 表示该端不限，两端都不限时为空串 */
	public static String formatAgeRange(Context context, int start, int end) {
		return formatRange(context, String.valueOf(start), String.valueOf(end), start == 0, end == 0,
				R.string.age_format_bellow, R.string.age_format_above, R.string.age_format_area);
	}

	/** 身高范围，0 表示该端不限 */
	public static String formatHeightRange(Context context, int start, int end) {
		return formatRange(context, String.valueOf(start), String.valueOf(end), start == 0, end == 0,
				R.string.height_format_bellow, R.string.height_format_above, R.string.height_format_area);
	}

	/** 收入范围，传入两端的文字，null 表示该端不限 */
	public static String formatIncomeRange(Context context, String start, String end) {
		return formatRange(context, start, end, start == null, end == null,
				R.string.income_format_bellow, R.string.income_format_above, R.string.income_format_area);
	}

	private static String formatRange(Context context, String start, String end, boolean noStart,
			boolean noEnd, int bellow, int above, int area) {
		if (noStart && noEnd)
			return "";
		if (noStart)
			return context.getString(bellow, end);
		if (noEnd)
			return context.getString(above, start);
		return context.getString(area, start, end);
	}

	/**
	 * Lets the view take all its lines (noLimit), then caps it at maxLines once the text is laid
	 * out in full and has more lines than that.
	 */
	public static void foldAfterLayout(final TextView view, final int maxLines, final int noLimit) {
		view.setMaxLines(noLimit);
		view.post(new Runnable() {
			@Override
			public void run() {
				view.setMaxLines(view.getLineCount() > maxLines ? maxLines : noLimit);
			}
		});
	}
}
