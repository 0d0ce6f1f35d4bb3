/*
 * Checks that a HyperlinkLabel opens its URL in the custom browser named in the plugin preference
 * store, here a RecordingScript whose recorded arguments are read back. In action mode, a click or
 * Enter must run the Runnable instead. A click is sent as MouseDown then MouseUp, and Enter as a
 * Traverse event with TRAVERSE_RETURN. Both browser preferences are reset in finally.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.ui.ExternalApplicationPreferences;
import com.ibm.collaboration.realtime.ui.RecordingScript;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** J11: a click or Enter on a HyperlinkLabel opens its URL or runs its action. */
public class HyperlinkLabelTest {

	@Test
	public void clickAndEnterOpenTheUrlOrRunTheAction() throws Exception {
		IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
		RecordingScript browser = new RecordingScript("browser");
		Shell shell = new Shell();
		try {
			// The custom browser points at the recording script, so the URL it was given can be
			// read from its arguments.
			prefs.setValue(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER, true);
			prefs.setValue(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, browser.script.getPath());
			HyperlinkLabel link = new HyperlinkLabel(shell, SWT.NONE);
			link.setTextAndUrl("Site", "http://127.0.0.1/site");
			click(link);
			assertEquals(Arrays.asList("http://127.0.0.1/site"), browser.args());
			enter(link);
			// Enter must pass the same single URL as the click.
			assertEquals(Arrays.asList("http://127.0.0.1/site"), browser.args());

			final int[] runs = { 0 };
			link.setTextAndAction("Act", new Runnable() {
				public void run() {
					runs[0]++;
				}
			});
			click(link);
			enter(link);
			// A MouseUp with no MouseDown before it is not a click, so the count stays at 2: one
			// click and one Enter.
			link.notifyListeners(SWT.MouseUp, new Event());
			assertEquals(2, runs[0]);
			// Setting plain text removes the link behaviour, so a click no longer runs the action.
			link.setText("plain");
			click(link);
			assertEquals(2, runs[0]);
		} finally {
			shell.dispose();
			browser.restoreHome();
			prefs.setToDefault(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER);
			prefs.setToDefault(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER);
		}
	}

	/**
	 * Both events are needed, since a MouseUp alone does not count as a click.
	 */
	private static void click(HyperlinkLabel link) {
		link.notifyListeners(SWT.MouseDown, new Event());
		link.notifyListeners(SWT.MouseUp, new Event());
	}

	private static void enter(HyperlinkLabel link) {
		Event event = new Event();
		event.detail = SWT.TRAVERSE_RETURN;
		link.notifyListeners(SWT.Traverse, event);
	}
}
