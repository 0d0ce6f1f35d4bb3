package com.ibm.collaboration.realtime.ui.widgets.actions;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;

/**
 * Descriptor for view actions that are contributed to the Ribbon.
 * 
 */
public class RibbonViewActionDescriptor {
	private static final Logger logger = Logger.getLogger(RibbonViewActionDescriptor.class.getName());

	public static final String DISPLAY_STAGE_STARTUP = "startup"; //$NON-NLS-1$
	public static final String DISPLAY_STAGE_POST_LOGIN = "postLogin"; //$NON-NLS-1$

	public static final String ATTR_DISPLAY_STATE = "displayStage"; //$NON-NLS-1$
	public static final String ATTR_IS_SECONDARY = "isSecondary"; //$NON-NLS-1$
	public static final String ATTR_IS_TITLE_MENU = "isTitleMenu"; //$NON-NLS-1$

	// Members
	private IConfigurationElement configElmt;
	private String pluginName;
	private final String id;
	private final String displayStage;
	private final boolean isSecondary;
	private final boolean isTitleMenu;
	private Action viewAction;

	// Public Methods
	/**
	 * Constructs a new ViewActionDescriptor based on a configuration element.
	 * 
	 * @param configElmnt
	 *            The action's configuration element.
	 * @param pluginID
	 *            The plugin ID of the contributing plugin.
	 * 
	 * @throws NullPointerException
	 *             if the conf element is null.
	 */
	public RibbonViewActionDescriptor(IConfigurationElement configElmnt, String pluginID) {

		// Place members:
		this.configElmt = configElmnt;
		this.pluginName = pluginID;
		// Throws NullPointerException when configElmnt is null, as the constructor documents.
		this.id = this.configElmt.getAttribute("id"); //$NON-NLS-1$
		this.displayStage = initDisplayStage(configElmnt);
		this.isSecondary = initSecondary(configElmnt);
		this.isTitleMenu = initTitleMenu(configElmnt);

	}// constructor

	/**
	 * Constructs a new ViewActionDescriptor based on an existing action.
	 * 
	 * @param viewAction
	 *            The action
	 * @param id
	 *            The action's id.
	 * @param displayStage
	 *            The display Stage
	 * @param isSecondary
	 *            Is it a secondary action
	 * @param isTitleMenu
	 *            Is in The Title Menu
	 */
	public RibbonViewActionDescriptor(Action viewAction, String id, String displayStage, boolean isSecondary,
			boolean isTitleMenu) {

		// Place members:
		this.viewAction = viewAction;
		this.id = id;
		this.displayStage = displayStage;
		this.isSecondary = isSecondary;
		this.isTitleMenu = isTitleMenu;
	}

	/**
	 * Reads the isTitleMenu attribute, defaulting to false.
	 */
	private boolean initTitleMenu(IConfigurationElement configElmt) {
		// Any value other than "true" (ignoring case) reads as false.
		String isTitleMenu = configElmt.getAttribute(ATTR_IS_TITLE_MENU);
		if (isTitleMenu != null)
			return Boolean.valueOf(isTitleMenu);
		return false;
	}

	/**
	 * Reads the isSecondary attribute, defaulting to false.
	 */
	private boolean initSecondary(IConfigurationElement configElmt) {
		String isSecondary = configElmt.getAttribute(ATTR_IS_SECONDARY);
		if (isSecondary != null)
			return Boolean.valueOf(isSecondary);
		return false;
	}

	/**
	 * Reads the displayStage attribute, defaulting to startup.
	 */
	private String initDisplayStage(IConfigurationElement configElmt) {
		// Both a missing attribute and an empty one fall back to startup.
		String displayStage = DISPLAY_STAGE_STARTUP;
		String attrValue = configElmt.getAttribute(ATTR_DISPLAY_STATE);
		if (attrValue != null && attrValue.length() > 0) {
			displayStage = attrValue;
		}
		return displayStage;
	}

	/**
	 * Return the id of this object
	 * 
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Return the namespace of this object
	 * 
	 * @return the plugin name
	 */
	public String getNameSpace() {
		return this.pluginName;
	}

	/**
	 * Returns the stage in the UI flow that the action is to be displayed.
	 * Legal values are: <br>
	 * '<code>startup</code>' - The action is to be displayed automatically at
	 * bootstrap time. <br>
	 * '<code>postLogin</code>' - The action is not to be displayed until the
	 * UI flow has progressed past the logon dialog.
	 * 
	 * @return A String value.
	 */
	public String getDisplayStage() {
		return this.displayStage;
	}

	/**
	 * Returns whether the action is secondary
	 * 
	 * @return A boolean value.
	 */
	public boolean isSecondary() {
		return this.isSecondary;
	}

	/**
	 * Is Title Menu
	 * 
	 * @return whether the action belongs to the title menu
	 */
	public boolean isTitleMenu() {
		return this.isTitleMenu;
	}

	/**
	 * Returns the enablement for this action based on its plugin activity.
	 * Subclasses may override.
	 * 
	 * @return <code>true</code> if the action can be enabled.
	 */
	public boolean isEnabled() {
		// Uses the plugin name as the activity pattern; for an action built without a
		// configuration element, pluginName stays null.
		return !WorkbenchAdapter.isPatternDisabledByActivity(pluginName);
	}

	/**
	 * Returns the cached ViewAction for this action, creating and caching it
	 * first if it does not exist yet.
	 * 
	 * @return The ViewAction, or <code>null</code> if it cannot be created.
	 */
	public Action getViewAction() {
		return this.getViewAction(false /* don't force */);
	}

	/**
	 * Returns the ViewAction for this action.
	 * 
	 * @param bForceNew
	 *            if <true />, force creation of a new action, otherwise return
	 *            existing cache of ViewAction object
	 * 
	 * @return The ViewAction, or <code>null</code> if it cannot be created.
	 */
	public Action getViewAction(boolean bForceNew) {

		// Only descriptors built from a configuration element can create actions; one built from
		// an Action always returns that action.
		boolean bCreateNewAction = (null != configElmt && (bForceNew || null == viewAction));

		Action action = null;

		if (bCreateNewAction) {

			action = createNewAction();

			if (null != action && logger.isLoggable(Level.FINE)) {
				logger.fine("Create new Ribbon view action: " + action.getId()); //$NON-NLS-1$
			}
			// A null result is still cached when not forced, so every later unforced call returns
			// null without trying to create it again.
			if (null == action && logger.isLoggable(Level.WARNING)) {
				logger.warning("Failed to create new Ribbon view action: " + getId()); //$NON-NLS-1$
			}

			// If forceNew, don't cache action
			if (!bForceNew)
				viewAction = action;

			// not create the action; get an already created version
		} else {
			action = viewAction;
		}

		return action;
	}

	// Private Methods
	/**
	 * Creates an instance of the ViewAction.
	 */
	private Action createNewAction() {
		// Returns null when the factory service cannot be obtained or cannot create the action.
		ViewActionFactoryService factoryService = null;
		Action action = null;

		try {
			factoryService = (ViewActionFactoryService) ServiceHub.getService(ViewActionFactoryService.SERVICE_TYPE);
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to load service.", e); //$NON-NLS-1$
			}
		}

		if (null != factoryService) {
			action = factoryService.createNewAction(configElmt, pluginName);
		}

		return action;
	}// createNewAction()

} // RibbonViewActionDescriptor
