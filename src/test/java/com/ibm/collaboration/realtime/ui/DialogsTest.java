/*
 * Opens real dialogs and windows on the current display and answers them from a timer. later
 * schedules a Runnable 200 ms ahead. The blocking open call then spins the event loop until the
 * timer finds the shell by title, records its widgets in the shared seen list and presses a button
 * by sending it a Selection event. Each test gets a fresh parent shell. find walks the widget tree
 * depth-first, matching buttons by exact text and labels by prefix.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.core.IValidatable;
import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J19: the dialogs and windows, opened for real and answered through their buttons. */
public class DialogsTest {

	private final Display display = Display.getCurrent();
	private Shell parent;
	/**
	 * Holds what the timer runnables observe, in order, so assertions index it by position. A
	 * Throwable from a failed answer also lands here.
	 */
	private final List seen = new ArrayList();

	@BeforeEach
	public void openParent() {
		parent = new Shell(display);
	}

	@AfterEach
	public void closeParent() {
		parent.dispose();
	}

	@Test
	public void messageBoxOkOnlyWhenTickedAndReturnsTheCheck() {
		final MessageBoxWithCheckbox box = new MessageBoxWithCheckbox(parent, SWT.YES | SWT.NO | SWT.ICON_WARNING,
				"Confirm", "Leave the meeting?", "Do not ask again");
		// With this set, YES starts disabled and is enabled only once the box is ticked, which
		// seen records as false, then true.
		box.setEnabledOnlyWhenChecked(true);
		later(new Runnable() {
			public void run() {
				Shell shell = shell("Confirm");
				Button yes = button(shell, IDialogConstants.YES_LABEL);
				seen.add(Boolean.valueOf(yes.isEnabled()));
				Button check = button(shell, "Do not ask again");
				check.setSelection(true);
				// setSelection alone fires no event, so the listener that enables YES runs only
				// through this notify.
				check.notifyListeners(SWT.Selection, null);
				seen.add(Boolean.valueOf(yes.isEnabled()));
				yes.notifyListeners(SWT.Selection, null);
			}
		});
		// When the box is ticked, SWT.CHECK is ORed onto the id of the pressed button.
		assertEquals(SWT.YES | SWT.CHECK, box.open());
		assertEquals(Boolean.FALSE, seen.get(0));
		assertEquals(Boolean.TRUE, seen.get(1));
		assertTrue(box.getCheckboxResult());

		// A null checkbox text. Closing the shell without pressing a button gives SWT.NO.
		final MessageBoxWithCheckbox closed = new MessageBoxWithCheckbox(parent, SWT.YES | SWT.NO, "Closed", "?", null);
		later(new Runnable() {
			public void run() {
				shell("Closed").close();
			}
		});
		assertEquals(SWT.NO, closed.open());
	}

	@Test
	public void executableFileDialogSplitsTheMessageAndReturnsTheChoice() {
		assertEquals(IDialogConstants.OK_ID, answerExecutable("file:///home/me/downloads/setup.bin", Messages.executable_file_save));
		assertTrue(((String) seen.get(0)).indexOf(Messages.executable_file_name + " setup.bin\n") >= 0);
		assertTrue(((String) seen.get(0)).indexOf(Messages.executable_file_from + " home/me/downloads\n") >= 0);
		// A bare name has no directory, which leaves the from line empty. Each button maps to its
		// own id: save to OK, run to PROCEED, cancel to CANCEL.
		assertEquals(IDialogConstants.PROCEED_ID, answerExecutable("setup.bin", Messages.executable_file_run));
		assertTrue(((String) seen.get(1)).indexOf(Messages.executable_file_name + " setup.bin\n") >= 0);
		assertTrue(((String) seen.get(1)).indexOf(Messages.executable_file_from + " \n") >= 0);
		assertEquals(IDialogConstants.CANCEL_ID, answerExecutable("file:///setup.bin", Messages.executable_file_cancel));
		assertTrue(((String) seen.get(2)).indexOf(Messages.executable_file_name + " setup.bin\n") >= 0);
	}

	private int answerExecutable(String message, final String answer) {
		final ExecutableFileDialog dialog = new ExecutableFileDialog(parent, message);
		later(new Runnable() {
			public void run() {
				Shell shell = dialog.getShell();
				// The first StyledText in the dialog holds the composed message.
				seen.add(((StyledText) find(shell, StyledText.class, null)).getText());
				button(shell, answer).notifyListeners(SWT.Selection, null);
			}
		});
		return dialog.open();
	}

	@Test
	public void validateShowsTheErrorsAndKeepsTheIconUsable() {
		// A null error array means the form is valid, and no dialog opens.
		assertTrue(ErrorUtil.validate(errors(null), parent, "Form"));
		// Runs twice, so the check at 253 shows whether the image taken from the first dialog is
		// still undisposed after it closed and the second opened.
		for (int i = 0; i < 2; i++) {
			later(new Runnable() {
				public void run() {
					Shell shell = shell("Form");
					seen.add(shell.getImage());
					Label label = (Label) find(shell, Label.class, Messages.formValidationErrorHeader);
					seen.add(label.getText());
					button(shell, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
				}
			});
			assertFalse(ErrorUtil.validate(errors(new String[] {"Name is missing", "Port is not a number"}), parent, "Form"));
		}
		// Indexes follow the loop: 0 and 2 are the shell images, 1 and 3 the header texts.
		assertNotNull(seen.get(2));
		assertFalse(((Image) seen.get(0)).isDisposed());
		// The header is followed by \r\n and a blank line, then each error on its own line
		// indented by three spaces.
		assertEquals(Messages.formValidationErrorHeader + "\r\n\n   Name is missing\n   Port is not a number", seen.get(3));
	}

	private IValidatable errors(final String[] errors) {
		return new IValidatable() {
			public String[] validate() {
				return errors;
			}
		};
	}

	@Test
	public void simpleWindowBlocksUntilClosedAndVetoesTheShellClose() {
		final boolean[] handles = {false};
		// canHandleShellCloseEvent reads handles[0], which lets the timer veto the first close and
		// allow the second.
		final SimpleWindow window = new SimpleWindow(parent) {
			protected boolean canHandleShellCloseEvent() {
				return handles[0];
			}

			protected void handleShellCloseEvent() {
				seen.add("handled");
				super.handleShellCloseEvent();
			}
		};
		window.setBlockOnOpen(true);
		later(new Runnable() {
			public void run() {
				Shell shell = window.getShell();
				seen.add(Boolean.valueOf(shell.isVisible()));
				shell.close();
				// Under the veto, the shell is still not disposed after close, so false is
				// recorded.
				seen.add(Boolean.valueOf(shell.isDisposed()));
				handles[0] = true;
				shell.close();
			}
		});
		// The second close runs handleShellCloseEvent. A window closed this way returns CANCEL and
		// no longer holds a shell.
		assertEquals(SimpleWindow.CANCEL, window.open());
		assertEquals("[true, false, handled]", seen.toString());
		assertNull(window.getShell());
	}

	@Test
	public void viewShellKeepsItsBoundsInThePreferences() {
		UiPlugin plugin = UiPlugin.getDefault();
		TestView view = new TestView();
		view.showWindow();
		Shell shell = view.getShell();
		assertTrue(shell.isVisible());
		// The shell title is the plugin alias.
		assertEquals(plugin.getAlias(), shell.getText());
		shell.setBounds(120, 80, 300, 200);
		shell.close();
		assertTrue(shell.isDisposed());
		// Closing stores the bounds and openState as plugin properties in string form, and the
		// next view reads them back.
		assertEquals("120,80,300,200,false", plugin.getProperty("xpos") + "," + plugin.getProperty("ypos") + ","
				+ plugin.getProperty("xsize") + "," + plugin.getProperty("ysize") + "," + plugin.getProperty("openState"));

		TestView again = new TestView();
		again.showWindow();
		assertEquals(new Point(120, 80), again.getShell().getLocation());
		assertEquals(new Point(300, 200), again.getShell().getSize());
		again.getShell().close();

		// An x far beyond any screen is moved back onto the display, while the stored size is
		// kept.
		plugin.setProperty("xpos", "100000");
		TestView offScreen = new TestView();
		offScreen.showWindow();
		assertTrue(offScreen.getShell().getLocation().x < 100000);
		assertEquals(new Point(300, 200), offScreen.getShell().getSize());
		offScreen.getShell().close();
	}

	@Test
	public void viewTornDownOnceWhenSeveralEditorsClose() {
		Composite area = new Composite(parent, SWT.NONE);
		TestView view = new TestView();
		view.createPartControl(area);
		// Two editor-close notices in a row must leave the area disposed without the second one
		// failing.
		view.perspectiveChanged(null, null, IWorkbenchPage.CHANGE_EDITOR_CLOSE);
		view.perspectiveChanged(null, null, IWorkbenchPage.CHANGE_EDITOR_CLOSE);
		assertTrue(area.isDisposed());
	}

	/**
	 * A minimal view: getPlugin supplies the stored properties, and initWindow puts one label in
	 * the view's composite.
	 */
	static class TestView extends RtcUIView {
		protected RtcUIPlugin getPlugin() {
			return UiPlugin.getDefault();
		}

		protected void initWindow() {
			new Label(getComposite(), SWT.NONE).setText("view");
		}
	}

	/** Answers the dialog about to open; on a failure its shells are disposed so that it returns. */
	private void later(final Runnable answer) {
		// 200 ms gives the dialog time to open. The runnable then runs inside the nested event
		// loop of that dialog's open call.
		display.timerExec(200, new Runnable() {
			public void run() {
				try {
					answer.run();
				} catch (Throwable t) {
					seen.add(t);
					Shell[] shells = display.getShells();
					for (int i = 0; i < shells.length; i++) {
						// Only shells owned by this test's parent are disposed, so other workbench
						// shells stay open.
						if (shells[i].getParent() == parent) {
							shells[i].dispose();
						}
					}
				}
			}
		});
	}

	private Shell shell(String title) {
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++) {
			if (title.equals(shells[i].getText())) {
				return shells[i];
			}
		}
		// When thrown inside a timer runnable, this is caught by later, which then ends the
		// dialog.
		throw new AssertionError("no shell " + title);
	}

	private Button button(Shell shell, String text) {
		return (Button) find(shell, Button.class, text);
	}

	/**
	 * With a null textStart, a control matches by type alone. Otherwise a Button needs exactly
	 * that text, a Label only needs to start with it, and no other type matches.
	 */
	private Control find(Composite parent, Class type, String textStart) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control child = children[i];
			if (type.isInstance(child) && (textStart == null
					|| (child instanceof Button && ((Button) child).getText().equals(textStart))
					|| (child instanceof Label && ((Label) child).getText().startsWith(textStart)))) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, textStart);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
