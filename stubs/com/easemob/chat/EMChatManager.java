// Stand-in for the Easemob chat SDK (not served by any registry): signs in one user, keeps every user's conversations in memory and delivers messages within this process.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private Context appContext;
	// 当前登录的用户 mid
	private String currentUser;
	// 用户 mid -> (对方 mid -> 会话)
	private HashMap<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Any non-empty pair signs in; the callback runs before this returns.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			callback.onError(-1, "invalid user or password");
			return;
		}
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + appContext.getPackageName();
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> t = store.get(user);
		if (t == null) {
			t = new Hashtable<String, EMConversation>();
			store.put(user, t);
		}
		return t;
	}

	private EMConversation conversationOf(String user, String peer) {
		Hashtable<String, EMConversation> t = conversationsOf(user);
		EMConversation conv = t.get(peer);
		if (conv == null) {
			conv = new EMConversation(peer);
			t.put(peer, conv);
		}
		return conv;
	}

	/**
	 * The signed-in user's conversation with username, created empty if there is none.
	 */
	public EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(currentUser);
	}

	/**
	 * 好友即会话过的用户
	 */
	public List<String> getContactUserNames() {
		List<String> names = new ArrayList<String>();
		for (EMConversation conv : conversationsOf(currentUser).values()) {
			if (conv.getMsgCount() > 0) {
				names.add(conv.getUserName());
			}
		}
		return names;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conv : conversationsOf(currentUser).values()) {
			count += conv.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends as the signed-in user: the message goes into the sender's conversation and, unread,
	 * into the receiver's.
	 */
	public void sendMessage(EMMessage message) {
		message.stampSent(currentUser);
		conversationOf(currentUser, message.getTo()).addMessage(message.copy(false));
		conversationOf(message.getTo(), currentUser).addMessage(message.copy(true));
		broadcastNewMessage(message);
	}

	/**
	 * Only the receiver's device is told: the broadcast goes out when the message is delivered,
	 * and only if the receiver is the user signed in then.
	 */
	private void broadcastNewMessage(final EMMessage message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!message.getTo().equals(currentUser)) {
					return;
				}
				Intent intent = new Intent(getNewMessageBroadcastAction());
				intent.putExtra("msgid", message.getMsgId());
				intent.putExtra("from", message.getFrom());
				intent.putExtra("type", message.getType().ordinal());
				// 有序广播，接收者可以 abortBroadcast
				appContext.sendOrderedBroadcast(intent, null);
			}
		});
	}
}
