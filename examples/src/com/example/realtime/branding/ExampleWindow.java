package com.example.realtime.branding;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.ibm.collaboration.realtime.ui.DialogAction;
import com.ibm.collaboration.realtime.ui.DialogActionRunnable;
import com.ibm.collaboration.realtime.ui.UiPlugin;

/**
 * The example's window, opened when the workbench starts: the branding area that the UI plug-in
 * fills for this window and the dialog actions contributed to it, one button each. Closing the
 * window closes the workbench, which ends the program.
 */
public class ExampleWindow implements IStartup {

	/**
	 * earlyStartup runs outside the UI thread, so the window is built later on the display's
	 * thread.
	 */
	public void earlyStartup() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				open(workbench);
			}
		});
	}

	private void open(final IWorkbench workbench) {
		Shell shell = new Shell(workbench.getDisplay());
		shell.setText("Branding example");
		shell.setLayout(new GridLayout(1, false));

		Composite brandingArea = new Composite(shell, SWT.BORDER);
		brandingArea.setLayout(new FillLayout());
		// The branding is looked up by this class name; the same key selects the dialog actions
		// below.
		UiPlugin.getDefault().fillBrandingArea(brandingArea, -1, -1, ExampleWindow.class.getName());

		DialogAction[] actions = UiPlugin.getDefault().getDialogActions(ExampleWindow.class.getName());
		// A null array means no actions, and the window then shows only the branding area.
		for (int i = 0; actions != null && i < actions.length; i++) {
			final DialogActionRunnable runnable = actions[i].getRunnable();
			Button button = new Button(shell, SWT.PUSH);
			button.setText(actions[i].getLabel());
			button.setToolTipText(actions[i].getToolTip());
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The window has no selection of its own, so every run first gets the empty
					// selection.
					runnable.setSelection(StructuredSelection.EMPTY);
					runnable.run();
				}
			});
		}

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Later, and only when the workbench is not already going down (a restart, say).
				workbench.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!workbench.isClosing()) {
							workbench.close();
						}
					}
				});
			}
		});
		// Packing before opening sizes the shell to the branding area and the buttons.
		shell.pack();
		shell.open();
	}
}
