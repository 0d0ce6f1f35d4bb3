/*
 * Builds a dialog action from one extension configuration element. Its string attributes are read
 * once into fields, and the element's class attribute is instantiated as a DialogActionRunnable
 * delegate, which can override the label and visibility on each call.
 */
package com.ibm.collaboration.realtime.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Dialog action extension point
 *
 */
public class DialogAction {

	private final String dialog;
	private final String id;
	private final String label;
	private final String tooltip;
	private boolean visible;
	private DialogActionRunnable delegate;

    private static final Logger logger = Logger.getLogger(DialogAction.class.getName());
	
	public DialogAction (String packageName, IConfigurationElement ele) {
		dialog = ele.getAttribute("dialog"); //$NON-NLS-1$
		id = ele.getAttribute("id"); //$NON-NLS-1$
		label = ele.getAttribute("label"); //$NON-NLS-1$
		tooltip =  ele.getAttribute("tooltip"); //$NON-NLS-1$
		// Only the text false, in any letter case, hides the action; a missing or other value
		// leaves it visible.
		visible = !("false".equalsIgnoreCase(ele.getAttribute("visible"))); //$NON-NLS-1$ //$NON-NLS-2$

		// If the class cannot be created or cast, the failure is only logged and delegate stays
		// null, so the getters fall back to the attribute values.
		try {
			delegate = ( DialogActionRunnable ) ele.createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
	
	public DialogActionRunnable getRunnable() {
		return delegate;
	}
	
	public String getDialog() {
		return dialog;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLabel() {
		//Delegate can set label differently than default
		String dynLabel = delegate != null ? delegate.getLabel() : null; 
		return dynLabel != null ? dynLabel : label;
	}
	
	public String getToolTip() {
		return tooltip;
	}

	public boolean isVisible() {
		// Delegate can set visible overriding the default
		return delegate != null ? delegate.isVisible() : visible;
	}
}
