package com.example.realtime.branding;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;

import com.ibm.collaboration.realtime.ui.DialogActionRunnable;

/**
 * The example's dialog action: says hello. Its label is the one plugin.xml gives.
 */
public class ExampleAction implements DialogActionRunnable {

	/**
	 * The selection is ignored; run does not depend on it.
	 */
	public void setSelection(ISelection selection) {
	}

	public String getLabel() {
		return null;
	}

	public boolean isVisible() {
		return true;
	}

	public void run() {
		// Display.getCurrent() is only non-null on the UI thread, so run must be called there, as
		// the window's buttons do.
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Branding example",
				"Hello from the contributed action.");
	}
}
