// Stand-in for the chat SDK's manager, written for this project.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversations live in memory, keyed by the peer's user name. receiveMessage plays the chat
 * server: it stores an unread message and sends the ordered new-message broadcast with the extra
 * "msgid".
 */
public class EMChatManager {
	private static EMChatManager instance;

	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private int nextId = 1;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public String getNewMessageBroadcastAction() {
		return "com.easemob.chat.NEW_MESSAGE";
	}

	public synchronized EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public synchronized List<EMMessage> getConversation(String username) {
		List<EMMessage> list = conversations.get(username);
		if (list == null) {
			list = new ArrayList<EMMessage>();
			conversations.put(username, list);
		}
		return list;
	}

	/** Unread messages over all conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMMessage m : messages.values()) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead(String username) {
		for (EMMessage m : getConversation(username)) {
			m.unread = false;
		}
	}

	/** Adds a message this user sends to username. */
	public synchronized EMMessage sendMessage(String username, String text) {
		return add(username, new EMMessage(String.valueOf(nextId++), null, text, false));
	}

	/** Delivers a message from the chat server and broadcasts it. */
	public EMMessage receiveMessage(Context context, String from, String text) {
		EMMessage m;
		synchronized (this) {
			m = add(from, new EMMessage(String.valueOf(nextId++), from, text, true));
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("msgid", m.msgId);
		context.sendOrderedBroadcast(intent, null);
		return m;
	}

	private EMMessage add(String username, EMMessage m) {
		messages.put(m.msgId, m);
		getConversation(username).add(m);
		return m;
	}
}
