package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 任务。TaskCategoryFragment 放在 task_fragment 里，任务列表和任务详情压栈替换它；
 * 标题栏由当前的 fragment 设置。
 */
public class TaskActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.task_fragment, new TaskCategoryFragment()).commit();
		}
	}

	/**
	 * 标题栏，含 action_title 和 action_left。
	 */
	public View getTaskBar() {
		return findViewById(R.id.task_bar);
	}
}
