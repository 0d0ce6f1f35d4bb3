package com.ibm.collaboration.realtime.im.community.config;

/**
 * The connection configuration of a community: its id, the user signing in and the PD-ID and
 * PD-H-SESSION-ID cookies the identity provider set at the last SAML login. The community's settings
 * are read from the preferences by CommunityUtil.
 */
public class CommunityConfig {

	private final String id;
	/**
	 * Held in memory only; CredentialStoreMgr keeps its own copy of the user.
	 */
	private String username;
	/**
	 * Null until a sign-in sets them; the object lives as long as CommunityUtil keeps it.
	 */
	private String cookiePdId;
	private String cookiePdSessionId;

	public CommunityConfig(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCookiePdId() {
		return cookiePdId;
	}

	public void setCookiePdId(String cookiePdId) {
		this.cookiePdId = cookiePdId;
	}

	public String getCookiePdSessionId() {
		return cookiePdSessionId;
	}

	public void setCookiePdSessionId(String cookiePdSessionId) {
		this.cookiePdSessionId = cookiePdSessionId;
	}
}
