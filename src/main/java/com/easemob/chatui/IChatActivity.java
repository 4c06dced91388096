/*
 * Chat-screen callbacks: load a conversation's recent visitors, then open the visitors screen.
 */
package com.easemob.chatui;

import com.easemob.chat.EMConversation;

public interface IChatActivity {
	/**
	 * 加载最近访客
	 * @param conversation
	 */
	public void loadRecentVisitors(EMConversation conversation);
	public void goVisitorsActivity();
}
