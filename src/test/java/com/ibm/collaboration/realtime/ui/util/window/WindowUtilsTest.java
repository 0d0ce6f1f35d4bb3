/*
 * Runs WindowUtils on real shells. The active shell is used to check bringing a window on top,
 * restoring it from minimised without activating it, and refusing focus. It then writes desktop
 * entries through RecordingScript and checks which mail clients are listed and the argument lists
 * that mail composition passes to their scripts. RecordingScript.spin waits 300 ms after each
 * window step so the window manager can act.
 */
package com.ibm.collaboration.realtime.ui.util.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.collaboration.realtime.ui.RecordingScript;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** J13: the platform window utilities (LinuxWindowUtils, created by name) on real shells, and the mail clients. */
public class WindowUtilsTest {

	@Test
	public void onTopMinimisedRestoreAndAcceptFocus() {
		Display display = Display.getCurrent();
		Shell other = new Shell(display);
		Shell shell = new Shell(display);
		try {
			other.open();
			shell.open();
			// createInstance is given the shell that the utilities act on.
			WindowUtils utils = WindowUtils.createInstance(shell);
			activate(other);
			// Setting on top while the other shell is active must bring this shell to the front
			// and make it the active shell.
			utils.setOnTop(true);
			RecordingScript.spin(300);
			assertSame(shell, display.getActiveShell());

			shell.setMinimized(true);
			activate(other);
			// The shell must leave the minimised state while the other shell stays active.
			utils.restoreWhenMinimizedWOActivating();
			RecordingScript.spin(300);
			assertFalse(shell.getMinimized());
			assertSame(other, display.getActiveShell());

			// With focus refused, forcing this shell active must leave the other shell active;
			// once focus is accepted again, the same call works.
			utils.setAcceptFocus(false);
			activate(shell);
			assertSame(other, display.getActiveShell());
			utils.setAcceptFocus(true);
			activate(shell);
			assertSame(shell, display.getActiveShell());
		} finally {
			shell.dispose();
			other.dispose();
		}
	}

	@Test
	public void mailClientsAreTheInstalledMailtoHandlers() throws Exception {
		RecordingScript mailer = new RecordingScript("mailer");
		RecordingScript thunderbird = new RecordingScript("thunderbird"); // its home is the one in use
		try {
			// Only entries that handle the mailto scheme and are not hidden should be listed; the
			// name list must begin with Test Mail and then Bird.
			thunderbird.desktopEntry("a-mail", "Name=Test Mail\nExec=\"" + mailer.script + "\" --new %u %i\nMimeType=x-scheme-handler/mailto;\n");
			thunderbird.desktopEntry("b-viewer", "Name=Viewer\nExec=" + mailer.script + " %f\nMimeType=image/png;\n");
			thunderbird.desktopEntry("c-hidden", "Name=Hidden Mail\nExec=" + mailer.script + " %u\nMimeType=x-scheme-handler/mailto;\nHidden=true\n");
			thunderbird.desktopEntry("d-bird", "Name=Bird\nExec=" + thunderbird.script + " %u\nMimeType=x-scheme-handler/mailto;\n");
			// No shell is given here, because only the mail methods are called on this instance.
			WindowUtils utils = new WindowUtils(null);
			String names = utils.getMailClientNames();
			assertEquals(0, names.indexOf("Test Mail;Bird;"), names);
			assertFalse(names.contains("Viewer") || names.contains("Hidden"), names);

			// The "; " separated recipients are joined with commas, the space in "f 1" becomes
			// %20, and each file gets its own attach parameter. %u receives that mailto URL and %i
			// adds nothing. A return of 0 means the client was started.
			assertEquals(0, utils.invokeMailComposition("Test Mail", "Hi there", "a@x.org; b@x.org", "/tmp/f 1;/tmp/f2"));
			assertEquals(Arrays.asList("--new", "mailto:a@x.org,b@x.org?subject=Hi%20there&attach=/tmp/f%201&attach=/tmp/f2"), mailer.args());
			// A client whose Exec runs the thunderbird script gets the -compose form instead, with
			// quoted fields and the attachment as a file URL.
			assertEquals(0, utils.invokeMailComposition("Bird", "Hi", "a@x.org", "/tmp/f2"));
			assertEquals(Arrays.asList("-compose", "to='a@x.org',subject='Hi',attachment='file:///tmp/f2'"), thunderbird.args());
			// A name with no matching client gives -1.
			assertEquals(-1, utils.invokeMailComposition("Missing", "Hi", "a@x.org", ""));
		} finally {
			// Both home directories are restored, in the reverse order of their creation.
			thunderbird.restoreHome();
			mailer.restoreHome();
		}
	}

	/**
	 * After forceActive the window manager is given 300 ms before the active shell is checked.
	 */
	private static void activate(Shell shell) {
		shell.forceActive();
		RecordingScript.spin(300);
	}
}
