/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.lookup;

import com.ibm.trl.acf.api.ActiveContentProcessorFactory;
import com.ibm.trl.acf.api.html.HtmlProcessorFactory;

/**
 * Entry point of the filter library.
 */
public class ActiveContentProcessorFactoryHome {

	private static final ActiveContentProcessorFactory factory = new HtmlProcessorFactory();

	public static ActiveContentProcessorFactory getActiveContentProcessorFactory() {
		return factory;
	}
}
