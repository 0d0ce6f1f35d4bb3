/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api;

/**
 * A filter could not be set up or the content could not be filtered.
 */
public class ActiveContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActiveContentException(String message) {
		super(message);
	}

	public ActiveContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
