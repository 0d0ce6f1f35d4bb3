/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.xml.sax.SAXException;

/**
 * The end of a filter chain: writes what reaches it as HTML. Every element gets its end tag
 * (an empty one such as &lt;img ...&gt;&lt;/img&gt; too) except br, whose end tag browsers read as
 * another line break.
 */
class HtmlWriter extends AbstractFilter {

	private final Writer out;

	HtmlWriter(Writer out) {
		this.out = out;
	}

	public void startElement(String name, Attributes attributes) throws SAXException {
		StringBuilder sb = new StringBuilder("<").append(name); //$NON-NLS-1$
		for (Iterator<Attribute> i = attributes.iterator(); i.hasNext();) {
			Attribute attribute = i.next();
			sb.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue(), true)).append('"'); //$NON-NLS-1$
		}
		write(sb.append('>').toString());
	}

	public void endElement(String name) throws SAXException {
		if (!name.equals("br")) { //$NON-NLS-1$
			write("</" + name + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		write(escape(new String(ch, start, length), false));
	}

	public void data(String data) throws SAXException {
		write(data);
	}

	public void comment2(char[] ch, int start, int length) throws SAXException {
		write("<!--" + new String(ch, start, length) + "-->"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append(attribute ? "&quot;" : "\""); break; //$NON-NLS-1$ //$NON-NLS-2$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void write(String s) throws SAXException {
		try {
			out.write(s);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
