package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.ui.UiPlugin;

import org.eclipse.core.runtime.IPath;

/**
 * Entry to the credential store: one store per client, in the UI plug-in's state location.
 */
public class CredentialStoreUtil {

	private static final String STORE_FILE = "credentials.properties"; //$NON-NLS-1$

	private static CredentialStoreMgr mgr;

	/**
	 * @return the store, or null while it cannot be opened (no running plug-in or no state location)
	 */
	public static synchronized CredentialStoreMgr getCredentialStoreMgr() {
		// The first store opened is kept; while none could be opened, each call tries again.
		if (mgr == null) {
			UiPlugin plugin = UiPlugin.getDefault();
			if (plugin != null) {
				try {
					// getStateLocation throws IllegalStateException when there is no instance
					// location.
					IPath location = plugin.getStateLocation();
					mgr = new CredentialStoreMgr(location.append(STORE_FILE).toFile());
				} catch (IllegalStateException e) {
					// no instance location: the store stays locked
				}
			}
		}
		return mgr;
	}

	/**
	 * @return whether the store is open and its content could be read
	 */
	public static boolean isCredentialStoreUnlocked() {
		CredentialStoreMgr store = getCredentialStoreMgr();
		return store != null && store.isUnlocked();
	}
}
