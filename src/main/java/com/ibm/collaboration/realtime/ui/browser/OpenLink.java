/*
 * Opens the link for the anchor at the event target or the nearest anchor above it. Descriptors
 * registered for "openlink" on anchors are tried in order. The first one whose "protocols"
 * property matches the href handles the event. When none matches, or none is registered, the href
 * goes to ExplorerWindow.launchBrowser.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserEventDescriptor;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Right click open link listener.
 */
public class OpenLink extends BrowserListener {

    @Override
    public void handleEvent(Event event) {

        if (event.getTarget() instanceof Node) {
            HTMLAnchorElement anchor = findAnchorElement((Node)event.getTarget());
            if (anchor != null)
            {
                String link = anchor.getAttribute("href");
                BrowserEventDescriptor[] openLinkListeners = getBrowser().getEventListeners("openlink", event.getTarget(), "a");
                if (openLinkListeners != null) {                
                    for (int i = 0; i < openLinkListeners.length; i++) {
                        // Returning after the first match means at most one registered listener
                        // handles a given link.
                        if (Browser.matchesProtocol(link, openLinkListeners[i].getProperty("protocols"))) 
                        {
                            openLinkListeners[i].getEventListener(getBrowser()).handleEvent(event);
                            return;
                        }
                    }
                }
                ExplorerWindow.launchBrowser(link, link);
            }
        }
    }    
    
    /**
     * Walks up through parent nodes, so a click on text or an image inside a link still finds the
     * anchor. A node with no parent and no anchor above it gives null.
     */
    private HTMLAnchorElement findAnchorElement(Node node)
    {
        if (node == null)
            return null;
        
        if (node instanceof HTMLAnchorElement)
            return (HTMLAnchorElement)node;

        Node parent = node.getParentNode();
        if (parent != null)
        {
            return findAnchorElement(parent);
        }

        return null;
    }

}
