package com.ibm.collaboration.realtime.ui;

/**
 * Thrown when the SAML post form in an HTML response cannot be located or parsed.
 */
public class SAMLParseException extends Exception {

	/**
	 * Creates a SAMLParseException instance.
	 * 
	 * @param message
	 *            - the message for this exception
	 */
	public SAMLParseException(String message) {
		super(message);
	}

}
