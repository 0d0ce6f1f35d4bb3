/*
 * Sets up a workbench whose windows open in InvisiblePerspective and are configured by
 * InvisibleWorkbenchWindowAdvisor, which in turn installs the empty InvisibleActionBarAdvisor.
 */
package com.ibm.collaboration.realtime.ui.workbench;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class InvisibleWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {

		return new InvisibleWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {

		return InvisiblePerspective.ID_PERSPECTIVE;
	}
}
