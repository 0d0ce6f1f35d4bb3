/*
 * Opens the workbench preference dialog on the external applications page, drives its buttons and
 * text fields, and checks the results through the static readers of
 * ExternalApplicationPreferences. Values put in ConfigurationScope act as managed settings that
 * lock their controls. System defaults are read from GConf url-handler files under user.home,
 * which one test points at a temporary directory. restore closes any open dialog and clears every
 * key in KEYS from both the preference store and the configuration node, so each test starts from
 * defaults.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J10: the external applications page in the workbench preferences and its static readers. */
public class ExternalApplicationPreferencesTest {

	static final String PAGE_ID = "com.ibm.collaboration.realtime.ui.ExternalApplicationPreferences";
	/**
	 * Every key a test here may set, in either scope, so restore can clear them all.
	 */
	private static final String[] KEYS = { ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER,
			ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, ExternalApplicationPreferences.PREF_USE_CUSTOM_MAIL,
			ExternalApplicationPreferences.PREF_CUSTOM_MAIL, ExternalApplicationPreferences.PREF_APPLICATION_MAIL };

	private NonmodalPreferenceDialog dialog;

	@AfterEach
	public void restore() {
		if (dialog != null) {
			dialog.close();
		}
		for (int i = 0; i < KEYS.length; i++) {
			UiPlugin.getDefault().getPreferenceStore().setToDefault(KEYS[i]);
			ConfigurationScope.INSTANCE.getNode(UiPlugin.getDefault().getId()).remove(KEYS[i]);
		}
	}

	private ExternalApplicationPreferences open() {
		// setSelectedNode before open makes this page the selected one. The non-blocking open lets
		// the test reach the page's controls as soon as open returns.
		dialog = new NonmodalPreferenceDialog(null, PlatformUI.getWorkbench().getPreferenceManager(), SWT.DIALOG_TRIM);
		dialog.setSelectedNode(PAGE_ID);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (ExternalApplicationPreferences) dialog.getSelectedPage();
	}

	/** The page's controls of a type, in creation order. */
	private static ArrayList controls(Composite parent, Class type, ArrayList found) {
		// A pre-order walk keeps creation order, so the first Text is the browser command and the
		// second the mail command.
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Composite) {
				controls((Composite) children[i], type, found);
			}
		}
		return found;
	}

	private static Button button(Composite parent, Object textOrId) {
		ArrayList buttons = controls(parent, Button.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++) {
			Button b = (Button) buttons.get(i);
			// Dialog buttons are found by their id, stored as data, and page buttons by their
			// label.
			if (textOrId.equals(b.getText()) || textOrId.equals(b.getData())) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void okStoresTheChoicesAndDefaultsRestoreThem() {
		ExternalApplicationPreferences page = open();
		Composite c = (Composite) page.getControl();
		Button customBrowser = button(c, Messages.app_custom_browser);
		customBrowser.setSelection(true);
		// Only the notified listener enables the browser text. setSelection alone would leave it
		// disabled.
		customBrowser.notifyListeners(SWT.Selection, new Event());
		ArrayList texts = controls(c, Text.class, new ArrayList());
		assertTrue(((Text) texts.get(0)).getEnabled());
		((Text) texts.get(0)).setText("mybrowser %s");
		// The mail radios are set without any event, so OK has to read their selections directly.
		button(c, Messages.app_select_mail).setSelection(false);
		button(c, Messages.app_custom_mail).setSelection(true);
		((Text) texts.get(1)).setText(" mymail -compose ");
		button(dialog.getShell(), Integer.valueOf(IDialogConstants.OK_ID)).notifyListeners(SWT.Selection, new Event());
		// OK closes the dialog, which drops its shell.
		assertTrue(dialog.getShell() == null);
		assertTrue(ExternalApplicationPreferences.useCustomBrowser() && ExternalApplicationPreferences.useCustomMailer());
		assertFalse(ExternalApplicationPreferences.useSystemDefaultBrowser());
		assertEquals("mybrowser %s", ExternalApplicationPreferences.getBrowserCommand());
		assertEquals("mymail -compose", ExternalApplicationPreferences.getMailCommand());

		page = open();
		assertTrue(button((Composite) page.getControl(), Messages.app_custom_browser).getSelection());
		// Defaults followed by OK turn both custom flags off and the system-default browser on,
		// and leave an empty mail client name.
		page.performDefaults();
		page.performOk();
		assertFalse(ExternalApplicationPreferences.useCustomBrowser() || ExternalApplicationPreferences.useCustomMailer());
		assertTrue(ExternalApplicationPreferences.useSystemDefaultBrowser());
		assertEquals("", ExternalApplicationPreferences.getMailClientName());
	}

	@Test
	public void managedKeysDisableTheirControlsOnly() {
		// Both mail keys are put in the configuration scope before the page opens, so the page
		// treats them as managed.
		ConfigurationScope.INSTANCE.getNode(UiPlugin.getDefault().getId()).put(ExternalApplicationPreferences.PREF_USE_CUSTOM_MAIL, "true");
		ConfigurationScope.INSTANCE.getNode(UiPlugin.getDefault().getId()).put(ExternalApplicationPreferences.PREF_CUSTOM_MAIL, "policymail");
		Composite c = (Composite) open().getControl();
		ArrayList texts = controls(c, Text.class, new ArrayList());
		Text mail = (Text) texts.get(1);
		assertEquals("policymail", mail.getText());
		// Managed keys disable only their own radio and text. The browser text is disabled at 515
		// only because its custom radio is off.
		assertFalse(mail.getEnabled() || button(c, Messages.app_custom_mail).getEnabled());
		assertTrue(button(c, Messages.app_custom_browser).getEnabled());
		assertFalse(((Text) texts.get(0)).getEnabled());
		// The managed value also wins in the static reader.
		assertEquals("policymail", ExternalApplicationPreferences.getMailCommand());
	}

	@Test
	public void systemDefaultsComeFromTheGConfFiles() throws Exception {
		String home = System.getProperty("user.home");
		// An empty temporary home has no GConf files, so the system browser starts as null.
		File dir = Files.createTempDirectory("gconf").toFile();
		System.setProperty("user.home", dir.getPath());
		try {
			assertNull(ExternalApplicationPreferences.getSystemDefaultBrowser());
			write(dir, "http", "webby %s", "true");
			// The mailto handler is written with enabled false, so getSystemDefaultMailer ignores
			// it and returns null.
			write(dir, "mailto", "mailer", "false");
			assertEquals("webby %s", ExternalApplicationPreferences.getSystemDefaultBrowser().trim());
			assertNull(ExternalApplicationPreferences.getSystemDefaultMailer());
			// With no custom browser set, getBrowserCommand falls back to the GConf http command.
			assertEquals("webby %s", ExternalApplicationPreferences.getBrowserCommand().trim());
			ArrayList labels = controls((Composite) open().getControl(), Label.class, new ArrayList());
			String shown = "";
			for (int i = 0; i < labels.size(); i++) {
				shown += ((Label) labels.get(i)).getText() + "|";
			}
			assertTrue(shown.contains("System browser: webby %s"), shown);
		} finally {
			// Restored in finally so later tests read the real home.
			System.setProperty("user.home", home);
		}
	}

	private static void write(File home, String handler, String command, String enabled) throws Exception {
		// The file holds an enabled bool entry and a command string entry under a gconf root, in
		// the handler's directory under .gconf.
		File file = new File(home, ".gconf/desktop/gnome/url-handlers/" + handler + "/%gconf.xml");
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write("<?xml version=\"1.0\"?>\n<gconf>\n<entry name=\"enabled\" type=\"bool\" value=\"" + enabled
				+ "\"/>\n<entry name=\"command\" type=\"string\">\n<stringvalue>" + command
				+ "</stringvalue>\n</entry>\n</gconf>\n");
		out.close();
	}
}
