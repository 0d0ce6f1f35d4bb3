package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import java.util.ArrayList;
import java.util.UUID;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;

/**
 * The message bus: delivers each posted event to the handlers in the order they were added,
 * until one handles and consumes it.
 */
public class MessageProcessor {

	private static final MessageProcessor instance = new MessageProcessor();

	private final ArrayList handlers = new ArrayList();

	public static MessageProcessor getInstance() {
		return instance;
	}

	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	public synchronized void addMessageEventListener(MessageEventAdapter handler) {
		handlers.add(handler);
		handler.register();
	}

	public void postMessageEvent(MessageEvent me) {
		Object[] current;
		synchronized (this) {
			current = handlers.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			MessageEventAdapter handler = (MessageEventAdapter) current[i];
			if (handler.handleMessageEvent(me) && handler.canBeConsumed()) {
				return;
			}
		}
	}
}
