/*
 * Shows the screen for inviting people into a group chat: an inflated layout plus an action bar
 * with cancel, title and complete controls. The fragment subscribes to the default EventBus while
 * started and unsubscribes when stopped. Both main-thread handlers only log the ordinal of
 * whatever event arrives. The action bar is wired in onActivityCreated, after onCreateView has
 * produced the view it searches. Cancel pops the back stack, or closes the host activity when the
 * stack is empty.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

/**
 * ------------------------------------------------------------------
 * 实现“群聊人员邀请”界面
 */
public class GroupChatInvitationFragment extends Fragment {
	
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	public static String TAG = "group_chat_invitation";
	
	/**
	 * Creates the fragment with no arguments bundle, so the instance carries no state from its
	 * caller.
	 */
	public static GroupChatInvitationFragment newInstance() {
		GroupChatInvitationFragment f = new GroupChatInvitationFragment();
		return f;
	}
	
	/**
	 * Event handler for the Event type <code><DpoEvent></code>;
	 * no event is handled yet, each one is logged.
	 */
	public void onEventMainThread(DpoEvent event) {
		// With greenrobot EventBus, methods named onEventMainThread receive events on the UI
		// thread; the logged number is the enum position, so an event whose type is the third
		// constant logs 2.
		elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
	}
	
	/**
	 * Event handler for the Event type <code><DcoEvent></code>;
	 * no event is handled yet, each one is logged.
	 */
	public void onEventMainThread(DcoEvent event) {
		elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	/**
	 * 返回该 fragment 的视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_group_chat_invitation, container, false);
		return fragmentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 当容器 activity 创建之后被调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so getView() inside initActionbar returns the inflated
		// layout rather than null; moving the call earlier would break that lookup.
		super.onActivityCreated(savedInstanceState);
		
		// init action bar
		initActionbar();
		
		// init content view
		initContentView();
	}
	
	/**
	 * 处理返回调用
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request codes are defined, so any RESULT_OK result is reported as unknown, while
		// cancelled results pass silently.
		if (Activity.RESULT_OK == resultCode) {
			elog.w("received a unknown request code(%d)!", requestCode);
		}
	}
	
	/**
	 * 注册事件订阅器
	 */
	@Override
	public void onStart() {
		// Subscribing here and unsubscribing in onStop ties event delivery to the started
		// lifetime, so a stopped fragment receives nothing.
		super.onStart();
		// register event bus
		EventBus.getDefault().register(this);
	}
	
	/**
	 * 取消事件订阅器
	 */
	@Override
	public void onStop() {
		// unregister event bus
		EventBus.getDefault().unregister(this);
		// The subscription is removed before the framework stop runs, mirroring the order used in
		// onStart.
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
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	/**
	 * 初始化“Action Bar”
	 */
	private void initActionbar() {
		View bar = getView().findViewById(R.id.fragment_actionbar);
		
		// 左边的按钮
		TextView vLeft = (TextView) bar.findViewById(R.id.action_left);
		// Passing 0 for all four drawable positions removes any icons, leaving the side controls
		// as text-only labels.
		vLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		vLeft.setText(getString(R.string.cancel));
		vLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFragment();
			}
		});
		
		// setup title label
		TextView vTitle = (TextView) bar.findViewById(R.id.action_title);
		vTitle.setText(R.string.add_contacts);
		
		// 右边的按钮
		TextView vRight = (TextView) bar.findViewById(R.id.action_right);
		vRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		vRight.setText(R.string.complete);
		vRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elog.i("TODO: start chating activity ...");
			}
		});
	}
	
	private void initContentView() {
	}
	
	/**
	 * 退出当前 fragment
	 */
	private void finishFragment() {
		// Uses the framework FragmentManager, matching the android.app Fragment this class
		// extends.
		FragmentManager fm = getActivity().getFragmentManager();
		// If the fragment was added with a back stack entry, popping removes it and reveals the
		// previous screen; with zero entries the host activity is finished instead.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			getActivity().finish();
		}
	}
}
