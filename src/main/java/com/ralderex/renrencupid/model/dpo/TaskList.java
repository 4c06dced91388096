/*
 * Splits a task response into a newbie tip string, a newbie task list and a daily task list, using
 * the key names published as constants on Task. Each array element becomes a Task, kept in array
 * order. Missing keys give an empty tip or an empty list, and only a null JSON object leaves all
 * three fields null.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表
 */
public final class TaskList {
	private static ExtLog elog = new ExtLog(
			4, ExtLog.TurnOn);

	/** 新手任务提示 */
	public final String mNewbieTip;

	/** 新手任务列表 */
	public final ArrayList<Task> mNewbieTasks;
	/** 日常任务列表 */
	public final ArrayList<Task> mDailyTasks;

	public TaskList(JSONObject json) throws JSONException {
		elog.assertNotNull(json, "para json");
		if (json == null) {
			mNewbieTip = null;
			mNewbieTasks = null;
			mDailyTasks = null;
		} else {
			if (!json.isNull(Task.TASK_TIP_NEWBIE)) {
				mNewbieTip = json.getString(Task.TASK_TIP_NEWBIE);
			} else {
				mNewbieTip = "";
			}
			// Any element that is not a JSON object makes getJSONObject throw, so one bad task
			// aborts the whole TaskList rather than being skipped.
			if (!json.isNull(Task.TASK_CATEGORY_NEWBIE)) {
				JSONArray lists = json.getJSONArray(Task.TASK_CATEGORY_NEWBIE);
				mNewbieTasks = new ArrayList<Task>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mNewbieTasks.add( new Task(lists.getJSONObject(i)) );
				}
			} else {
				mNewbieTasks = new ArrayList<Task>();
				mNewbieTasks.clear();
			}
			// The daily list is filled only after the newbie list succeeds; the order matters only
			// in that a failure in either throws out of the constructor.
			if (!json.isNull(Task.TASK_CATEGORY_DAILY)) {
				JSONArray lists = json.getJSONArray(Task.TASK_CATEGORY_DAILY);
				mDailyTasks = new ArrayList<Task>();
				for ( int i = 0; i < lists.length(); i ++ ) {
					mDailyTasks.add( new Task(lists.getJSONObject(i)) );
				}
			} else {
				mDailyTasks = new ArrayList<Task>();
				mDailyTasks.clear();
			}
		}
	}

}
