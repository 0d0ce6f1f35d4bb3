/*
 * Selects all content of the listener's browser through SwtUtils, whatever the event's target.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.w3c.dom.events.Event;

/**
 * Select all listener
 */
public class SelectAllListener extends BrowserListener{

	@Override
	public void handleEvent(Event event) 
	{
		SwtUtils.selectAll(getBrowser());
	}
}
