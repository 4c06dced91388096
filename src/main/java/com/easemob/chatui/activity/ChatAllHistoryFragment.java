package com.easemob.chatui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.Constant;
import com.easemob.chatui.DemoApplication;
import com.easemob.chatui.IChatActivity;
import com.easemob.chatui.IMsgNoticeActivity;
import com.ralderex.renrencupid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表，最近的在前。宿主（父 Fragment 或 Activity）实现 IChatActivity 时由它处理访客会话，
 * 实现 IMsgNoticeActivity 时每次刷新后更新未读数。
 */
public class ChatAllHistoryFragment extends Fragment {
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_history, container, false);
		ListView lv = (ListView) view.findViewById(R.id.chat_history_list);
		lv.setEmptyView(view.findViewById(R.id.chat_history_empty));
		adapter = new ConversationAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String username = conversations.get(position).getUserName();
				if (Constant.USR_VISITOR.equals(username)) {
					if (host() instanceof IChatActivity) {
						((IChatActivity) host()).goVisitorsActivity();
					} else {
						DemoApplication.getInstance().goVisitorsActivity(getActivity());
					}
				} else {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userId", username);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private Object host() {
		return getParentFragment() != null ? getParentFragment() : getActivity();
	}

	/**
	 * Reloads the conversations; may be called before the view exists.
	 */
	public void refresh() {
		conversations.clear();
		for (EMConversation conv : EMChatManager.getInstance().getAllConversations().values()) {
			if (conv.getMsgCount() == 0) {
				continue;
			}
			if (Constant.USR_VISITOR.equals(conv.getUserName()) && host() instanceof IChatActivity) {
				((IChatActivity) host()).loadRecentVisitors(conv);
			}
			conversations.add(conv);
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (host() instanceof IMsgNoticeActivity) {
			((IMsgNoticeActivity) host()).updateUnreadLabel();
		}
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_item_conversation, parent, false);
			}
			EMConversation conv = getItem(position);
			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			TextView tvName = (TextView) convertView.findViewById(R.id.chat_name);
			ivAvatar.setImageResource(R.drawable.default_photo);
			tvName.setText("");
			DemoApplication.getInstance().loadRrhnUserInfo(tvName, ivAvatar, conv.getUserName());

			EMMessage last = conv.getLastMessage();
			((TextView) convertView.findViewById(R.id.chat_message))
					.setText(last.getBody() == null ? "" : last.getBody().getMessage());
			((TextView) convertView.findViewById(R.id.chat_time))
					.setText(DateFormat.format("MM-dd HH:mm", last.getMsgTime()));

			TextView tvUnread = (TextView) convertView.findViewById(R.id.chat_unread);
			int unread = conv.getUnreadMsgCount();
			tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			tvUnread.setText(String.valueOf(unread));
			return convertView;
		}
	}
}
