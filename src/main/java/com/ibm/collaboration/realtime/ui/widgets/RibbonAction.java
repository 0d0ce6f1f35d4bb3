/*
 * Base action that remembers the RibbonPage it was set on and reports a display order, 1 unless a
 * subclass overrides it.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.jface.action.Action;

public abstract class RibbonAction extends Action {

	private RibbonPage	g_ribbonPage;
	
	public void setPage(RibbonPage page)
	{
		g_ribbonPage = page;
	}
	
	public RibbonPage getRibbonPage()
	{
		return g_ribbonPage;
	}
	
	
	public int getDisplayOrder()
	{
		return 1;
	}
}
