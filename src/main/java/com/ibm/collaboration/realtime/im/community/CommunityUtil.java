package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Community helpers. The communities are configured in the UI plug-in's preferences (or, when a
 * preference is blank, in its configuration properties "com.ibm.collaboration.realtime.ui.<key>"):
 * "communities" lists the community ids, separated by commas, and "community.<id>.<setting>" holds
 * each setting of a community: "host", "authType" ("SAML" for a community that signs in at an
 * identity provider) and the SAML settings read by SAMLCommunityConfig.
 */
public class CommunityUtil {

	public static final String PREF_COMMUNITIES = "communities"; //$NON-NLS-1$
	public static final String SETTING_HOST = "host"; //$NON-NLS-1$
	private static final String SETTING_AUTH_TYPE = "authType"; //$NON-NLS-1$
	private static final String AUTH_TYPE_SAML = "SAML"; //$NON-NLS-1$

	private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

	// one object per community id, so that what a sign-in keeps in a configuration stays there
	private static final HashMap communities = new HashMap();

	/**
	 * @return the configured communities (CommunityInternal), in the order of the "communities"
	 *         preference
	 */
	public static synchronized List getAllCommunities() {
		// Ids are trimmed and blank entries skipped, so "a, ,b" gives a and b. A duplicated id
		// appears twice as the same object.
		List all = new ArrayList();
		String ids = getProperty(PREF_COMMUNITIES);
		if (ids != null) {
			StringTokenizer tokens = new StringTokenizer(ids, ","); //$NON-NLS-1$
			while (tokens.hasMoreTokens()) {
				String id = tokens.nextToken().trim();
				if (id.length() == 0) {
					continue;
				}
				// Communities dropped from the list stay in the map and get their old object back
				// if listed again.
				CommunityInternal community = (CommunityInternal) communities.get(id);
				if (community == null) {
					community = new CommunityInternal(new CommunityConfig(id));
					communities.put(id, community);
				}
				all.add(community);
			}
		}
		return all;
	}

	public static boolean isSAMLCommunity(CommunityInternal community) {
		// Compared ignoring case, so "saml" also counts; an unset type gives "" and does not.
		return AUTH_TYPE_SAML.equalsIgnoreCase(getSetting(community.getConfig().getId(), SETTING_AUTH_TYPE));
	}

	/**
	 * @return the setting of the community, "" when it is not set
	 */
	public static String getSetting(String communityId, String name) {
		// For community "c1" and "host" the key is "community.c1.host".
		String value = getProperty("community." + communityId + "." + name); //$NON-NLS-1$ //$NON-NLS-2$
		return value != null ? value.trim() : ""; //$NON-NLS-1$
	}

	private static String getProperty(String key) {
		UiPlugin plugin = UiPlugin.getDefault();
		// Without a running UI plug-in every property is null: no communities, and every setting
		// is "".
		return plugin != null ? plugin.getProperty(key) : null;
	}

	/**
	 * Encodes the characters as UTF-8 without making a String of them.
	 */
	public static byte[] toByteArray(char[] chars) {
		ByteBuffer buffer = UTF8.encode(CharBuffer.wrap(chars));
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		// The encoder's buffer holds the encoded password and may be larger than what was copied
		// out, so its whole backing array is zeroed.
		zeroMemory(buffer.array());
		return bytes;
	}

	/**
	 * Decodes UTF-8 bytes without making a String of them.
	 */
	public static char[] toCharArray(byte[] bytes) {
		CharBuffer buffer = UTF8.decode(ByteBuffer.wrap(bytes));
		char[] chars = new char[buffer.remaining()];
		buffer.get(chars);
		// The decoder's buffer still holds the decoded chars after the copy, so its backing array
		// is zeroed.
		zeroMemory(buffer.array());
		return chars;
	}

	public static void zeroMemory(char[] chars) {
		if (chars != null) {
			for (int i = 0; i < chars.length; i++) {
				chars[i] = 0;
			}
		}
	}

	public static void zeroMemory(byte[] bytes) {
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = 0;
			}
		}
	}
}
