package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Subclasses provide the control drawn in the branding area.
 */
public abstract class STBrandingArea {

	/**
	 * Creates the branding control.
	 * 
	 * @param parent
	 * @return the created control
	 */
	public abstract Control createControl(Composite parent);

}
