/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import com.ibm.trl.acf.api.ActiveContentException;
import com.ibm.trl.acf.api.ActiveContentProcessor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.xml.sax.SAXException;

/**
 * Parses an HTML fragment with jsoup and runs it through a new chain of the configured filters
 * into an {@link HtmlWriter}.
 */
class HtmlProcessor implements ActiveContentProcessor {

	private final FilterRule rule;
	private final List<String> filters;
	private final String baseURL;

	HtmlProcessor(FilterRule rule, List<String> filters, String baseURL) {
		this.rule = rule;
		this.filters = filters;
		this.baseURL = baseURL;
	}

	public void process(Reader in, Writer out, String encoding) throws IOException, ActiveContentException {
		StringBuilder html = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			html.append(buffer, 0, n);
		}
		AbstractFilter chain = new HtmlWriter(out);
		for (int i = filters.size() - 1; i >= 0; i--) {
			try {
				chain = (AbstractFilter) Class.forName(filters.get(i))
						.getConstructor(AbstractFilter.class, FilterRule.class, Boolean.class, String.class)
						.newInstance(chain, rule, Boolean.TRUE, baseURL);
			} catch (Exception e) {
				throw new ActiveContentException("The filter " + filters.get(i) + " could not be created", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		Element body = Jsoup.parseBodyFragment(html.toString(), baseURL == null ? "" : baseURL).body(); //$NON-NLS-1$
		try {
			for (Iterator<Node> i = body.childNodes().iterator(); i.hasNext();) {
				send(i.next(), chain);
			}
		} catch (SAXException e) {
			throw new ActiveContentException(e.getMessage(), e);
		}
		out.flush();
	}

	private void send(Node node, AbstractFilter filter) throws SAXException {
		if (node instanceof Element) {
			Element element = (Element) node;
			filter.startElement(element.normalName(), element.attributes().clone());
			for (Iterator<Node> i = element.childNodes().iterator(); i.hasNext();) {
				send(i.next(), filter);
			}
			filter.endElement(element.normalName());
		} else if (node instanceof TextNode) {
			char[] text = ((TextNode) node).getWholeText().toCharArray();
			filter.characters(text, 0, text.length);
		} else if (node instanceof DataNode) {
			filter.data(((DataNode) node).getWholeData());
		} else if (node instanceof Comment) {
			char[] text = ((Comment) node).getData().toCharArray();
			filter.comment2(text, 0, text.length);
		}
	}
}
