// Stand-in for the Easemob chat SDK (not served by any registry): a chat message with a text body and extension attributes.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type {
		TXT
	}

	private Type type;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private boolean unread;
	private TextMessageBody body;
	// 扩展属性，值为 String 或 Integer
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	private static long lastSent;

	/**
	 * Stamps the message as sent now by from, with a new id; messages sent one after another keep their order.
	 */
	void stampSent(String from) {
		this.from = from;
		msgId = UUID.randomUUID().toString();
		synchronized (EMMessage.class) {
			lastSent = Math.max(System.currentTimeMillis(), lastSent + 1);
			msgTime = lastSent;
		}
	}

	/**
	 * What a conversation keeps, so the sender may reuse the message (e.g. forward a card again).
	 */
	EMMessage copy(boolean unread) {
		EMMessage msg = new EMMessage(type);
		msg.msgId = msgId;
		msg.from = from;
		msg.to = to;
		msg.msgTime = msgTime;
		msg.unread = unread;
		msg.body = body;
		msg.attributes.putAll(attributes);
		return msg;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * 设置接收者
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object v = attributes.get(key);
		return v instanceof String ? (String) v : defaultValue;
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object v = attributes.get(key);
		return v instanceof Integer ? (Integer) v : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(msgId);
		out.writeString(from);
		out.writeString(to);
		out.writeLong(msgTime);
		out.writeInt(unread ? 1 : 0);
		out.writeString(body == null ? null : body.getMessage());
		out.writeMap(attributes);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		@Override
		@SuppressWarnings("unchecked")
		public EMMessage createFromParcel(Parcel in) {
			EMMessage msg = new EMMessage(Type.valueOf(in.readString()));
			msg.msgId = in.readString();
			msg.from = in.readString();
			msg.to = in.readString();
			msg.msgTime = in.readLong();
			msg.unread = in.readInt() == 1;
			String text = in.readString();
			if (text != null) {
				msg.body = new TextMessageBody(text);
			}
			msg.attributes = in.readHashMap(EMMessage.class.getClassLoader());
			return msg;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
