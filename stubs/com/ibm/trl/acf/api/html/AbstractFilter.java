/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import org.jsoup.nodes.Attributes;
import org.xml.sax.SAXException;

/**
 * A stage of a filter chain. The processor hands the parsed content to the first filter, one
 * event per element start and end, text, raw data (script and style bodies) and comment; each
 * filter hands what it keeps on to its parent, and the last parent writes the HTML.
 */
public abstract class AbstractFilter {

	protected AbstractFilter parent;

	protected AbstractFilter() {
	}

	protected AbstractFilter(AbstractFilter parent) {
		this.parent = parent;
	}

	public void startElement(String name, Attributes attributes) throws SAXException {
		parent.startElement(name, attributes);
	}

	public void endElement(String name) throws SAXException {
		parent.endElement(name);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		parent.characters(ch, start, length);
	}

	public void data(String data) throws SAXException {
		parent.data(data);
	}

	public void comment2(char[] ch, int start, int length) throws SAXException {
		parent.comment2(ch, start, length);
	}
}
