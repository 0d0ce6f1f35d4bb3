package com.ibm.collaboration.realtime.ui.widgets.actions;

import com.ibm.rcp.jface.action.SToolBarManager;

/**
 * A view action contributed to the Ribbon.
 */
public interface IRibbonViewActionDelegate {

	/**
	 * 
	 * @return The full path, relative to the view, where to contribute this
	 *         action. For example, to place the action in the action bar of view
	 *         foo.mains, use "foo.mains/foo.subgrp1"
	 */
	public String getPath();

	/**
	 * 
	 * @param path
	 *            The full path, relative to the view, where to contribute this
	 *            action. For example, to place the action in the action bar of
	 *            view foo.mains, use "foo.mains/foo.subgrp1"
	 */
	public void setPath(String path);

	/**
	 * 
	 * @return Specifies whether this action should be initially visible when it
	 *         is contributed to its selected path.
	 */
	public boolean isVisible();

	/**
	 * Sets the toolbar manager for use by the action.
	 * 
	 * @param sMgr
	 *            The toolbar manager for use by the action.
	 */
	public void setSToolBarManager(SToolBarManager sMgr);
}
