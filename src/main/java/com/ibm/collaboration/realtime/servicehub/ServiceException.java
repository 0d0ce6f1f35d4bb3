package com.ibm.collaboration.realtime.servicehub;

/**
 * A service could not be found.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * ServiceHub puts the looked-up type name into the message.
	 */
	public ServiceException(String message) {
		super(message);
	}
}
