/*
 * Copies the href of the anchor that is the event target to the clipboard as plain text,
 * URL-decoded as UTF-8.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;

import java.net.URLDecoder;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Right click copy link listener.
 */
public class CopyLink extends BrowserListener {

	@Override
	public void handleEvent(Event event) {
			
		// Only a target that is itself an anchor is handled; a click on a child node of a link
		// copies nothing.
		if (!(event.getTarget() instanceof HTMLAnchorElement))
			return;
		
		HTMLAnchorElement anchor = (HTMLAnchorElement)event.getTarget();
		Clipboard clipboard = new Clipboard(getBrowser().getDisplay());
		String href = anchor.getAttribute("href");
		try {
			// A failed decode leaves href as read from the attribute, so the raw value is copied.
			href = URLDecoder.decode(href, "UTF-8");
		} catch (Throwable e) {
		}
		clipboard.setContents(new Object[] {href}, new Transfer[]{TextTransfer.getInstance()});
		clipboard.dispose();		  
		
	}

}
