/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api;

import java.io.InputStream;
import java.util.Properties;

/**
 * Creates processors for a MIME type (only "text/html" here).
 */
public interface ActiveContentProcessorFactory {

	/** "true": every removal leaves a comment that names what was removed. */
	String PROPERTY_USE_ANNOTATION = "useAnnotation"; //$NON-NLS-1$

	/** "true": embedded objects (Flash, applets, plug-in content) are removed too. */
	String PROPERTY_FLASH_PROTECTION = "flashProtection"; //$NON-NLS-1$

	/**
	 * A processor that runs the default filter with the given properties.
	 */
	ActiveContentProcessor getActiveContentProcessor(String mimeType, Properties properties)
			throws ActiveContentException;

	/**
	 * A processor configured by an XML configuration: the properties and the filters it names, in
	 * the order they see the content. Properties given here are applied before the file's own.
	 * The stream is read and closed.
	 *
	 * @param baseURL the URL relative links of the content refer to, or null; handed to the filters
	 */
	ActiveContentProcessor getActiveContentProcessor(String mimeType, Properties properties, String baseURL,
			InputStream configuration) throws ActiveContentException;
}
