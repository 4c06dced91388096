// Stand-in for the Easemob chat SDK (not served by any registry): group chat, which this app does not use.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * 这里没有服务器，也没有群组
	 */
	public void getGroupsFromServer() {
	}
}
