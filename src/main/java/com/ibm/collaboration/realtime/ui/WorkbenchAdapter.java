package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IIdentifier;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.themes.ITheme;

import com.ibm.collaboration.realtime.util.PlatformUtil;

/**
 * The client's view of the Eclipse workbench.
 */
public class WorkbenchAdapter {

	private static final WorkbenchAdapter instance = new WorkbenchAdapter();

	public static WorkbenchAdapter getInstance() {
		return instance;
	}

	public static boolean isStandalone() {
		return PlatformUtil.isStandalone();
	}

	/**
	 * @return whether the activities switched off the contributions that match the pattern
	 */
	public static boolean isPatternDisabledByActivity(String pattern) {
		IIdentifier identifier = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getIdentifier(pattern);
		// True means the activities hide the contributions that match the pattern.
		return !identifier.isEnabled();
	}

	public ITheme getCurrentTheme() {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
	}

	public ActionSetRegistry getActionSetRegistry() {
		// WorkbenchPlugin is internal Eclipse API, outside the platform's compatibility promise.
		return WorkbenchPlugin.getDefault().getActionSetRegistry();
	}

	/**
	 * Closes the client's own shells (all but the workbench windows), as before a restart.
	 */
	public void close() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Must run on the UI thread: elsewhere getCurrent gives null and this line throws.
		Shell[] shells = Display.getCurrent().getShells();
		outer: for (int i = 0; i < shells.length; i++) {
			if (shells[i].isDisposed()) { // closed with its parent
				continue;
			}
			for (int j = 0; j < windows.length; j++) {
				// Compared by identity: only a workbench window's own shell is spared.
				if (windows[j].getShell() == shells[i]) {
					continue outer;
				}
			}
			shells[i].close();
		}
	}
}
