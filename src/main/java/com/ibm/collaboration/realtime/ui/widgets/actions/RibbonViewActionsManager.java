package com.ibm.collaboration.realtime.ui.widgets.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Collects the Ribbon view actions and the menu paths (group markers and
 * separators) contributed through viewActions, one manager per workbench
 * window.
 * 
 */
public class RibbonViewActionsManager {
	private static final Logger logger = Logger.getLogger(RibbonViewActionsManager.class.getName());

	// Private Constants
	private static final String VIEWACTIONS_EXTENSION_ID = "org.eclipse.ui.viewActions"; //$NON-NLS-1$

	// Attributes
	private static final String ATTR_TARGET_ID = "targetID";

	private static final String ATTR_NAME = "name";

	// Elements
	private static final String ACTION_ELEMENT_NAME = "action"; //$NON-NLS-1$
	private static final String MENU_ELEMENT_NAME = "menu"; //$NON-NLS-1$
	private static final String GROUP_MARKER_ELEMENT_NAME = "groupMarker"; //$NON-NLS-1$
	private static final String SEPARATOR_ELEMENT_NAME = "separator"; //$NON-NLS-1$

	// Attributes
	public static final String ATTR_VIEW_ID = "viewId"; //$NON-NLS-1$

	public static final String MY_WIDGETS_VIEW_ID = "com.ibm.rcp.toolbox.WebFragmentPallete";

	/**
	 * Static map shared by all windows, keyed by workbench window.
	 */
	private static Map<IWorkbenchWindow, RibbonViewActionsManager> g_mapWindowMgrs = new HashMap<IWorkbenchWindow, RibbonViewActionsManager>();

	// Private members
	private Map<String, List<RibbonViewActionDescriptor>> g_mapViewActions = new HashMap<String, List<RibbonViewActionDescriptor>>();
	private Map<String, List<ContributionItem>> g_mapTitleMenuPaths = new HashMap<String, List<ContributionItem>>();

	private Map<String, List<ContributionItem>> g_mapActionBarPaths = new HashMap<String, List<ContributionItem>>();
	private Map<String, List<ContributionItem>> g_mapSecondaryMenuPaths = new HashMap<String, List<ContributionItem>>();

	private boolean g_bIsLoaded;

	// Static Methods
	public static RibbonViewActionsManager getInstance(IWorkbenchWindow aWwindow) {

		RibbonViewActionsManager manager;
		// A null window returns an arbitrary existing manager; if there is none, a manager is
		// created for null, with no page listener to drop it.
		if (null == aWwindow && !g_mapWindowMgrs.isEmpty()) {
			manager = g_mapWindowMgrs.values().iterator().next();
		} else if (null == g_mapWindowMgrs.get(aWwindow)) {
			manager = new RibbonViewActionsManager(aWwindow);
		} else {
			manager = g_mapWindowMgrs.get(aWwindow);
		}
		return manager;
	}

	// Private Methods
	private RibbonViewActionsManager(IWorkbenchWindow aWwindow) {

		super();

		// The instance registers itself here; getInstance relies on this to reuse it.
		g_mapWindowMgrs.put(aWwindow, this);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Add RibbonViewActionsManager (" + this + //$NON-NLS-1$
					") for workbenc window (" + aWwindow + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Closing any page drops this window's manager and its listener, so a later getInstance
		// creates a fresh one that loads the registry again.
		if (null == aWwindow) {
			return;
		}
		aWwindow.addPageListener(new IPageListener() {

			public void pageActivated(IWorkbenchPage page) {
				// Can't do anything yet.
			}

			public void pageClosed(IWorkbenchPage page) {
				g_mapWindowMgrs.remove(page.getWorkbenchWindow());
				page.getWorkbenchWindow().removePageListener(this);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Remove RibbonViewActionsManager (" + RibbonViewActionsManager.this + //$NON-NLS-1$
							") for workbenc window (" + page.getWorkbenchWindow() + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}

			public void pageOpened(IWorkbenchPage page) {
				// Can't do anything yet.
			}
		});
	}

	/**
	 * Get ViewActions for the specified viewId
	 * 
	 * @param viewId
	 *            the id of the view
	 * @return the action descriptors, or null if there are none
	 */
	public List<RibbonViewActionDescriptor> getViewActions(String viewId) {

		// Load the view actions on first use.
		if (!g_bIsLoaded) {
			// The extension registry is read once per manager; contributions added to the registry
			// later are not picked up.
			loadViewActions();
		}

		return g_mapViewActions.get(viewId);
	}

	/**
	 * Get the title menu paths for the specified viewId
	 * 
	 * @param viewId
	 *            the id of the view
	 * @return the paths, or null if there are none
	 */
	public List<ContributionItem> getTitleMenuPaths(String viewId) {

		// Load the view actions on first use.
		if (!g_bIsLoaded) {
			loadViewActions();
		}

		return g_mapTitleMenuPaths.get(viewId);
	}

	/**
	 * Get the action bar paths for the specified viewId
	 * 
	 * @param viewId
	 *            the id of the view
	 * @return the paths, or null if there are none
	 */
	public List<ContributionItem> getActionBarPaths(String viewId) {

		// Load the view actions on first use.
		if (!g_bIsLoaded) {
			loadViewActions();
		}

		return g_mapActionBarPaths.get(viewId);
	}

	/**
	 * Get the secondary menu paths for the specified viewId
	 * 
	 * @param viewId
	 *            the id of the view
	 * @return the paths, or null if there are none
	 */
	public List<ContributionItem> getSecondaryMenuPaths(String viewId) {

		// Load the view actions on first use.
		if (!g_bIsLoaded) {
			loadViewActions();
		}

		return g_mapSecondaryMenuPaths.get(viewId);
	}

	/**
	 * Reads all contributions to the viewActions extension point.
	 */
	private void loadViewActions() {

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint extension = registry.getExtensionPoint(VIEWACTIONS_EXTENSION_ID);
		if (extension != null) {

			IExtension extensions[] = extension.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; ++i) {
					handleExtension(extensions[i]);
				}
			}
		}
		g_bIsLoaded = true;

	}

	/**
	 * Process extension for ribbon views.
	 * 
	 * @param aExtension
	 */
	private void handleExtension(IExtension aExtension) {
		IConfigurationElement configElmts[] = aExtension.getConfigurationElements();
		for (int i = 0; i < configElmts.length; ++i) {
			handleViewContributionElem(configElmts[i]);
		}

	}

	/**
	 * Handle view contribution for the ribbon. The viewId is the id of the view
	 * targeted by this action, menu, etc.
	 * 
	 * @param aConfigElmt
	 */
	private void handleViewContributionElem(IConfigurationElement aConfigElmt) {

		String viewId = aConfigElmt.getAttribute(ATTR_TARGET_ID);

		// If we do not have target viewId return without adding action
		if (viewId == null || viewId.equals(MY_WIDGETS_VIEW_ID)) {
			return;
		}

		IConfigurationElement[] children = aConfigElmt.getChildren();

		for (int i = 0; i < children.length; ++i) {

			String pluginName = aConfigElmt.getNamespaceIdentifier();
			// A failure in one child is logged and skipped so the remaining children are still
			// processed.
			try {

				IConfigurationElement child = children[i];
				if (ACTION_ELEMENT_NAME.equals(child.getName())) {
					handleActionElem(child, pluginName, viewId);
				} else if (MENU_ELEMENT_NAME.equals(child.getName())) {
					handleMenuElem(child, viewId);
				}

			} catch (Exception exc) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "Failed to process action set for plugin " + pluginName, exc); //$NON-NLS-1$
				}
			}

		}
	}// handleContributionelem

	/**
	 * Handle creation of a viewAction for the ribbon
	 * 
	 * @param aConfigElmt
	 * @param aPlugInName
	 * @param viewId
	 */
	private void handleActionElem(IConfigurationElement aConfigElmt, String aPlugInName, String viewId) {

		RibbonViewActionDescriptor action = new RibbonViewActionDescriptor(aConfigElmt, aPlugInName);
		// Actions whose plugin is disabled by an activity are dropped at load time and are not
		// added again when the activity changes.
		if (action.isEnabled()) {

			// Store the action mapped to the appropriate viewId
			internalAddViewAction(viewId, action);

		}

	}// handleActionElem()

	/**
	 * Handles value of menu element. Extracts 'isTitleMenu', 'isSecondary' and
	 * contents.
	 */
	private void handleMenuElem(IConfigurationElement aConfigElmt, String viewId) {

		String isTittleMenu = aConfigElmt.getAttribute(RibbonViewActionDescriptor.ATTR_IS_TITLE_MENU);
		String isSecondary = aConfigElmt.getAttribute(RibbonViewActionDescriptor.ATTR_IS_SECONDARY);

		// If title menu, put in title menu path, else secondary or standard path
		if (isTittleMenu != null && Boolean.valueOf(isTittleMenu)) {
			addPaths(viewId, g_mapTitleMenuPaths, aConfigElmt);
		} else if (isSecondary != null && Boolean.valueOf(isSecondary)) {
			addPaths(viewId, g_mapSecondaryMenuPaths, aConfigElmt);
		} else {
			addPaths(viewId, g_mapActionBarPaths, aConfigElmt);
		}

	}// handleMenuElmt()

	/**
	 * Adds the group markers and separators of a menu element to the paths of
	 * the view.
	 * 
	 * @param viewId
	 * @param pathArray
	 * @param aConfigElmt
	 */
	private void addPaths(String viewId, Map<String, List<ContributionItem>> pathArray, IConfigurationElement aConfigElmt) {

		List<ContributionItem> viewPathsItemList = pathArray.get(viewId);

		// If the value for viewId is null, we need to create a list to be
		// populated
		if (viewPathsItemList == null) {
			viewPathsItemList = new ArrayList<ContributionItem>();
			// The list is created even when the menu has no group markers or separators, so the
			// getter then returns an empty list rather than null.
			pathArray.put(viewId, viewPathsItemList);
		}

		IConfigurationElement[] children = aConfigElmt.getChildren();

		for (int i = 0; i < children.length; ++i) {
			if (GROUP_MARKER_ELEMENT_NAME.equals(children[i].getName())) {
				viewPathsItemList.add(new GroupMarker(children[i].getAttribute(ATTR_NAME)));
			} else if (SEPARATOR_ELEMENT_NAME.equals(children[i].getName())) {
				viewPathsItemList.add(new Separator(children[i].getAttribute(ATTR_NAME)));
			}
		}
	}

	/**
	 * Adds a single path item to the paths of the view.
	 * 
	 * @param viewId
	 * @param pathArray
	 * @param pathToAdd
	 */
	private void addPath(String viewId, Map<String, List<ContributionItem>> pathArray, ContributionItem pathToAdd) {

		List<ContributionItem> pathsList = pathArray.get(viewId);
		if (null == pathsList) {
			pathsList = new ArrayList<ContributionItem>();
			pathArray.put(viewId, pathsList);
		}
		pathsList.add(pathToAdd);
	}

	/**
	 * Add a view action to a given view ID.
	 * 
	 * @param viewId
	 *            the ID of the view - this is used for aggregation of action items.
	 * @param viewAction
	 *            the descriptor for the action
	 */
	public void addViewAction(String viewId, RibbonViewActionDescriptor viewAction) {

		// Unlike loading from the registry, this does not check isEnabled and does not trigger the
		// first load.
		internalAddViewAction(viewId, viewAction);
		sendUpdateEvent(viewId);

	}// addViewAction()

	/**
	 * Add a view Path to a given view ID. Used for aggregation of Menus. Menus
	 * contributed directly into the ribbon.
	 * 
	 * @param viewId
	 *            the ID of the view - this is used for aggregation of items.
	 * @param menuContribution
	 *            the contribution item
	 */
	public void addViewPath(String viewId, ContributionItem menuContribution, boolean isTitleMenu, boolean isSecondary) {

		if (isTitleMenu) {
			addPath(viewId, g_mapTitleMenuPaths, menuContribution);
		} else if (isSecondary) {
			addPath(viewId, g_mapSecondaryMenuPaths, menuContribution);
		} else {
			addPath(viewId, g_mapActionBarPaths, menuContribution);
		}

		// Each call posts its own update event, so adding several paths triggers several
		// refreshes.
		sendUpdateEvent(viewId);

	}// addViewPath()

	/**
	 * Add a view action to a given view ID.
	 * 
	 * @param viewId
	 *            the ID of the view - this is used for aggregation of action items.
	 * @param viewAction
	 *            the descriptor for the action
	 */
	private void internalAddViewAction(String viewId, RibbonViewActionDescriptor viewAction) {

		List<RibbonViewActionDescriptor> viewActionsList = g_mapViewActions.get(viewId);
		if (null == viewActionsList) {
			viewActionsList = new ArrayList<RibbonViewActionDescriptor>();
			g_mapViewActions.put(viewId, viewActionsList);
		}
		viewActionsList.add(viewAction);
	}// internalAddViewAction()

	private void sendUpdateEvent(String viewId) {
		// Notify the ribbon title bars that the contributions of this view changed
		MessageEvent mEvent = new MessageEvent(MessageEventConstants.updateRibbonTitle);
		mEvent.setProperty(ATTR_VIEW_ID, viewId);
		MessageProcessor.getInstance().postMessageEvent(mEvent);
	}

}
