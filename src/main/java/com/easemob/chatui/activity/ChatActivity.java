package com.easemob.chatui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.DemoApplication;
import com.ralderex.renrencupid.R;

import java.util.List;

/**
 * 单聊界面。extras: userId（对方 mid），nn（昵称），可选 message（转发的名片，打开时发出）。
 */
public class ChatActivity extends Activity {
	// 名片消息的 message_type
	private static final String MSG_TYPE_CARD = "U";

	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;
	private EditText etInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);

		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("userId");
		String nickName = intent.getStringExtra("nn");

		findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右上角把对方的名片推荐给好友，系统用户没有
		View vRight = findViewById(R.id.action_right);
		if (DemoApplication.getInstance().isSystemUser(toChatUsername)) {
			vRight.setVisibility(View.GONE);
		} else {
			vRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DemoApplication.getInstance().goPresentFriendActivity(ChatActivity.this, toChatUsername);
				}
			});
		}
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		if (TextUtils.isEmpty(nickName)) {
			DemoApplication.getInstance().loadRrhnUserInfo(tvTitle, null, toChatUsername);
		} else {
			tvTitle.setText(nickName);
		}

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		ListView lv = (ListView) findViewById(R.id.chat_list);
		lv.setAdapter(adapter);

		etInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etInput.getText().toString().trim();
				if (text.length() > 0) {
					EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
					msg.addBody(new TextMessageBody(text));
					sendMessage(msg);
					etInput.setText("");
				}
			}
		});

		// 转发的名片只在第一次打开时发送
		EMMessage forward = intent.getParcelableExtra("message");
		if (forward != null && savedInstanceState == null) {
			sendMessage(forward);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 排在主界面的接收者（优先级 3）之前
		filter.setPriority(5);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * 对方发来的消息在这里显示并算作已读，不再往下传；别人的消息交给主界面
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				conversation.resetUnreadMsgCount();
				adapter.notifyDataSetChanged();
				abortBroadcast();
			}
		}
	};

	private void sendMessage(EMMessage msg) {
		msg.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(msg);
		adapter.notifyDataSetChanged();
	}

	private class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages() {
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item_message, parent, false);
			}
			final EMMessage msg = getItem(position);
			final DemoApplication app = DemoApplication.getInstance();

			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
			TextView tvName = (TextView) convertView.findViewById(R.id.chat_name);
			ivAvatar.setImageResource(R.drawable.default_photo);
			tvName.setText("");
			app.loadRrhnUserInfo(tvName, ivAvatar, msg.getFrom());

			TextView tvText = (TextView) convertView.findViewById(R.id.chat_text);
			View vCard = convertView.findViewById(R.id.chat_card);
			if (MSG_TYPE_CARD.equals(msg.getStringAttribute("message_type", null))) {
				// 名片：点击打开此人的资料
				tvText.setVisibility(View.GONE);
				vCard.setVisibility(View.VISIBLE);
				final int id = msg.getIntAttribute("id", 0);
				final int gender = msg.getIntAttribute("gd", 0);
				final String nn = msg.getStringAttribute("nn", "");
				((TextView) convertView.findViewById(R.id.chat_card_name)).setText(nn);

				int age = msg.getIntAttribute("age", 0);
				int height = msg.getIntAttribute("he", 0);
				StringBuilder intro = new StringBuilder();
				if (age != 0) {
					intro.append(getString(R.string.age_format, age)).append(" ");
				}
				if (height != 0) {
					intro.append(getString(R.string.height_format, height));
				}
				((TextView) convertView.findViewById(R.id.chat_card_intro)).setText(intro.toString());

				ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.chat_card_photo);
				ivPhoto.setImageResource(R.drawable.default_photo);
				String photo = msg.getStringAttribute("ph", "");
				if (photo.length() > 0) {
					app.loadUserPhoto(ivPhoto, photo);
				}
				vCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						app.goFriendInfoActivity(ChatActivity.this, id, gender, nn);
					}
				});
			} else {
				vCard.setVisibility(View.GONE);
				tvText.setVisibility(View.VISIBLE);
				tvText.setText(msg.getBody() == null ? "" : msg.getBody().getMessage());
			}
			return convertView;
		}
	}
}
