// Stand-in for the Easemob chat SDK (not served by any registry): the text body of a message.
package com.easemob.chat;

public class TextMessageBody {
	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
