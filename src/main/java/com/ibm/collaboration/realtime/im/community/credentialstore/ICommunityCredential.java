package com.ibm.collaboration.realtime.im.community.credentialstore;

/**
 * The credential stored for a community.
 */
public interface ICommunityCredential {

	/**
	 * The user id given at the last update.
	 */
	String getUsername();

	/**
	 * @return the stored key: the password's UTF-8 bytes in Base64, followed by one char that tells
	 *         whether the store itself is encrypted
	 */
	char[] getKey();
}
