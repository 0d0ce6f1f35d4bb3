/*
 * Keeps one ManagedPreferenceStore per plug-in id in a map, creating each store on its first
 * request and keeping it for the life of the process.
 */
package com.ibm.collaboration.realtime.ui.managedprefs;

import java.util.HashMap;

/**
 * Hands out one ManagedPreferenceStore per plug-in id.
 */
public class PreferenceStoreMgr {

	private static final PreferenceStoreMgr instance = new PreferenceStoreMgr();

	private final HashMap stores = new HashMap();

	public static PreferenceStoreMgr getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so two threads asking for the same new id at once get one shared store rather
	 * than two.
	 */
	public synchronized ManagedPreferenceStore getPreferenceStore(String pluginId) {
		ManagedPreferenceStore store = (ManagedPreferenceStore) stores.get(pluginId);
		if (store == null) {
			store = new ManagedPreferenceStore(pluginId);
			stores.put(pluginId, store);
		}
		return store;
	}
}
