package com.ibm.collaboration.realtime.util;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Reads a plug-in's configuration properties: "<plug-in id>.<key>" from the runtime's
 * configuration (config.ini or a -D system property).
 */
public class PluginConfigHelper {

	private final Plugin plugin;

	public PluginConfigHelper(Plugin plugin) {
		this.plugin = plugin;
	}

	public String getProperty(String key) {
		String name = plugin.getBundle().getSymbolicName() + "." + key;
		BundleContext context = plugin.getBundle().getBundleContext();
		// Example: plug-in "a.b" with key "c" reads "a.b.c". A bundle that is not active has no
		// context, and then the system property of that name is read.
		return context != null ? context.getProperty(name) : System.getProperty(name);
	}
}
