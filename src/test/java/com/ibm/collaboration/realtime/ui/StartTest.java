/*
 * Verifies the state the test application leaves the workbench in. It is running with exactly one
 * window, and that window's shell is hidden. The window configurer kept by TestApplication shows
 * no cool bar, status line or perspective bar. The invisible perspective is active with its editor
 * area hidden, and DisplayLoop uses the workbench's own display.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.workbench.InvisiblePerspective;

/** J01: the workbench runs hidden with the plug-in's advisors. */
public class StartTest {

	@Test
	public void workbenchRunsOneHiddenWindowWithoutBars() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		// Exactly one window; a second window would show up here.
		assertEquals(1, windows.length);
		assertFalse(windows[0].getShell().isVisible());
		assertFalse(TestApplication.windowConfigurer.getShowCoolBar());
		assertFalse(TestApplication.windowConfigurer.getShowStatusLine());
		assertFalse(TestApplication.windowConfigurer.getShowPerspectiveBar());
		IWorkbenchPage page = windows[0].getActivePage();
		assertEquals(InvisiblePerspective.ID_PERSPECTIVE, page.getPerspective().getId());
		assertFalse(page.isEditorAreaVisible());
		// The same Display object, not merely an equal one.
		assertSame(workbench.getDisplay(), DisplayLoop.getDisplay());
	}
}
