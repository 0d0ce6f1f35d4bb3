package com.ibm.collaboration.realtime.magiccarpet;

/**
 * A handler on the message bus. The MessageProcessor offers it every posted event; a handler
 * that handles an event and can consume it ends the event's delivery.
 */
public abstract class MessageEventAdapter {

	/**
	 * Called once when the handler is added to the MessageProcessor.
	 */
	protected void registerEvents() {
	}

	/**
	 * The MessageProcessor's way into registerEvents, which is protected.
	 */
	public final void register() {
		registerEvents();
	}

	/**
	 * @return whether the event was handled
	 */
	public abstract boolean handleMessageEvent(MessageEvent event);

	public boolean canBeConsumed() {
		return false;
	}
}
