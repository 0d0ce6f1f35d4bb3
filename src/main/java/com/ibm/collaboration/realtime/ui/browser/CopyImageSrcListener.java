/*
 * Puts the image's src attribute on the clipboard as plain text, URL-decoded as UTF-8, when the
 * event target is an image element; any other target copies nothing.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;

import java.net.URLDecoder;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLImageElement;

/**
 * Right click Copy Image Source listener
 */
public class CopyImageSrcListener extends BrowserListener{

    @Override
	public void handleEvent(Event event) {
    	
		if (event.getTarget() instanceof HTMLImageElement) 
		{
			String imgSrc = ((HTMLImageElement)event.getTarget()).getAttribute("src");
			try {
				// If decoding throws, as it does for a malformed percent escape, the attribute
				// value is copied as the page has it.
				imgSrc = URLDecoder.decode(imgSrc, "UTF-8");
			} catch (Throwable e) {
			}
	        Clipboard clipboard = new Clipboard(getBrowser().getDisplay());
	        clipboard.setContents(new Object[] {imgSrc}, new Transfer[]{TextTransfer.getInstance()});
	        clipboard.dispose();
		}	
		
	}
    
}
