/*
 * Shows either the newbie or the daily task list, chosen by the "category" argument read in
 * onCreate. On every start it titles the host TaskActivity's bar and subscribes to the default
 * EventBus. It then paints any TaskList already cached in AppDpo and asks AppDpo to reload. A
 * TASK_LIST_CHANGED event repaints the list through applyDto, and the subscription lasts only from
 * onStart to onStop.
 */
package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.TaskListAdapter;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Task;
import com.ralderex.renrencupid.model.dpo.TaskList;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class TaskListFragment extends Fragment {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Set once in onCreate and read by the contains checks in onActivityCreated, onStart and
	 * applyDto. Matching is by substring, so a category containing both "newbielist" and
	 * "dailylist" takes the newbie branch.
	 */
	private String mCategory = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with an arguments Bundle. A missing "category" key yields
		// null, which makes the later contains calls throw.
		mCategory = getArguments().getString("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.task_list, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The tip row is used only for newbie tasks. Hiding it here keeps it off screen before the
		// first applyDto runs.
		if (!mCategory.contains("newbielist")) {
			getView().findViewById(R.id.task_tip).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// init view
		{
			// Assumes the host is a TaskActivity. The title and back button live in that
			// activity's bar rather than in this fragment's layout, so they are set again on every
			// start.
			View vBar = ((TaskActivity) getActivity()).getTaskBar();
			TextView vTitle = (TextView) vBar.findViewById(R.id.action_title);
			if (mCategory.contains("newbielist")) {
				vTitle.setText(R.string.task_list_newbie);
			} else if (mCategory.contains("dailylist")) {
				vTitle.setText(R.string.task_list_daily);
			} else {
				elog.assertTrue(false, "Never running to here!!!");
			}

			View vLeft = vBar.findViewById(R.id.action_left);
			vLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fm = getFragmentManager();
					// Back returns to the fragment that was below this one in the back stack.
					fm.popBackStack();
				}
			});
		}
				
		// Registering before the load is started lets a TASK_LIST_CHANGED posted by that load
		// reach this fragment.
		EventBus.getDefault().register(this);
		
		// A cached list is shown at once. With no cache the list stays empty until the change
		// event arrives.
		TaskList list = AppDpo.getInstance().getTaskList();
		if (list != null) {
			applyDto(list);
		}
		AppDpo.getInstance().loadTaskList(getActivity());
		
		elog.d("TODO: get dto task list null, start loading view ...");
		
		// refresh score
		AppDpo.getInstance().loadScoreInfo(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * EventBus calls this on the main thread for each DpoEvent posted while registered. Other
	 * event types are only logged by their ordinal.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case TASK_LIST_CHANGED:
		{
			TaskList list = AppDpo.getInstance().getTaskList();
			if (list != null) {
				applyDto(list);
			}
			break;
		}
		default:
			elog.i("received a unexpected event(%d)!", event.getEventType()
					.ordinal());
			break;
		}
	}

	/**
	 * Builds a new adapter on each call instead of updating the old one. Newbie lists show the tip
	 * text and ignore item taps. Daily lists hide the tip and open a TaskDetailFragment for the
	 * tapped Task.
	 */
	private void applyDto(TaskList list) {
		elog.assertNotNull(list, "para list");
		elog.assertNotNull(list.mNewbieTasks, "NewbieTaskList");
		elog.assertNotNull(list.mDailyTasks, "DailyTaskList");

		TextView tipView = (TextView) getView().findViewById(R.id.task_tip);
		ListView tasksView = (ListView) getView().findViewById(R.id.task_list);

		if (mCategory.contains("newbielist")) {
			tipView.setText(list.mNewbieTip);
            // Clears a listener that an earlier call may have set.
            tasksView.setOnItemClickListener(null);
			tasksView.setAdapter(new TaskListAdapter(getActivity(), mCategory, list.mNewbieTasks));
		} else if (mCategory.contains("dailylist")) {			
			tipView.setVisibility(View.GONE);
			
			tasksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					// TaskListAdapter must return Task objects from getItem for this cast to hold.
					Task task = (Task) ((Adapter) l.getAdapter()).getItem(position);

					TaskDetailFragment f = new TaskDetailFragment(task);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.task_fragment, f);
					// The back-stack entry lets the bar's back button, which pops the stack,
					// return to this list.
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			tasksView.setAdapter(new TaskListAdapter(getActivity(), mCategory, list.mDailyTasks));
		} else {
			elog.assertTrue(false, "Never running to here!!!");
		}
	}
}
