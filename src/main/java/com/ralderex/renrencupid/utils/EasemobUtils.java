/*
 * Wraps the Easemob chat SDK for login, logout and building a friend-card text message. login
 * passes the credentials to EMChatManager. On success it stores them in DemoApplication, rebuilds
 * the in-memory contact list, requests groups from the server and sets the static isLogined flag,
 * then reports to the caller's Handler. logout clears that flag.
 */
package com.ralderex.renrencupid.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.DemoApplication;
import com.easemob.chatui.domain.User;
import com.easemob.util.HanziToPinyin;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.data.FriendOverviewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasemobUtils {
	private static boolean isLogined = false;
	private boolean progressShow;
	private static final String MSG_TYPE_U = "U";
	
	public static void login(final String mid, final String mpwd, final Handler handler) {
		final String username = mid;
		final String password = mpwd;
		// Results arrive asynchronously: what 0 means login and contact setup both succeeded, and
		// what -1 means the SDK reported an error or the setup threw. A null handler gets no
		// message.
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				DemoApplication.getInstance().setUserName(username);
				DemoApplication.getInstance().setPassword(password);
				try {
					// 每次登陆都去获取好友username
					List<String> usernames = EMChatManager.getInstance().getContactUserNames();
					Map<String, User> userlist = new HashMap<String, User>();
					// Contacts get only a username here, so setUserHeader derives the header from
					// the username.
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						setUserHeader(username, user);
						userlist.put(username, user);
					}
					// 添加"申请与通知"
					User newFriends = new User();
					// Two fixed entries with empty headers are put after the real contacts, so a
					// contact with one of these usernames is overwritten.
					newFriends.setUsername("item_new_friends");
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					userlist.put("item_new_friends", newFriends);
					// 添加群聊
					User groupUser = new User();
					groupUser.setUsername("item_groups");
					groupUser.setNick("群聊");
					groupUser.setHeader("");
					userlist.put("item_groups", groupUser);

					// 添加到内存中
					DemoApplication.getInstance().setContactList(userlist);
					// 获取群聊列表
					EMGroupManager.getInstance().getGroupsFromServer();

					// The flag is set only after the contact list and group fetch calls return
					// without throwing.
					isLogined = true;
					if(null == handler) {
						return;
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					if(null != handler) {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				if(null != handler) {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	public static void logout() {
		EMChatManager.getInstance().logout();
		isLogined = false;
	}
	
	/**
	 * set header
	 * 
	 * @param username
	 * @param user
	 */
	private static void setUserHeader(String username, User user) {
		// Uses the nick if it is non-empty, otherwise the username. "item_new_friends" gets an
		// empty header, and a name starting with a digit, such as "8abc", gets "#". Otherwise the
		// first character goes through HanziToPinyin and its first letter is upper-cased, and
		// anything outside a–z after that becomes "#".
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	/**
	 * The body is card_title_format filled with the friend's nickname. The other attributes carry
	 * the profile under the same short keys UserOverview uses in JSON.
	 */
	public static EMMessage createFriendCardMessage(Context context, String toMid, FriendOverviewInfo item) {
		final String content = context.getResources().getString(R.string.card_title_format, item.getNickName());
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = new TextMessageBody(content);
		
		message.setReceipt(toMid); 
		message.addBody(txtBody);
		message.setAttribute("message_type", MSG_TYPE_U);
		message.setAttribute("id", item.getUid());
		message.setAttribute("st", item.getMarried());
		message.setAttribute("gd", item.getGender());
		message.setAttribute("ph", item.getPhoto());
		message.setAttribute("pn", item.getPhone());
		message.setAttribute("nn", item.getNickName());
		message.setAttribute("age", item.getAge());
		message.setAttribute("he", item.getHeight());
		message.setAttribute("rs", item.getAddress());
		message.setAttribute("ed", item.getEducation());
		
		return message;
	}
}
