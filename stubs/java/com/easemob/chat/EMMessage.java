// Stand-in for the chat SDK's message, written for this project.
package com.easemob.chat;

/**
 * One text message kept in memory by EMChatManager.
 */
public class EMMessage {
	String msgId;
	String from;
	String text;
	boolean unread;

	EMMessage(String msgId, String from, String text, boolean unread) {
		this.msgId = msgId;
		this.from = from;
		this.text = text;
		this.unread = unread;
	}

	/** The sender's user name; null for a message this user sent. */
	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}
}
