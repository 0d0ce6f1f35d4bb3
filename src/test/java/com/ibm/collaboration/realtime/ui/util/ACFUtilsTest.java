/*
 * Runs a fixed HTML sample through ACFUtils.filterHTML and filterHTMLCustom. filterHTML replaces
 * each removed active part with a comment naming it, keeps existing comments and writes empty tags
 * in self-closing form; filterHTMLCustom drops every comment and keeps the tags as written. Null
 * comes back as null and markup without active content comes back unchanged. The last test swaps
 * in a configuration whose filter changes the text on every pass and expects an empty result.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.collaboration.realtime.ui.RecordingScript;
import com.ibm.trl.acf.api.ActiveContentException;
import com.ibm.trl.acf.api.html.AbstractFilter;
import com.ibm.trl.acf.api.html.Filter;
import com.ibm.trl.acf.api.html.FilterRule;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/** J17: active content filtered out of HTML with the bundled configurations. */
public class ACFUtilsTest {

	/**
	 * The sample holds an onclick attribute, a script element, a plain comment, a javascript: href
	 * with a leading space, a br, and an img with an end tag.
	 */
	private static final String HTML = "<p onclick=\"steal()\">Hello <b>world</b></p><script>alert(1)</script>"
			+ "<!-- note --><a href=\" javascript:go()\">link</a><br><img src=\"a.png\"></img>";

	@Test
	public void filterHTMLRemovesActiveContentAnnotatedAndNormalisesTags() {
		// The leading space before javascript: does not stop the href from being removed.
		assertEquals("<!-- active content removed: onclick attribute --><p>Hello <b>world</b></p>"
				+ "<!-- active content removed: script element --><!-- note -->"
				+ "<!-- active content removed: href attribute --><a>link</a><br /><img src=\"a.png\" />",
				ACFUtils.filterHTML(HTML));
	}

	@Test
	public void filterHTMLCustomAlsoDropsCommentsAndKeepsTheTags() {
		assertEquals("<p>Hello <b>world</b></p><a>link</a><br><img src=\"a.png\"></img>", ACFUtils.filterHTMLCustom(HTML));
	}

	@Test
	public void nullAndPlainMarkupComeBackAsTheyAre() {
		String plain = "<p class=\"x\">Plain &amp; <i>simple</i></p>";
		assertEquals(plain, ACFUtils.filterHTML(plain));
		assertEquals(plain, ACFUtils.filterHTMLCustom(plain));
		assertNull(ACFUtils.filterHTML(null));
		assertNull(ACFUtils.filterHTMLCustom(null));
	}

	@Test
	public void htmlThatNeverSettlesGivesAnEmptyResult() throws Exception {
		File config = Files.createTempFile("acf", ".xml").toFile();
		RecordingScript.write(config, "<acf-config><filter class=\"" + GrowingFilter.class.getName() + "\"/></acf-config>");
		// The private static field holding the custom configuration path is set by reflection so
		// filterHTML reads this file; the finally block sets it back to null for later tests.
		Field field = ACFUtils.class.getDeclaredField("newCustomConfigFile");
		field.setAccessible(true);
		field.set(null, config.getPath());
		try {
			// Since every pass lengthens the text, filtering never gives back its input, and the
			// result is expected to be an empty string.
			assertEquals("", ACFUtils.filterHTML("<p>grows</p>"));
		} finally {
			field.set(null, null);
		}
	}

	/** Adds a character to every text, so that no pass gives back its input. */
	public static class GrowingFilter extends Filter {
		public GrowingFilter(AbstractFilter parent, FilterRule rule, Boolean decode, String baseURL) throws ActiveContentException {
			super(parent, rule, decode, baseURL);
		}

		/**
		 * Appends "+" to each text chunk before passing it on, so "grows" comes out as "grows+".
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			char[] more = (new String(ch, start, length) + "+").toCharArray();
			super.characters(more, 0, more.length);
		}
	}
}
