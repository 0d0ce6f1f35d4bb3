package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

/**
 * A message that fires its event on the message bus when it is sent, as from an alert button.
 */
public class Message {

	/**
	 * Stored as given, null included; nothing here checks it.
	 */
	private final MessageEvent messageEvent;

	public Message(MessageEvent messageEvent) {
		this.messageEvent = messageEvent;
	}

	public MessageEvent getMessageEvent() {
		return messageEvent;
	}
}
