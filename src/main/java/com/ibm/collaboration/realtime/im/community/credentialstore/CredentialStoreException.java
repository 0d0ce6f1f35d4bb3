package com.ibm.collaboration.realtime.im.community.credentialstore;

/**
 * The credential store could not be read or written.
 */
public class CredentialStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the store file; the cause is the I/O failure.
	 */
	public CredentialStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
