package com.ralderex.renrencupid;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.easemob.chat.EMConversation;
import com.easemob.chatui.IChatActivity;
import com.easemob.chatui.IMsgNoticeActivity;
import com.easemob.chatui.activity.ChatAllHistoryFragment;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.widget.TabChatMenuAddWindow;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 消息页：会话列表（ChatAllHistoryFragment），右上“+”发起聊天。访客会话的未读数取自
 * new_visitors 设置，由 FriendBiz.getMyVisitors 更新。
 */
public class TabChatFragment extends Fragment implements IChatActivity, IMsgNoticeActivity {
	private ChatAllHistoryFragment mChatHistoryFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mChatHistoryFragment = (ChatAllHistoryFragment) getChildFragmentManager().findFragmentById(R.id.tab_chat_container);
		if (mChatHistoryFragment == null) {
			mChatHistoryFragment = new ChatAllHistoryFragment();
			getChildFragmentManager().beginTransaction().add(R.id.tab_chat_container, mChatHistoryFragment).commit();
		}
		bindVisitors();
	}

	/**
	 * 收到新消息时由 MainTabActivity 调用。
	 */
	public void refresh() {
		if (mChatHistoryFragment != null) {
			mChatHistoryFragment.refresh();
			bindVisitors();
		}
	}

	public void showMenuAdd(View vAnchor) {
		TabChatMenuAddWindow popWindow = new TabChatMenuAddWindow(this);
		popWindow.showPopupWindow(vAnchor);
	}

	/**
	 * 选一个好友开始聊天
	 */
	public void showNewChatView() {
		Intent intent = new Intent(getActivity(), MyFriends2Activity.class);
		startActivity(intent);
	}

	/**
	 * 群聊还没有做完：只打开邀请页，盖在主界面上，返回键或“取消”关闭。
	 */
	public void showNewGroupChatView() {
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		ft.add(android.R.id.content, GroupChatInvitationFragment.newInstance(), GroupChatInvitationFragment.TAG);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 访客数随时可能变，取到后重新显示会话列表。
	 */
	private void bindVisitors() {
		FriendBiz biz = new FriendBiz(getActivity());
		JSONObject vms = biz.getMyVisitors(AppContext.getCurrentUser().getUid(), new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					if (obj != null && obj.getInt("rc") == 0 && mChatHistoryFragment != null) {
						mChatHistoryFragment.refresh();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getString(code), Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
		if (vms != null) {
			mChatHistoryFragment.refresh();
		}
	}

	@Override
	public void loadRecentVisitors(EMConversation conv) {
		try {
			// the SDK exposes no setter for the unread count
			Field countFld = EMConversation.class.getDeclaredField("unreadMsgCount");
			countFld.setAccessible(true);
			countFld.set(conv, AppConfig.getAppSettingInt(getActivity(), "new_visitors"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void goVisitorsActivity() {
		Intent intent = new Intent(getActivity(), VisitorsActivity.class);
		startActivity(intent);
	}

	@Override
	public void updateUnreadLabel() {
		((IMsgNoticeActivity) getActivity()).updateUnreadLabel();
	}
}
