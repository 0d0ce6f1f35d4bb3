/*
 * Checks the dialog built over the workbench's preference manager. Opened with the two-argument
 * constructor, its shell is application-modal. The constructor taking DIALOG_TRIM | MODELESS gives
 * a shell without that bit. That second dialog takes its icon from the parent window and keeps
 * that window as its parent. After the tree is refreshed, forcing the external-application node
 * selects that page.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** J09: the preference dialog over the workbench's pages. */
public class NonmodalPreferenceDialogTest {

	@Test
	public void opensTheWorkbenchPagesWithItsStyleAndSelectsANode() {
		// A shared value that is not a number is in place while both dialogs open.
		UiPlugin.getDefault().setSharedString("IMhubIME", "not a number");
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Image icon = UiPlugin.getDefault().getImageIcon();
		window.setImage(icon);
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		NonmodalPreferenceDialog modal = new NonmodalPreferenceDialog(window, pm);
		// With blocking off, open returns at once instead of running the event loop until the
		// dialog closes, so the assertions can run.
		modal.setBlockOnOpen(false);
		modal.open();
		assertTrue((modal.getShell().getStyle() & SWT.APPLICATION_MODAL) != 0);
		modal.close();
		NonmodalPreferenceDialog dialog = new NonmodalPreferenceDialog(window, pm, SWT.DIALOG_TRIM | SWT.MODELESS);
		dialog.setBlockOnOpen(false);
		try {
			dialog.open();
			assertEquals(0, dialog.getShell().getStyle() & SWT.APPLICATION_MODAL);
			assertSame(icon, dialog.getShell().getImage());
			assertSame(window, dialog.getParentShell());
			dialog.refreshTreeViewer();
			dialog.forceSelection(pm.find(ExternalApplicationPreferencesTest.PAGE_ID));
			assertTrue(dialog.getSelectedPage() instanceof ExternalApplicationPreferences);
		} finally {
			// The icon is cleared from the shared workbench window even when an assertion fails,
			// so later tests find the window unchanged.
			window.setImage(null);
			dialog.close();
		}
	}
}
