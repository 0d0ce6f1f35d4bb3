/*
 * Checks how BrowserLauncher chooses the program that opens a link. With the system-default
 * preference, it reads the command from a GConf url-handler file under the script's home. With the
 * custom flag set, it runs the stored command. Notes links go to the notesCommand preference. Each
 * launch runs a RecordingScript, and the test compares its args() with the expected argument list.
 * The preferences are shared plugin state, so tearDown resets every key the tests set and restores
 * the home.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J11: links open with the system browser, a custom command or the Notes command. */
public class BrowserLauncherTest {

	private final IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
	/**
	 * Created by each test. tearDown calls restoreHome on it, so every test must assign it first.
	 */
	private RecordingScript browser;

	@AfterEach
	public void tearDown() {
		browser.restoreHome();
		prefs.setToDefault(ExternalApplicationPreferences.PREF_APPLICATION_BROWSER);
		prefs.setToDefault(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER);
		prefs.setToDefault(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER);
		prefs.setToDefault("notesCommand");
	}

	@Test
	public void launchesTheSystemBrowserACustomCommandAndNotesLinks() throws Exception {
		browser = new RecordingScript("browser");
		String url = "http://127.0.0.1/page?a=1";
		// The GConf command puts --new-window before %s, yet only the url is expected at 40, so
		// the system-default path passes the link alone rather than that command line.
		RecordingScript.write(new File(browser.home, ".gconf/desktop/gnome/url-handlers/http/%gconf.xml"),
				"<?xml version=\"1.0\"?><gconf><entry name=\"command\" type=\"string\"><stringvalue>" + browser.script
						+ " --new-window %s</stringvalue></entry></gconf>");
		prefs.setValue(ExternalApplicationPreferences.PREF_APPLICATION_BROWSER, Messages.system_default);
		new BrowserLauncher().launch(url);
		assertEquals(Arrays.asList(url), browser.args());

		prefs.setValue(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER, true);
		// %s is replaced by the url in place, so the arguments around it keep their order:
		// --new-window, url, --private.
		prefs.setValue(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, browser.script + " --new-window %s --private");
		new BrowserLauncher().launch(url);
		assertEquals(Arrays.asList("--new-window", url, "--private"), browser.args());

		prefs.setValue("notesCommand", browser.script.getPath());
		new BrowserLauncher().launch("Notes://server/db/view");
		assertEquals(Arrays.asList("Notes://server/db/view"), browser.args());
		// A blank notesCommand counts as unset, and getNotesCommand falls back to gnome-open.
		prefs.setValue("notesCommand", "  ");
		assertEquals("gnome-open", new BrowserLauncher().getNotesCommand());
	}

	@Test
	public void anUndetectedSystemBrowserLaunchesNothing() throws Exception {
		browser = new RecordingScript("browser");
		prefs.setValue(ExternalApplicationPreferences.PREF_APPLICATION_BROWSER, Messages.system_default);
		// No GConf file is written, so no system browser is detected. The custom command is stored
		// but its flag is not set, and nothing may run within 500 ms.
		prefs.setValue(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, browser.script.getPath());
		new BrowserLauncher().launch("http://127.0.0.1/");
		assertFalse(browser.ran(500), "the browser was run");
	}
}
