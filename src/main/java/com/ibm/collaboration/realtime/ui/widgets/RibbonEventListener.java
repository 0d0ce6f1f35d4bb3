/*
 * Callback interface for docking and undocking of views identified by id, with notices before and
 * after each, plus expand or collapse presses.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.widgets.Shell;

public interface RibbonEventListener {
	public void viewAboutToBeUndocked(String viewId);

	public void viewUndocked(String viewId, Shell dockArea);

	public void viewAboutToBeDocked(String viewId);

	public void viewDocked(String viewId);
	
	public void expandCollapsePressed(boolean isPinned);
}
