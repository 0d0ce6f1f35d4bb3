package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The credentials of the communities, kept in a properties file: "<community id>.user" and
 * "<community id>.key". The key is the password's UTF-8 bytes in Base64 followed by the flag char
 * that tells whether the store is encrypted; this store is a plain file, so the flag is '0'.
 */
public class CredentialStoreMgr {

	private static Logger logger = Logger.getLogger(CredentialStoreMgr.class.getPackage().getName());

	private static final char FLAG_NOT_ENCRYPTED = '0';
	private static final String SUFFIX_USER = ".user"; //$NON-NLS-1$
	private static final String SUFFIX_KEY = ".key"; //$NON-NLS-1$

	private final File file;
	private final Properties entries = new Properties();
	/**
	 * Stays false when the file exists but could not be read.
	 */
	private boolean unlocked;

	/**
	 * A missing file counts as unlocked and empty; it is created by the first update.
	 */
	CredentialStoreMgr(File file) {
		this.file = file;
		try {
			if (file.exists()) {
				InputStream in = new FileInputStream(file);
				try {
					entries.load(in);
				} finally {
					in.close();
				}
			}
			// Reached only when loading finished without an I/O error.
			unlocked = true;
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "The credential store cannot be read: " + file, e); //$NON-NLS-1$
			}
		}
	}

	boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * @return the credential stored for the community, or null
	 */
	public synchronized ICommunityCredential getCommunityCredential(String communityId) {
		final String username = entries.getProperty(communityId + SUFFIX_USER);
		final String key = entries.getProperty(communityId + SUFFIX_KEY);
		// A credential needs both entries; either one alone counts as none.
		if (username == null || key == null) {
			return null;
		}
		return new ICommunityCredential() {
			public String getUsername() {
				return username;
			}

			public char[] getKey() {
				// Each call returns a new array, so the caller can zero it without changing the
				// store.
				return key.toCharArray();
			}
		};
	}

	/**
	 * Same as an update, so an existing credential of the community is replaced.
	 */
	public void createCommunityCredential(CommunityConfig config, String userId, char[] password)
			throws CredentialStoreException {
		updateCommunityCredential(config, userId, password);
	}

	/**
	 * Stores the user and the password of the community; the caller zeroes its password chars.
	 */
	public synchronized void updateCommunityCredential(CommunityConfig config, String userId, char[] password)
			throws CredentialStoreException {
		byte[] bytes = CommunityUtil.toByteArray(password);
		// For the password "ab" the bytes 0x61 0x62 give "YWI=" in Base64, and the key is "YWI=0".
		String key = java.util.Base64.getEncoder().encodeToString(bytes) + FLAG_NOT_ENCRYPTED;
		CommunityUtil.zeroMemory(bytes);
		// The entries change before the write, so if the write fails memory holds the new
		// credential and the file the old one.
		entries.setProperty(config.getId() + SUFFIX_USER, userId);
		entries.setProperty(config.getId() + SUFFIX_KEY, key);
		try {
			// The whole file is rewritten with every community's entries.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				entries.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CredentialStoreException("The credential store cannot be written: " + file, e); //$NON-NLS-1$
		}
	}
}
