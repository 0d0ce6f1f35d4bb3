/*
 * Runs the hidden workbench as the Equinox application. start creates the display, passes it to
 * DisplayLoop, runs the workbench until it closes and maps its return code. stop may be called
 * from another thread and closes a running workbench.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ibm.collaboration.realtime.ui.workbench.InvisibleWorkbenchAdvisor;

/**
 * The plug-in's application: runs the hidden workbench on the display that DisplayLoop hands out.
 */
public class UiApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		DisplayLoop.setDisplay(display);
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new InvisibleWorkbenchAdvisor());
			// Only a workbench restart becomes EXIT_RESTART; every other return code ends with
			// EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// syncExec runs the close on the display's thread and waits for it, because the
			// workbench must be closed from that thread.
			display.syncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
		}
	}
}
