/*
 * Supplies an action bar advisor whose fillActionBars adds nothing, so the windows it serves get
 * no menu or toolbar actions.
 */
package com.ibm.collaboration.realtime.ui.workbench;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class InvisibleActionBarAdvisor extends ActionBarAdvisor {

	public InvisibleActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	public void fillActionBars(int flags) {
	}
}
