// Stand-in for the Easemob chat SDK (not served by any registry): the messages exchanged with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private String username;
	// 未读消息数（ChatClientActivity 通过反射改写此字段）
	private int unreadMsgCount;
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public int getMsgCount() {
		return messages.size();
	}

	/**
	 * Null while the conversation has no message.
	 */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
		for (EMMessage msg : messages) {
			msg.setUnread(false);
		}
	}

	public void addMessage(EMMessage msg) {
		messages.add(msg);
		if (msg.isUnread()) {
			unreadMsgCount++;
		}
	}
}
