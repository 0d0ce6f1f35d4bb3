/*
 * Stand-in for the active-content filter library (com.ibm.trl.acf), which no registry serves:
 * only the members the plug-in calls. The HTML work is handed on to jsoup.
 */
package com.ibm.trl.acf.api.html;

import com.ibm.trl.acf.api.ActiveContentException;
import com.ibm.trl.acf.api.ActiveContentProcessorFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.xml.sax.SAXException;

/**
 * The active-content filter: drops scripts, frames, redirecting and linking head elements (and,
 * with flash protection, embedded objects) with all they contain, event-handler attributes,
 * script URLs and script in style attributes. Comments are passed on.
 */
public class Filter extends AbstractFilter {

	private static final Set<String> ACTIVE_ELEMENTS = new HashSet<String>(Arrays.asList(new String[] {
			"script", "iframe", "frame", "frameset", "meta", "link", "base" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private static final Set<String> EMBEDDED_ELEMENTS = new HashSet<String>(Arrays.asList(new String[] {
			"object", "embed", "applet", "param" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final Set<String> URL_ATTRIBUTES = new HashSet<String>(Arrays.asList(new String[] {
			"href", "src", "action", "formaction", "background", "lowsrc", "dynsrc", "data", "codebase", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"cite", "poster", "xlink:href" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] SCRIPT_SCHEMES = { "javascript:", "vbscript:", "livescript:", "data:text/html" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private FilterRule rule = new FilterRule(new java.util.Properties());
	private boolean decode = true;

	/** Depth inside a removed element; what it contains is dropped with it. */
	private int skipped = 0;

	public Filter() {
	}

	/**
	 * @param parent  the filter the kept content is handed to
	 * @param rule    the shared settings
	 * @param decode  whether URLs are read as a browser reads them (tabs, line ends and other
	 *                control characters inside them dropped) before the scheme is checked
	 * @param baseURL the URL the content's relative links refer to; the processor has parsed the
	 *                content against it already
	 */
	public Filter(AbstractFilter parent, FilterRule rule, Boolean decode, String baseURL) throws ActiveContentException {
		super(parent);
		if (parent == null) {
			throw new ActiveContentException("A filter needs a parent to hand its output to"); //$NON-NLS-1$
		}
		if (rule != null) {
			this.rule = rule;
		}
		this.decode = !Boolean.FALSE.equals(decode);
	}

	public void startElement(String name, Attributes attributes) throws SAXException {
		if (skipped > 0 || ACTIVE_ELEMENTS.contains(name)
				|| (EMBEDDED_ELEMENTS.contains(name) && rule.isSet(ActiveContentProcessorFactory.PROPERTY_FLASH_PROTECTION))) {
			if (skipped++ == 0) {
				annotate(name + " element"); //$NON-NLS-1$
			}
			return;
		}
		for (Iterator<Attribute> i = attributes.iterator(); i.hasNext();) {
			Attribute attribute = i.next();
			if (isActive(attribute.getKey().toLowerCase(), attribute.getValue())) {
				i.remove();
				annotate(attribute.getKey() + " attribute"); //$NON-NLS-1$
			}
		}
		parent.startElement(name, attributes);
	}

	public void endElement(String name) throws SAXException {
		if (skipped > 0) {
			skipped--;
			return;
		}
		parent.endElement(name);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (skipped == 0) {
			parent.characters(ch, start, length);
		}
	}

	public void data(String data) throws SAXException {
		if (skipped == 0) {
			parent.data(data);
		}
	}

	public void comment2(char[] ch, int start, int length) throws SAXException {
		if (skipped == 0) {
			parent.comment2(ch, start, length);
		}
	}

	private boolean isActive(String key, String value) {
		if (key.startsWith("on")) { //$NON-NLS-1$
			return true;
		}
		String v = value.toLowerCase();
		if (decode) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < v.length(); i++) {
				if (v.charAt(i) > ' ') {
					sb.append(v.charAt(i));
				}
			}
			v = sb.toString();
		}
		if (key.equals("style")) { //$NON-NLS-1$
			return v.indexOf("expression(") >= 0 || v.indexOf("javascript:") >= 0; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (URL_ATTRIBUTES.contains(key)) {
			v = v.trim();
			for (int i = 0; i < SCRIPT_SCHEMES.length; i++) {
				if (v.startsWith(SCRIPT_SCHEMES[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With the annotation property set, a removal leaves a comment naming what was removed.
	 */
	private void annotate(String what) throws SAXException {
		if (rule.isSet(ActiveContentProcessorFactory.PROPERTY_USE_ANNOTATION)) {
			char[] note = (" active content removed: " + what + " ").toCharArray(); //$NON-NLS-1$ //$NON-NLS-2$
			parent.comment2(note, 0, note.length);
		}
	}
}
