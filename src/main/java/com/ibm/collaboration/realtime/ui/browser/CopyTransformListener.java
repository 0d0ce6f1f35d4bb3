/*
 * A menu listener that is bound to a browser when it is constructed and holds a transform path
 * that callers set and read through the accessors.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;

import org.w3c.dom.events.Event;

/**
 * Right click copy transform listener.
 */
public class CopyTransformListener extends BrowserListener 
{
	private String itsTransformPath = null;

	public CopyTransformListener(Browser browser)
	{
		super();
		setBrowser(browser);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.browser.BrowserListener#handleEvent(org.w3c.dom.events.Event)
	 */
	@Override
	public void handleEvent(Event event) 
	{
		// Events are ignored while the path is null, which is its value until setTransformPath is
		// called with a non-null path.
		if (itsTransformPath != null)
		{
			getBrowser().suportsSelection();
		}	
	}
	
	/**
	 * Static, so the menu label can be read without an instance.
	 */
	public static String getMenuText()
	{
		return "Copy";
	}
	
	public String getTransformPath() 
	{
		return itsTransformPath;
	}

	public void setTransformPath(String path) 
	{
		this.itsTransformPath = path;
	}

}
