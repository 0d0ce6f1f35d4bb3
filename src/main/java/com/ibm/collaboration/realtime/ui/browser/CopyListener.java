/*
 * Copies the browser's selected text, but only when the browser reports through suportsSelection
 * that it supports selection; otherwise the event is ignored.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;

import org.w3c.dom.events.Event;

/**
 * Right click copy text listener.
 */
public class CopyListener extends BrowserListener {


	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.browser.BrowserListener#handleEvent(org.w3c.dom.events.Event)
	 */
	@Override
	public void handleEvent(Event event) {
		Browser browser = getBrowser();		
		if (browser.suportsSelection()) {
				browser.copySelectedText();
			}					
	}

}
