/*
 * Callback for a screen that refreshes its unread-message count label.
 */
package com.easemob.chatui;

public interface IMsgNoticeActivity {
	public void updateUnreadLabel();
}
