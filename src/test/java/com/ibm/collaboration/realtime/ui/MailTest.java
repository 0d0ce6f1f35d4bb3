/*
 * Sends mail through MailComposer and WindowsMailProcessor and checks the arguments a
 * RecordingScript records when it runs as the mail program. Three paths are covered: a custom
 * command, Thunderbird found on PATH, and the processor asking through MailInitDialog. The
 * processor test answers the dialog from a repeating display timer, which picks the client in the
 * combo and presses OK. tearDown resets the mail preferences, including the first-run flag,
 * because they are shared plugin state.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J12: mail through the configured command, and through the processor queue, the first-run dialog and the client. */
public class MailTest {

	private final IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
	private RecordingScript mailer;

	@AfterEach
	public void tearDown() {
		mailer.restoreHome();
		prefs.setToDefault(ExternalApplicationPreferences.PREF_USE_CUSTOM_MAIL);
		prefs.setToDefault(ExternalApplicationPreferences.PREF_CUSTOM_MAIL);
		prefs.setToDefault(ExternalApplicationPreferences.PREF_APPLICATION_MAIL);
		prefs.setToDefault(ExternalApplicationPreferences.PREF_USE_DEFAULT_MAIL);
		prefs.setToDefault(MailInitDialog.PREF_INIT_MAIL);
	}

	@Test
	public void composerRunsTheCustomCommandWithTheAttachmentElseTheRecipient() throws Exception {
		mailer = new RecordingScript("mailer");
		File file = new File(mailer.home, "report.txt");
		RecordingScript.write(file, "report");
		prefs.setValue(ExternalApplicationPreferences.PREF_USE_CUSTOM_MAIL, true);
		// %s takes the attachment's file URL when a file is set, otherwise the recipient.
		prefs.setValue(ExternalApplicationPreferences.PREF_CUSTOM_MAIL, mailer.script + " --attach %s");
		MailComposer composer = new MailComposer("Mail");
		composer.setTo("bob@example.com");
		composer.setSubject("Report");
		composer.setFile(file);
		assertTrue(composer.invoke());
		assertEquals(Arrays.asList("--attach", file.toURI().toURL().toString()), mailer.args());
		// With a null title and no file, the recipient fills the %s slot.
		composer = new MailComposer(null);
		composer.setTo("bob@example.com");
		assertTrue(composer.invoke());
		assertEquals(Arrays.asList("--attach", "bob@example.com"), mailer.args());
	}

	@Test
	public void thunderbirdGetsItsFieldsAsOneComposeArgument() throws Exception {
		mailer = new RecordingScript("thunderbird");
		// A symbolic link named thunderbird puts the script where a PATH lookup finds it. The old
		// link is deleted first because createSymbolicLink fails if the file already exists.
		File onPath = new File("target/test-bin/thunderbird"); // runtime.sh puts target/test-bin on PATH
		onPath.getParentFile().mkdirs();
		onPath.delete();
		Files.createSymbolicLink(onPath.toPath(), mailer.script.toPath());
		prefs.setValue(ExternalApplicationPreferences.PREF_APPLICATION_MAIL, Messages.mail_name_thunderbird);
		MailComposer composer = new MailComposer("Mail");
		composer.setTo("bob@example.com");
		composer.setSubject("Report");
		assertTrue(composer.invoke());
		// Thunderbird gets -compose followed by one argument of quoted field=value pairs joined by
		// commas.
		assertEquals(Arrays.asList("-compose", "to='bob@example.com',subject='Report'"), mailer.args());
	}

	@Test
	public void processorAsksOnceForTheClientAndComposesWithIt() throws Exception {
		mailer = new RecordingScript("mailer");
		// The desktop entry registers the script as a mailto handler named Test Mail, which the
		// dialog's combo is expected to list.
		mailer.desktopEntry("testmail", "Name=Test Mail\nExec=" + mailer.script + " %u\nMimeType=text/plain;x-scheme-handler/mailto;\n");
		File file = new File(mailer.home, "report.txt");
		RecordingScript.write(file, "report");
		final int[] shown = { 0 };
		final Display display = Display.getCurrent();
		// Polls every 100 ms up to 100 times, about 10 s in all, because the dialog opens inside
		// add and blocks until it is answered.
		display.timerExec(100, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells()) {
					// Only a visible shell with the dialog title is answered. run then returns
					// without rescheduling, so the dialog is answered once.
					if (Messages.maildlg_title.equals(shell.getText()) && shell.isVisible()) {
						shown[0]++;
						answer(shell, "Test Mail");
						return;
					}
				}
				if (++tries < 100) {
					display.timerExec(100, this);
				}
			}
		});
		WindowsMailProcessor.getInstance().add(new MailInformation(file, "Status report", "bob@example.com"));
		// The processor builds a mailto URL with the subject percent-encoded, a space becoming
		// %20, and the attachment as a plain path.
		assertEquals(Arrays.asList("mailto:bob@example.com?subject=Status%20report&attach=" + file.getPath()), mailer.args());
		assertEquals(1, shown[0]);
		assertEquals("Test Mail", prefs.getString(ExternalApplicationPreferences.PREF_APPLICATION_MAIL));
		assertFalse(prefs.getBoolean(ExternalApplicationPreferences.PREF_USE_DEFAULT_MAIL));
		// The choice is now stored, so showDialog returns true at once. The timer has stopped, so
		// a dialog opened here would block.
		assertTrue(MailInitDialog.showDialog());
		assertEquals(1, shown[0]);
	}

	/** Chooses the named mail application in the dialog and presses OK. */
	private static void answer(Shell dialog, String client) {
		List<Control> controls = new ArrayList<Control>();
		collect(dialog, controls);
		Button ok = null;
		for (Control control : controls) {
			if (control instanceof Combo) {
				((Combo) control).select(((Combo) control).indexOf(client));
			} else if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
				((Button) control).setSelection(Messages.app_use_mail.equals(((Button) control).getText()));
			} else if (control instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) control).getText())) {
				ok = (Button) control;
			}
		}
		ok.notifyListeners(SWT.Selection, new Event());
	}

	private static void collect(Composite parent, List<Control> controls) {
		// Depth-first, each parent added before its children.
		for (Control control : parent.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				collect((Composite) control, controls);
			}
		}
	}
}
