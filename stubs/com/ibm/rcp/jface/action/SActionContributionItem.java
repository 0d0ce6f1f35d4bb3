/*
 * Stand-in for the rich-client platform's styled action contribution item (outside code that no
 * registry serves): a JFace ActionContributionItem, placed in an SToolBarManager.
 */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

public class SActionContributionItem extends ActionContributionItem {

	public SActionContributionItem(IAction action) {
		super(action);
	}
}
