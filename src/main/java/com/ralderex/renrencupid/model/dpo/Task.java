/*
 * Models one task item from the server: type, title, icon link, reward points, progress count and
 * limit, state and text. Each is read from its JSON key with -1 or empty-string defaults, and with
 * -2 or null when the whole object is null. The raw JSON text is kept in mJson. Lookup methods
 * turn type and state codes into display names through static maps. loadIcon shows the icon from a
 * local file named by an MD5 hash of the link, falling back to an asynchronous load.
 */
package com.ralderex.renrencupid.model.dpo;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务
 * 注意：类成员与json属性一一对应
 */
public final class Task {
	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	// task category
	/** 新手任务 */
	public static final String TASK_CATEGORY_NEWBIE = "newbielist";
	/** 日常任务 */
	public static final String TASK_CATEGORY_DAILY = "dailylist";
	/** 新手任务提示 */
	public static final String TASK_TIP_NEWBIE = "newbietip";

	// task json property names.
	private static final String TASK_CLASS = "taskclass";
	/**
	 * The count of completions is read from "step" and the limit from "sum"; the type comes from
	 * the "taskclass" key above.
	 */
	private static final String TITLE = "title";
	private static final String ICON = "icon";
	private static final String SCORE = "score";
	private static final String COUNT = "step";
	private static final String LIMIT = "sum";
	private static final String STATE = "stat";
	private static final String NOTE = "note";
	private static final String DETAIL = "detail";

	/** 任务类型；此处使用int值 */
	public final int mType;
	/** 任务标题 */
	public final String mTitle;
	/** 任务显示的图标(URL地址) */
	public final String mIconUrl;
	/** 任务完成后获得的积分 */
	public final int mScore;
	/** 任务完成次数 */
	public final int mCompletions;
	/** 任务允许的完成次数上限 */
	public final int mMaxCompletions;
	/** 任务状态 */
	public final int mState;
	/** 任务描述(包含奖励) */
	public final String mDetail;
	/** 任务点击后提示 */
	public final String mNote;
	/** The json the task was read from, so that its page can be re-created */
	public final String mJson;

	/** 任务类型ID与描述的映射 */
	private static final SparseArray<String> TYPE_MAP = new SparseArray<String>(20);
	static {
		// Codes 2 to 4 and 12 to 14 map to the same names. Codes absent here, such as 6, fall back
		// to the default text in getTypeName.
		TYPE_MAP.put(1, "完善个人资料");
		TYPE_MAP.put(2, "增加粉丝");
		TYPE_MAP.put(3, "推荐语加热");
		TYPE_MAP.put(4, "邀请朋友");
		TYPE_MAP.put(5, "连续签到");
		TYPE_MAP.put(7, "邀请激活");
		TYPE_MAP.put(11, "新手任务");
		TYPE_MAP.put(12, "增加粉丝");
		TYPE_MAP.put(13, "推荐语加热");
		TYPE_MAP.put(14, "邀请朋友");
		TYPE_MAP.put(15, "签到");
		TYPE_MAP.put(1001, "完善个人资料");
		TYPE_MAP.put(1002, "关注一位异性");
	}
	/** 任务状态ID与描述的映射 */
	private static final SparseArray<String> STATE_MAP = new SparseArray<String>(20);
	static {
		STATE_MAP.put(0, "无效");
		STATE_MAP.put(1, "正常");
		STATE_MAP.put(2, "完成");
		STATE_MAP.put(3, "进行中");
	}

	public Task(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		// mJson is set before the branch, so it holds the full text even for keys the constructor
		// ignores. It is null only when json is null.
		mJson = json == null ? null : json.toString();
		if (json == null) {
			mType = -2;
			mTitle = null;
			mIconUrl = null;
			mScore = -2;
			mCompletions = -2;
			mMaxCompletions = -2;
			mState = -2;
			mDetail = null;
			mNote = null;
		} else {
			// A -1 marks a key missing from the JSON and a -2 marks a null JSON object, so code
			// using these numbers should test for both.
			if (!json.isNull(TASK_CLASS)) {
				mType = json.getInt(TASK_CLASS);
			} else {
				mType = -1;
			}
			if (!json.isNull(TITLE)) {
				mTitle = json.getString(TITLE);
			} else {
				mTitle = "";
			}
			if (!json.isNull(ICON)) {
				mIconUrl = json.getString(ICON);
			} else {
				mIconUrl = "";
			}
			if (!json.isNull(SCORE)) {
				mScore = json.getInt(SCORE);
			} else {
				mScore = -1;
			}
			if (!json.isNull(COUNT)) {
				mCompletions = json.getInt(COUNT);
			} else {
				mCompletions = -1;
			}
			if (!json.isNull(LIMIT)) {
				mMaxCompletions = json.getInt(LIMIT);
			} else {
				mMaxCompletions = -1;
			}
			if (!json.isNull(STATE)) {
				mState = json.getInt(STATE);
			} else {
				mState = -1;
			}
			if (!json.isNull(DETAIL)) {
				mDetail = json.getString(DETAIL);
			} else {
				mDetail = "";
			}
			if (!json.isNull(NOTE)) {
				mNote = json.getString(NOTE);
			} else {
				mNote = "";
			}
		}
	}

	/**
	 * getTypeName takes the code as a parameter instead of reading mType, so it works for any
	 * code. For example, getTypeName(15) gives "签到" and getTypeName(6) gives "未知任务类型".
	 */
	public String getTypeName(int type) {
		return TYPE_MAP.get(type, "未知任务类型");
	}

	/**
	 * getStateName(2) gives "完成", and any code outside 0 to 3, including the -1 and -2 markers,
	 * gives "未知任务状态".
	 */
	public String getStateName(int state) {
		return STATE_MAP.get(state, "未知任务状态");
	}
	
	/**
	 * 加载此任务的图标到指定的位图实体中，本地已有缓存时直接使用
	 * @param iv 指定加载图标的位图实体
	 * @return 0：成功 -1：iv无效 -2：图标URL无效 
	 */
	public int loadIcon(ImageView iv) {
		int ret = 0;

		// The view is checked first, so a null view returns -1 before the link is examined. A link
		// shorter than 20 characters returns -2 and loads nothing.
		if (iv == null) {
			ret = -1;
		} else if (20 > mIconUrl.length()) {
			ret = -2;
		} else {
			byte[] digest = null;
			String fname = null;
			String iconURL = mIconUrl;
			// hash URL and save as file name
			try {
				// The cache name is the hex form of the MD5 digest of the link, followed by the
				// text from its last dot onward. A link ending "/a/b.png" therefore gives the hex
				// digest plus ".png". A link with no dot, or with a dot only at index 0, gets no
				// suffix.
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(mIconUrl.getBytes());
				digest = md.digest();
				fname = BitConverter.toHexString(digest, 0, digest.length);
				if (mIconUrl.lastIndexOf('.') > 0) {
					fname += iconURL.substring(mIconUrl.lastIndexOf('.'));
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// Only the link handed to the download goes through PlatformConfig.getFullUrl. The
			// cache name was already derived from mIconUrl, so it does not depend on that call.
			iconURL = PlatformConfig.getFullUrl(iconURL);
			
			// A bitmap found under the cache name is shown at once. Otherwise
			// ImageUtils.loadImageAsync receives the view, the link and the cache name, and this
			// method returns 0 before that load finishes.
			Bitmap bm = LocalFileUtils.getBitmap(iv.getContext(), fname);
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(iv, iconURL, fname, 1, 1);
			}
		}

		return ret;
	}
}
