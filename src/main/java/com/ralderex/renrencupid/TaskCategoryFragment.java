/*
 * Shows the task category screen, where the newbie and daily entries each swap in a
 * TaskListFragment. The new fragment gets its "category" argument and is put on the back stack, so
 * Back returns here. onStart sets the title of the host's task bar and makes its left button close
 * the activity.
 */
package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.utils.ExtLog;

public class TaskCategoryFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.task_category, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getView().findViewById(R.id.task_category_newbie).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "category" argument tells the list which tasks to show: "newbielist" here.
				TaskListFragment f = new TaskListFragment();
				Bundle args = new Bundle();
				args.putString("category", "newbielist");
				f.setArguments(args);
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.task_fragment, f);
				// Putting the replacement on the back stack lets Back return to the category
				// screen.
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		
		getView().findViewById(R.id.task_category_daily).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskListFragment f = new TaskListFragment();
				Bundle args = new Bundle();
				args.putString("category", "dailylist");
				f.setArguments(args);
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.task_fragment, f);
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The host must be a TaskActivity, or this cast throws.
		View vBar = ((TaskActivity) getActivity()).getTaskBar();
		((TextView) vBar.findViewById(R.id.action_title)).setText(R.string.task);
		View vLeft = vBar.findViewById(R.id.action_left);
		vLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left bar button closes the whole task activity, not just this fragment.
				TaskCategoryFragment.this.getActivity().finish();
			}
		});
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
}
