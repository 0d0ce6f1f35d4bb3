/*
 * Builds a JFace Action from a plug-in extension element. The element's class attribute is
 * instantiated through the extension registry, then the element's id, label, tooltip and icon
 * attributes are copied onto it. A null result means the class could not be created or is not an
 * Action.
 */
package com.ibm.collaboration.realtime.ui.widgets.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's ViewActionFactoryService: makes the action from the contribution's class and
 * gives it the contribution's id, label, tool tip and icon.
 */
public class RibbonViewActionFactory implements ViewActionFactoryService {
	private static final Logger logger = Logger.getLogger(RibbonViewActionFactory.class.getName());

	public Action createNewAction(IConfigurationElement element, String pluginId) {
		Object created = null;
		try {
			// A CoreException is only logged. It leaves created null, so the instanceof check
			// below returns null instead of throwing.
			created = element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to create the Ribbon view action class.", e); //$NON-NLS-1$
			}
		}
		if (!(created instanceof Action)) {
			return null;
		}
		Action action = (Action) created;
		action.setId(element.getAttribute("id")); //$NON-NLS-1$
		action.setText(element.getAttribute("label")); //$NON-NLS-1$
		action.setToolTipText(element.getAttribute("tooltip")); //$NON-NLS-1$
		String icon = element.getAttribute("icon"); //$NON-NLS-1$
		// Without an icon attribute the action gets no image; with one, the path is resolved
		// inside the bundle named by pluginId.
		if (icon != null) {
			action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, icon));
		}
		return action;
	}
}
