/*
 * Shows one Task model inside TaskActivity and takes over that activity's title bar while started.
 * The task comes from the one-argument constructor or, after the system re-creates the fragment,
 * from the "task" JSON in its arguments, parsed in onCreate. onStart registers with EventBus and
 * fills the views through applyDto, and onStop unregisters. Check-in events are therefore handled
 * only between those two calls. For the check-in task, a CHECKIN_CHANGED event refreshes the
 * action text and the completion count without rebuilding the task.
 */
package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Task;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailFragment extends Fragment {
	private final static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private Task mTask;

	/**
	 * EventBus calls this method on the main thread. Because registration lasts only from onStart
	 * to onStop, the fragment's view exists whenever it runs.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case CHECKIN_CHANGED:
			// task type 15 is the check-in task
			if (15 == mTask.mType) {
				TextView vTodo = (TextView) getView().findViewById(R.id.task_todo);
				vTodo.setEnabled(!AppContext.getCurrentUser().isCheckinToday(getActivity()));
				if ( AppDpo.getInstance().getCheckin() != null && AppDpo.getInstance().getCheckin().mCheckinContinuous > 0 ) {
					String fmt = getResources().getString(R.string.task_detail_type_checkin_continuous);
					String continuous = String.format(fmt, AppDpo.getInstance().getCheckin().mCheckinContinuous);
					vTodo.setText(continuous);
				}

				// The display is bumped by one without changing mTask, but only while the result
				// stays within the maximum. For example, 3 of 5 shows 4 of 5, while 5 of 5 is left
				// as is. A later applyDto shows the stored count again.
				if ( mTask.mCompletions + 1 <= mTask.mMaxCompletions ) {
					TextView vCompletions = (TextView) getView().findViewById(R.id.task_completions);
					String fmt = getActivity().getResources().getString(R.string.task_completions);
					String completions = String.format(fmt, mTask.mCompletions + 1, mTask.mMaxCompletions);
					vCompletions.setText(completions);
				}
			}
			break;

		default:
			// Any other event type is only logged.
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}

	/**
	 * The system re-creates the page with this one, after a turn or a restart; the task comes
	 * back from the arguments.
	 */
	public TaskDetailFragment() {
	}

	/**
	 * The task JSON is also stored in the arguments, so the no-argument constructor path can
	 * rebuild it in onCreate.
	 */
	public TaskDetailFragment(Task task) {
		mTask = task;
		Bundle args = new Bundle();
		args.putString("task", task.mJson);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mTask is null only when the no-argument constructor was used. A parse failure leaves it
		// null.
		if (mTask == null) {
			try {
				mTask = new Task(new JSONObject(getArguments().getString("task")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.task_detail, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// register event handler
		EventBus.getDefault().register(this);

		// update title bar.
		View vBar = ((TaskActivity) getActivity()).getTaskBar();
		// The cast in the line above requires the host to be a TaskActivity.
		TextView vTitle = (TextView) vBar.findViewById(R.id.action_title);
		vTitle.setText(mTask.mTitle);
		View vLeft = vBar.findViewById(R.id.action_left);
		// The back control pops the fragment back stack instead of finishing the activity.
		vLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});

		// Runs on every start, so the check-in state from AppDpo and the current user is read
		// fresh each time.
		applyDto();
	}

	@Override
	public void onStop() {
		super.onStop();

		// unregister event handler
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

	private void applyDto() {
		elog.assertNotNull(mTask, "mTask");

		ImageView vIcon = (ImageView) getView().findViewById(R.id.task_icon);
		// A non-zero result from loadIcon hides the icon. INVISIBLE keeps its space in the layout.
		if (mTask.loadIcon(vIcon) != 0) {
			vIcon.setVisibility(View.INVISIBLE);
		}

		TextView vTitle = (TextView) getView().findViewById(R.id.task_title);
		vTitle.setText(mTask.mTitle);

		TextView vScore = (TextView) getView().findViewById(R.id.task_score);
		String fmt = getActivity().getResources().getString(R.string.task_detail_score);
		String score = String.format(fmt, mTask.mScore);
		vScore.setText(score);

		TextView vCompletions = (TextView) getView().findViewById(R.id.task_completions);
		fmt = getActivity().getResources().getString(R.string.task_completions);
		String completions = String.format(fmt, mTask.mCompletions, mTask.mMaxCompletions);
		vCompletions.setText(completions);

		TextView vDetail = (TextView) getView().findViewById(R.id.task_detail);
		vDetail.setText(mTask.mDetail);

		TextView vNote = (TextView) getView().findViewById(R.id.task_note);
		vNote.setText(mTask.mNote);

		TextView vTodo = (TextView) getView().findViewById(R.id.task_todo);
		// Types 13 and 17 share the recommend screen, and type 14 opens the phonebook. Type 15 is
		// check-in, and any other type hides the action text.
		switch ( mTask.mType ) {
		case 13:
		case 17:
			vTodo.setText(R.string.task_detail_type_recommend);
			vTodo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RecommendFriendsActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 14:
			vTodo.setText(R.string.task_detail_type_invite);
			vTodo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PhonebookActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 15:
			// A streak greater than zero sets the action text first. For example, a streak of 3 is
			// formatted into the continuous text. The checks below add a fallback text only when
			// no streak was set.
			if ( AppDpo.getInstance().getCheckin() != null && AppDpo.getInstance().getCheckin().mCheckinContinuous > 0 ) {
				fmt = getResources().getString(R.string.task_detail_type_checkin_continuous);
				String continuous = String.format(fmt, AppDpo.getInstance().getCheckin().mCheckinContinuous);
				vTodo.setText(continuous);
			}

			// The fallback texts apply when no streak text was set above.
			if (AppContext.getCurrentUser().isCheckinToday(getActivity())) {
				if ( AppDpo.getInstance().getCheckin() == null || AppDpo.getInstance().getCheckin().mCheckinContinuous <= 0) {
					vTodo.setText(R.string.task_detail_type_checkin_today);
				}
				// Once checked in today, the action is disabled and its listener removed, so a
				// repeated tap cannot start another check-in.
				vTodo.setEnabled(false);
				vTodo.setOnClickListener(null);
			} else {
				if ( AppDpo.getInstance().getCheckin() == null || AppDpo.getInstance().getCheckin().mCheckinContinuous <= 0) {
					vTodo.setText(R.string.task_detail_type_checkin);
				}
				vTodo.setEnabled(true);
				vTodo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppContext.getCurrentUser().doCheckin(getActivity());
					}
				});
			}
			break;
		default:
			vTodo.setVisibility(View.GONE);
		}
	}
}
