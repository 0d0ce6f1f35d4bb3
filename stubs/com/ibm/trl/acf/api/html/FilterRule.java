/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import java.util.Properties;

/**
 * The settings the filters of a chain share (the factory's property names).
 */
public class FilterRule {

	private final Properties properties;

	public FilterRule(Properties properties) {
		this.properties = properties;
	}

	public boolean isSet(String name) {
		return "true".equalsIgnoreCase(properties.getProperty(name)); //$NON-NLS-1$
	}
}
