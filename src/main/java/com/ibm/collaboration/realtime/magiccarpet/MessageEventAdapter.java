package com.ibm.collaboration.realtime.magiccarpet;

/**
 * A handler on the message bus. The MessageProcessor offers it every posted event; a handler
 * that handles an event and can consume it ends the event's delivery.
 */
public abstract class MessageEventAdapter {

	protected MessageEventAdapter() {
		registerEvents();
	}

	/**
	 * Called once when the handler is created.
	 */
	protected void registerEvents() {
	}

	/**
	 * @return whether the event was handled
	 */
	public abstract boolean handleMessageEvent(MessageEvent event);

	public boolean canBeConsumed() {
		return false;
	}
}
