package com.ibm.collaboration.realtime.browser;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * A browser listener contributed to the browser listener extension point: the DOM event type it
 * handles ("contextmenu" for the right-click menu, "openlink" for links of its "protocols"), the tag
 * of the target element it applies to (any when absent), the menu label and the listener class.
 */
public class BrowserEventDescriptor {

	private static final Logger logger = Logger.getLogger(BrowserEventDescriptor.class.getName());

	private final IConfigurationElement element;

	/**
	 * Attributes are read from the element on demand, never cached.
	 */
	public BrowserEventDescriptor(IConfigurationElement element) {
		this.element = element;
	}

	/**
	 * @return the attribute of the contribution, or null
	 */
	public String getProperty(String name) {
		return element.getAttribute(name);
	}

	/**
	 * @return a new listener bound to the browser, or null if it cannot be created
	 */
	public BrowserListener getEventListener(Browser browser) {
		try {
			// Every call makes a new instance of the class named by the "class" attribute, which
			// must extend BrowserListener.
			BrowserListener listener = (BrowserListener) element.createExecutableExtension("class"); //$NON-NLS-1$
			listener.setBrowser(browser);
			return listener;
		} catch (CoreException e) {
			// A creation failure is logged with the class name and reported as null, so callers
			// skip this contribution.
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.err_BrowserEventDescriptor_0, element.getAttribute("class")), e); //$NON-NLS-1$
			}
			return null;
		}
	}
}
