package com.ibm.collaboration.realtime.im.community.config;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * The SAML settings of a community, read from its preferences (CommunityUtil.getSetting): the
 * identity provider's sign-in URL, the login type ("Form" or "Browser"), the names of the user,
 * password and submit fields of its sign-in page, and the URL and cookie domain of the server that
 * issues SAML tokens for the community's services.
 */
public class SAMLCommunityConfig {

	private final CommunityConfig config;

	/**
	 * Only the configuration's id is used, to look up the settings.
	 */
	public SAMLCommunityConfig(CommunityConfig config) {
		this.config = config;
	}

	public String getHost() {
		return setting(CommunityUtil.SETTING_HOST);
	}

	public String getIdentityProviderUrl() {
		return setting("samlIdentityProviderUrl"); //$NON-NLS-1$
	}

	public String getLoginType() {
		return setting("samlLoginType"); //$NON-NLS-1$
	}

	public String getUserNameTag() {
		return setting("samlUserNameTag"); //$NON-NLS-1$
	}

	public String getPasswordTag() {
		return setting("samlPasswordTag"); //$NON-NLS-1$
	}

	public String getSubmitTag() {
		return setting("samlSubmitTag"); //$NON-NLS-1$
	}

	/**
	 * The setting key is "samlAppsUrl", not a name derived from this getter.
	 */
	public String getSmartCloudAppsUrl() {
		return setting("samlAppsUrl"); //$NON-NLS-1$
	}

	public String getSmartCloudAppsDomain() {
		return setting("samlAppsDomain"); //$NON-NLS-1$
	}

	/**
	 * Every getter reads the preference afresh and returns "" for an unset setting, never null.
	 */
	private String setting(String name) {
		return CommunityUtil.getSetting(config.getId(), name);
	}
}
