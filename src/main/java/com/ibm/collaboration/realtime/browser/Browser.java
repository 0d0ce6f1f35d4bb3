package com.ibm.collaboration.realtime.browser;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * The client's web browser: a composite around the SWT browser. A right-click on the page shows a
 * menu of the listeners contributed to the browser listener extension point for "contextmenu" that
 * apply to the element clicked; the one chosen gets the DOM event.
 */
public class Browser extends Composite {

	/** The extension point that browser listeners are contributed to. */
	public static final String LISTENERS_EXTENSION_POINT = "com.ibm.collaboration.realtime.ui.browserListeners"; //$NON-NLS-1$

	/** The DOM event type of a right-click. */
	public static final String CONTEXT_MENU = "contextmenu"; //$NON-NLS-1$

	/**
	 * The name under which the Java function is exposed to page script; CONTEXT_SCRIPT calls it by
	 * this name.
	 */
	private static final String CONTEXT_FUNCTION = "rtcContextMenu"; //$NON-NLS-1$

	/**
	 * Installed in each page: instead of the page's own menu, a right-click reports the element under
	 * the pointer and its parents to CONTEXT_FUNCTION (see DomEvent for the form).
	 */
	private static final String CONTEXT_SCRIPT = "if (!window.rtcContextMenuInstalled) {" //$NON-NLS-1$
			+ "window.rtcContextMenuInstalled = true;" //$NON-NLS-1$
			+ "document.addEventListener('contextmenu', function(e) {" //$NON-NLS-1$
			+ "var chain = [];" //$NON-NLS-1$
			+ "for (var n = e.target; n != null; n = n.parentNode) {" //$NON-NLS-1$
			+ "if (n.nodeType != 1) continue;" //$NON-NLS-1$
			+ "var attrs = [];" //$NON-NLS-1$
			+ "for (var i = 0; i < n.attributes.length; i++) attrs.push(n.attributes[i].name, n.attributes[i].value);" //$NON-NLS-1$
			+ "chain.push([n.tagName, attrs, typeof n.src == 'string' ? n.src : '']);" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "e.preventDefault();" //$NON-NLS-1$
			+ CONTEXT_FUNCTION + "(chain);" //$NON-NLS-1$
			+ "}, false);" //$NON-NLS-1$
			+ "}"; //$NON-NLS-1$

	private final org.eclipse.swt.browser.Browser browser;

	public Browser(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		browser = new org.eclipse.swt.browser.Browser(this, style);
		// arguments[0] is the chain built by CONTEXT_SCRIPT. An empty chain shows no menu and lets
		// DomEvent assume at least one element.
		new BrowserFunction(browser, CONTEXT_FUNCTION) {
			public Object function(Object[] arguments) {
				Object[] chain = (Object[]) arguments[0];
				if (chain.length > 0) {
					showContextMenu(new DomEvent(CONTEXT_MENU, chain));
				}
				return null;
			}
		};
		// A new page drops the previous page's listener, so the script is run after every load.
		// Its rtcContextMenuInstalled flag keeps a second run on the same page from adding a
		// second listener.
		browser.addProgressListener(new org.eclipse.swt.browser.ProgressAdapter() {
			public void completed(org.eclipse.swt.browser.ProgressEvent event) {
				browser.execute(CONTEXT_SCRIPT);
			}
		});
	}

	public void setUrl(String url) {
		browser.setUrl(url);
	}

	public void execute(String script) {
		browser.execute(script);
	}

	public void addLocationListener(final LocationListener listener) {
		browser.addLocationListener(new org.eclipse.swt.browser.LocationListener() {
			public void changing(org.eclipse.swt.browser.LocationEvent e) {
				// In changing, the doit the listener leaves decides whether the navigation goes
				// ahead.
				e.doit = fireLocation(listener, e, true);
			}

			public void changed(org.eclipse.swt.browser.LocationEvent e) {
				fireLocation(listener, e, false);
			}
		});
	}

	public void addProgressListener(final ProgressListener listener) {
		browser.addProgressListener(new org.eclipse.swt.browser.ProgressListener() {
			public void changed(org.eclipse.swt.browser.ProgressEvent e) {
				// No progress values are passed on; listeners only learn that the call happened.
				listener.changed(new ProgressEvent());
			}

			public void completed(org.eclipse.swt.browser.ProgressEvent e) {
				listener.completed(new ProgressEvent());
			}
		});
	}

	/**
	 * Copies the location and doit into this package's event and returns the doit the listener
	 * left. For changed the result is not used.
	 */
	private boolean fireLocation(LocationListener listener, org.eclipse.swt.browser.LocationEvent e, boolean changing) {
		LocationEvent event = new LocationEvent();
		event.location = e.location;
		event.doit = e.doit;
		if (changing) {
			listener.changing(event);
		} else {
			listener.changed(event);
		}
		return event.doit;
	}

	/**
	 * @return whether the page lets its selected text be read (false while script cannot run)
	 */
	public boolean suportsSelection() {
		// A null or non-Boolean result, as when the script fails, counts as false.
		return Boolean.TRUE.equals(browser.evaluate("return typeof window.getSelection == 'function';")); //$NON-NLS-1$
	}

	/**
	 * Puts the text selected in the page on the clipboard; without a selection the clipboard is left
	 * as it is.
	 */
	public void copySelectedText() {
		Object text = browser.evaluate("return window.getSelection().toString();"); //$NON-NLS-1$
		// Only a non-empty String is copied; an empty selection or a failed evaluation leaves the
		// clipboard unchanged.
		if (text instanceof String && ((String) text).length() > 0) {
			Clipboard clipboard = new Clipboard(getDisplay());
			clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
			clipboard.dispose();
		}
	}

	/**
	 * @return the listeners contributed for the event type whose tag is absent or the given one, and
	 *         that are enabled for the target, in the order of contribution
	 */
	public BrowserEventDescriptor[] getEventListeners(String type, EventTarget target, String tag) {
		// Contributions are read from the registry on every call, so each right-click sees the
		// current set.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(LISTENERS_EXTENSION_POINT);
		ArrayList result = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			BrowserEventDescriptor descriptor = new BrowserEventDescriptor(elements[i]);
			String listenerTag = descriptor.getProperty("tag"); //$NON-NLS-1$
			// The tag is compared ignoring case because DomEvent upper-cases tag names ("IMG"),
			// while a contribution may write "img".
			if (type.equals(descriptor.getProperty("type")) && (listenerTag == null || listenerTag.equalsIgnoreCase(tag))) { //$NON-NLS-1$
				// Each call creates a new listener instance only to ask isEnabled. The chosen item
				// creates another one to handle the event.
				BrowserListener listener = descriptor.getEventListener(this);
				if (listener != null && listener.isEnabled(target)) {
					result.add(descriptor);
				}
			}
		}
		return (BrowserEventDescriptor[]) result.toArray(new BrowserEventDescriptor[result.size()]);
	}

	/**
	 * @param protocols
	 *            protocol names separated by commas, e.g. "im,meeting"
	 * @return whether the link uses one of the protocols
	 */
	public static boolean matchesProtocol(String link, String protocols) {
		// A null link or a null protocol list matches nothing.
		if (link == null || protocols == null) {
			return false;
		}
		// Commas and spaces both separate, so "im, meeting" gives "im" and "meeting". The prefix
		// is compared ignoring case, so "IM:x" matches "im".
		StringTokenizer tokens = new StringTokenizer(protocols, ", "); //$NON-NLS-1$
		while (tokens.hasMoreTokens()) {
			String prefix = tokens.nextToken() + ':';
			if (link.regionMatches(true, 0, prefix, 0, prefix.length())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the right-click menu (this composite's menu) for the event's target.
	 */
	private void showContextMenu(final Event event) {
		// The target is always an element proxy from DomEvent, so the cast to Element holds.
		BrowserEventDescriptor[] listeners = getEventListeners(CONTEXT_MENU, event.getTarget(), ((Element) event.getTarget()).getTagName());
		// One menu is reused across right-clicks; its old items are disposed before the new ones
		// are added.
		Menu menu = getMenu();
		if (menu == null) {
			menu = new Menu(this);
			setMenu(menu);
		}
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		for (int i = 0; i < listeners.length; i++) {
			final BrowserEventDescriptor descriptor = listeners[i];
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(descriptor.getProperty("label")); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A null listener, when its class cannot be created, makes the choice do
					// nothing.
					BrowserListener listener = descriptor.getEventListener(Browser.this);
					if (listener != null) {
						listener.handleEvent(event);
					}
				}
			});
		}
		// With no applicable listener no menu appears. The page's own menu is also suppressed by
		// the script's preventDefault.
		if (listeners.length > 0) {
			menu.setLocation(getDisplay().getCursorLocation());
			menu.setVisible(true);
		}
	}
}
