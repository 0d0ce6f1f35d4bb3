package com.ibm.collaboration.realtime.magiccarpet;

import java.util.HashMap;

/**
 * An event on the message bus: its type (a MessageEventConstants value) and its properties.
 */
public class MessageEvent {

	private final String type;
	private final HashMap properties = new HashMap();

	public MessageEvent(String type) {
		this.type = type;
	}

	public boolean matches(String type) {
		// Exact, case-sensitive match against the type, which must not be null.
		return this.type.equals(type);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		// Setting a key again replaces its value.
		properties.put(key, value);
	}
}
