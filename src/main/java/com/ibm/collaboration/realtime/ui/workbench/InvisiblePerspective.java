/*
 * Defines a perspective whose initial layout only hides the editor area; its ID is the class's
 * fully qualified name.
 */
package com.ibm.collaboration.realtime.ui.workbench;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class InvisiblePerspective implements IPerspectiveFactory {

	public static final String ID_PERSPECTIVE = InvisiblePerspective.class.getName();
	
	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);
	}
}
