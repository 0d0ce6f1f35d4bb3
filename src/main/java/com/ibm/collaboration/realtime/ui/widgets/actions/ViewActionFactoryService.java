package com.ibm.collaboration.realtime.ui.widgets.actions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;

/**
 * Service that creates Ribbon view actions from configuration elements.
 * 
 *
 */
public interface ViewActionFactoryService {

	/**
	 * Key used to look up the implementation in ServiceHub.
	 */
	public static final String SERVICE_TYPE = ViewActionFactoryService.class.getName();

	/**
	 * This method is called to create the action given a configuration element
	 * and the plugin id.
	 * 
	 * @param element
	 *            The action's configuration element.
	 * @param pluginId
	 *            The plugin ID of the contributing plugin.
	 * @return The ViewAction, or null if the action cannot be created.
	 */
	Action createNewAction(IConfigurationElement element, String pluginId);

}
