/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies content from a reader to a writer with its active parts taken out.
 */
public interface ActiveContentProcessor {

	/**
	 * @param in       the content to filter
	 * @param out      receives the filtered content
	 * @param encoding the charset the content was read in, or null; a reader already hands over
	 *                 characters, so it does not change the result
	 */
	void process(Reader in, Writer out, String encoding) throws IOException, ActiveContentException;
}
