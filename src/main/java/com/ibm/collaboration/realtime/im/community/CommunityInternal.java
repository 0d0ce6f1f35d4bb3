package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

/**
 * A configured community (a server the client signs in to): its host and its configuration.
 * CommunityUtil creates one per community id and keeps it, so the configuration holds what a
 * sign-in stored in it (user, PD cookies) for as long as the client runs.
 */
public class CommunityInternal {

	private final CommunityConfig config;

	/**
	 * Package-private, so only CommunityUtil creates them.
	 */
	CommunityInternal(CommunityConfig config) {
		this.config = config;
	}

	public CommunityConfig getConfig() {
		return config;
	}

	public String getHost() {
		// Read from the preferences on every call, so a changed host shows at once; "" when unset.
		return CommunityUtil.getSetting(config.getId(), CommunityUtil.SETTING_HOST);
	}
}
