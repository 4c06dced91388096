package com.easemob.chatui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatui.DemoApplication;
import com.ralderex.renrencupid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表，点击进入单聊。
 */
public class ContactlistFragment extends Fragment {
	private List<String> usernames = new ArrayList<String>();
	private ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_contact_list, container, false);
		ListView lv = (ListView) view.findViewById(R.id.chat_contact_list);
		lv.setEmptyView(view.findViewById(R.id.chat_contact_empty));
		adapter = new ContactAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", usernames.get(position));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		usernames.clear();
		usernames.addAll(EMChatManager.getInstance().getContactUserNames());
		adapter.notifyDataSetChanged();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return usernames.size();
		}

		@Override
		public String getItem(int position) {
			return usernames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_item_contact, parent, false);
			}
			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			TextView tvName = (TextView) convertView.findViewById(R.id.chat_name);
			ivAvatar.setImageResource(R.drawable.default_photo);
			tvName.setText("");
			DemoApplication.getInstance().loadRrhnUserInfo(tvName, ivAvatar, getItem(position));
			return convertView;
		}
	}
}
