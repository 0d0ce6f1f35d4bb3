/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import com.ibm.trl.acf.api.ActiveContentException;
import com.ibm.trl.acf.api.ActiveContentProcessor;
import com.ibm.trl.acf.api.ActiveContentProcessorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * The factory of HTML processors. A configuration file reads:
 * <pre>
 * &lt;acf-config&gt;
 *   &lt;property name="useAnnotation" value="true"/&gt;
 *   &lt;filter class="com.ibm.trl.acf.api.html.Filter"/&gt;
 * &lt;/acf-config&gt;
 * </pre>
 * The filters run in the order listed, each a {@link Filter} subclass; without any, {@link Filter}.
 */
public class HtmlProcessorFactory implements ActiveContentProcessorFactory {

	private static final String MIME_TYPE = "text/html"; //$NON-NLS-1$

	public ActiveContentProcessor getActiveContentProcessor(String mimeType, Properties properties)
			throws ActiveContentException {
		return getActiveContentProcessor(mimeType, properties, null, null);
	}

	public ActiveContentProcessor getActiveContentProcessor(String mimeType, Properties properties, String baseURL,
			InputStream configuration) throws ActiveContentException {
		if (!MIME_TYPE.equalsIgnoreCase(mimeType)) {
			throw new ActiveContentException("No processor for " + mimeType); //$NON-NLS-1$
		}
		Properties all = new Properties();
		if (properties != null) {
			all.putAll(properties);
		}
		List<String> filters = new ArrayList<String>();
		if (configuration != null) {
			try {
				Document config = Jsoup.parse(configuration, "UTF-8", "", Parser.xmlParser()); //$NON-NLS-1$ //$NON-NLS-2$
				for (Iterator<Element> i = config.select("property").iterator(); i.hasNext();) { //$NON-NLS-1$
					Element property = i.next();
					all.setProperty(property.attr("name"), property.attr("value")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				for (Iterator<Element> i = config.select("filter").iterator(); i.hasNext();) { //$NON-NLS-1$
					filters.add(i.next().attr("class")); //$NON-NLS-1$
				}
			} catch (IOException e) {
				throw new ActiveContentException("The filter configuration could not be read", e); //$NON-NLS-1$
			} finally {
				try {
					configuration.close();
				} catch (IOException e) {
				}
			}
		}
		if (filters.isEmpty()) {
			filters.add(Filter.class.getName());
		}
		return new HtmlProcessor(new FilterRule(all), filters, baseURL);
	}
}
