package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.fail;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/** Test helpers: answers the next message dialog, and stops a workbench restart at its pre-shutdown. */
public class Prompts {

	/**
	 * Does nothing; a timer on it only wakes display.sleep() so spin can check its time limit.
	 */
	private static final Runnable WAKE = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Runs the trigger, presses Yes or No on the message dialog it opens (sync or async) and
	 * returns the dialog's texts.
	 */
	public static String answer(final boolean yes, Runnable trigger) {
		final Display display = Display.getCurrent();
		final String[] texts = new String[1];
		// Armed before the trigger because a sync prompt blocks in the dialog's own event loop;
		// timers still fire there.
		display.timerExec(50, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					// JFace windows keep themselves as their shell's data, which is how the
					// message dialog is found.
					if (shells[i].getData() instanceof MessageDialog) {
						StringBuffer sb = new StringBuffer(shells[i].getText());
						Button button = walk(shells[i], sb, yes ? IDialogConstants.YES_LABEL : IDialogConstants.NO_LABEL);
						texts[0] = sb.toString();
						// The selection event closes the dialog with that button's answer.
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// Polls again every 50 ms until a message dialog is open.
				display.timerExec(50, this);
			}
		});
		trigger.run();
		// Fails if no dialog was answered within 10 s.
		if (!spin(texts, 10000)) {
			fail("no prompt");
		}
		return texts[0];
	}

	/**
	 * Collects every label's text in tree order, each after a '|', and returns the last button
	 * whose text matches.
	 */
	private static Button walk(Composite parent, StringBuffer texts, String buttonLabel) {
		Button found = null;
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label) {
				texts.append('|').append(((Label) children[i]).getText());
			} else if (children[i] instanceof Button && buttonLabel.equals(((Button) children[i]).getText())) {
				found = (Button) children[i];
			} else if (children[i] instanceof Composite) {
				Button b = walk((Composite) children[i], texts, buttonLabel);
				found = b != null ? b : found;
			}
		}
		return found;
	}

	/** Runs the UI loop until slot[0] is set or the time is up. */
	public static boolean spin(Object[] slot, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (slot[0] == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, WAKE);
				display.sleep();
			}
		}
		return slot[0] != null;
	}

	/** A listener that records the workbench's pre-shutdown and vetoes it, so the test run goes on. */
	public static class RestartVeto implements IWorkbenchListener {
		public final Object[] reached = new Object[1];

		public RestartVeto() {
			PlatformUI.getWorkbench().addWorkbenchListener(this);
		}

		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			reached[0] = Boolean.TRUE;
			// Returning false vetoes the shutdown.
			return false;
		}

		public void postShutdown(IWorkbench workbench) {
		}

		public boolean await(long millis) {
			try {
				return spin(reached, millis);
			} finally {
				// Removed in every case so the listener never vetoes a later restart.
				PlatformUI.getWorkbench().removeWorkbenchListener(this);
			}
		}
	}
}
