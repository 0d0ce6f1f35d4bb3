/*
 * Stand-in for the rich-client platform's SAML authentication states (outside code that no registry
 * serves): the states a SAML sign-in browser reports while it signs in at the identity provider.
 */
package com.ibm.rcp.security.auth;

public class SAMLAuthState {

	/** The sign-in has not ended yet. */
	public static final int STATE_InProgress = 0;
	public static final int STATE_LoginSuccess = 1;
	public static final int STATE_LoginFailed = 2;
	public static final int STATE_LoginCancelled = 3;
	public static final int STATE_Timeout = 4;
	public static final int STATE_SSLCertValidateFailed = 5;
}
