/*
 * Backs a list of Task rows whose layout is picked once, from the category string given at
 * construction. A category containing "newbielist" gets the newbie row, which shows an icon,
 * title, detail and a completed mark. One containing "dailylist" gets the daily row, which shows
 * an icon, title, score and completion count. getView inflates a row only when no recycled view is
 * passed in. It then hands the view and the task at that position to the matching apply method,
 * which rewrites the row's fields so a reused row keeps nothing from its earlier task.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.Task;
import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private final Context mContext;
	
	/**
	 * Final, so every row this adapter creates or recycles comes from the same layout, and the
	 * view lookups in the apply methods find the ids they expect.
	 */
	private final String mCategory;
	
	private final ArrayList<Task> mTasks;
	
	public TaskListAdapter(Context context, String category, ArrayList<Task> tasks) {
		mContext = context;
		mCategory = category;
		mTasks = tasks;
	}

	@Override
	public int getCount() {
		return mTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return mTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// contains is a substring test, and newbie is checked first, so a category holding
			// both words gets the newbie layout.
			if (mCategory.contains("newbielist")){
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.task_item_newbie, parent, false);
				applyDpoNewbieTask(convertView, mTasks.get(position));
			} else if (mCategory.contains("dailylist")){
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.task_item_daily, parent, false);
				applyDpoDailyTask(convertView, mTasks.get(position));
			} else {
				elog.assertTrue(false, "Never running to here!!!");
			}
		} else if (mCategory.contains("newbielist")){
			applyDpoNewbieTask(convertView, mTasks.get(position));
		} else if (mCategory.contains("dailylist")){
			applyDpoDailyTask(convertView, mTasks.get(position));
		}
		
		return convertView;
	}
	
	private void applyDpoNewbieTask(View view, Task task) {
		ImageView  vIcon = (ImageView) view.findViewById(R.id.task_icon);
		// A nonzero result from loadIcon hides the icon with INVISIBLE, which keeps its space in
		// the row. A zero result shows it again, which matters when the view is recycled from a
		// task whose icon was hidden.
		if (task.loadIcon(vIcon) != 0){
			vIcon.setVisibility(View.INVISIBLE);
		} else {
			vIcon.setVisibility(View.VISIBLE);
		}
		
		TextView vTitle = (TextView) view.findViewById(R.id.task_title);
		vTitle.setText(task.mTitle);
		
		TextView vDetail = (TextView) view.findViewById(R.id.task_detail);
		vDetail.setText(task.mDetail);
		
		ImageView vState = (ImageView) view.findViewById(R.id.task_completed);
		// state 2 marks a completed task
		if (task.mState != 2){
			vState.setVisibility(View.INVISIBLE);
		} else {
			vState.setVisibility(View.VISIBLE);
		}
	}
	
	private void applyDpoDailyTask(View view, Task task) {
		ImageView vIcon = (ImageView) view.findViewById(R.id.task_icon);
		if (task.loadIcon(vIcon) != 0){
			vIcon.setVisibility(View.INVISIBLE);
		} else {
			vIcon.setVisibility(View.VISIBLE);
		}

		TextView vTitle = (TextView) view.findViewById(R.id.task_title);
		vTitle.setText(task.mTitle);
		
		TextView vScore = (TextView) view.findViewById(R.id.task_score);
		vScore.setText(String.valueOf(task.mScore));
		
		TextView vCompletions = (TextView) view.findViewById(R.id.task_completions);
		String fmt = mContext.getResources().getString(R.string.task_completions);
		// The format receives the completion count first and the maximum second, so a task with 3
		// of 5 done passes 3, then 5.
		String msg = String.format(fmt, task.mCompletions, task.mMaxCompletions);
		vCompletions.setText(msg);
	}

}
