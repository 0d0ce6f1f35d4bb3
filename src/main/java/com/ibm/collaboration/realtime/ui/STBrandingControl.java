/*
 * Builds one piece of branding UI from a plugin configuration element. The constructor reads the
 * size, alignment and target-view attributes, then looks only at the first child element to decide
 * whether the content is a web page, an image, a custom control class or a message bundle.
 * createControl later turns that choice into an SWT widget on the given parent, and getImage and
 * getMessages expose the image and message forms directly. Sizes default to -1 and alignments to
 * SWT constants when attributes are missing or unparseable.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class STBrandingControl {

	private static final Logger _logger = Logger.getLogger(STBrandingControl.class.getPackage().getName());

	/**
	 * Width and height hold -1 when the attribute is absent or not an integer.
	 */
	private String id;
	private int height = -1;
	private int width = -1;
	private int align = SWT.LEFT;
	private int valign = SWT.TOP;

	private final String parentPlugin;
	/**
	 * At most one of element, url, image and messages is set, chosen by the name of the first
	 * child element; a first child with any other name leaves all four null.
	 */
	private String url;
	private String image;
	private IConfigurationElement element;
	private IConfigurationElement messages;
	private final String brandId;
	private final String restriction;

	public STBrandingControl(String branding, String pluginID, IConfigurationElement e) {
		brandId = branding;
		parentPlugin = pluginID;

		String id = e.getAttribute("id");
		String width = e.getAttribute("width");
		String height = e.getAttribute("height");
		String valign = e.getAttribute("valign");
		String align = e.getAttribute("align");
		this.restriction = e.getAttribute("targetView");
		IConfigurationElement[] children = e.getChildren();
		// Children after the first are ignored, so a second content element has no effect.
		if (children!=null && children.length>0) {
			IConfigurationElement child = children[0];
			if (child.getName().equals("control"))
				element = child;
			else if (child.getName().equals("website"))
				url = child.getAttribute("url");
			else if (child.getName().equals("image"))
				image = child.getAttribute("file");
			else if (child.getName().equals("messages"))
				messages = child;
		}

		setId(id);
		setWidth(parseInt(width));
		setHeight(parseInt(height));
		setAlignment(parseAlign(align));
		// The field initializer of SWT.TOP is always overwritten here; a missing or unknown valign
		// becomes SWT.DEFAULT.
		setVAlignment(parseVAlign(valign));
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setAlignment(int align) {
		this.align = align;
	}

	public int getAlignment() {
		return align;
	}

	public void setVAlignment(int valign) {
		this.valign = valign;
	}

	public int getVAlignment() {
		return valign;
	}

	public String getRestriction() {
		// An empty targetView attribute is reported the same as a missing one, as null.
		if (restriction!=null && restriction.length()>0)
			return restriction;
		return null;
	}

	/**
	 * Checks url, then image, then the control class, and returns the first widget it can make;
	 * returns null when none is configured or the control class fails to load.
	 */
	public Control createControl(Composite parent) {
		if (url!=null) {
			// Convert url to file URL if necessary
			if (url.indexOf("http://")!=0 && url.indexOf("https://")!=0) {
				try {
					// A relative url is resolved inside the parent plugin's bundle and extracted
					// to a local file URL. If anything here throws, url keeps its relative form
					// and the browser is still opened with it.
					String file = FileLocator.toFileURL(FileLocator.find(Platform.getBundle(parentPlugin), new Path(url), null)).toString();
					
					if ((OSUtils.isMac() || OSUtils.isLinux()) && file.indexOf("file:/")==0)
						file = file.replaceAll("file:/", "file:///");
					else if (file.indexOf("file:/")==0 && file.indexOf("file://")==-1)
						file = file.replaceAll("file:/", "file://");
					if (_logger.isLoggable(Level.FINE))
						_logger.fine(file);
					// The field itself is replaced, so the location listener below compares
					// navigations against the converted URL rather than the configured path.
					url = file;
				} catch (Throwable t) {
					if (_logger.isLoggable(Level.WARNING))
						_logger.log(Level.WARNING, NLS.bind(LogMessages.warn_STBrandingControl_1, url), t);
				}
			}

			Browser b = new Browser(parent, SWT.NONE);
			b.setUrl(url);
			b.addLocationListener(new LocationListener() {
				public void changing(LocationEvent event) {
					// Any real navigation away from the branding page, other than blank, script
					// and embedded-content locations, is handed to an external browser and
					// cancelled here, keeping the branding page in place.
					if (event.location!=null && event.location.trim().length()>0 && !event.location.equals("file:///") && !event.location.equals(url) && !event.location.equals("about:blank") && !event.location.startsWith("javascript:") && event.location.indexOf("applewebdata://")!=0) {
						ExplorerWindow.launchBrowser(event.location, event.location);
						event.doit = false;
					}
				}
				public void changed(LocationEvent event) {
				}
			});
			return b;
		}

		if (image!=null) {
			Label l = new Label(parent, SWT.NONE);
			l.setImage(ImageCache.getImage(parentPlugin,image));
			return l;
		}

		if (element!=null) {
			try {
				// A new instance of the configured class is created on every call; a failure to
				// load or cast it is logged and falls through to return null.
				STBrandingArea area = (STBrandingArea) element.createExecutableExtension("class");
				return area.createControl(parent);
			} catch (Throwable t) {
				if (_logger.isLoggable(Level.WARNING))
					_logger.log(Level.WARNING, NLS.bind(LogMessages.warn_STBrandingControl_2, element.getAttribute("class")), t);
			}
		}

		return null;
	}

	public Image getImage() {
		if (image!=null)
			return ImageCache.getImage(parentPlugin,image);
		return null;
	}

	public NLS getMessages() {
		if (messages!=null) {
			try {
				// Creates a fresh instance of the configured NLS subclass on each call; a creation
				// failure is logged and null is returned.
				return (NLS) messages.createExecutableExtension("class");
			} catch (CoreException e) {
				if (_logger.isLoggable(Level.WARNING))
					_logger.warning(NLS.bind(LogMessages.warn_STBrandingControl_0, messages.getName()));
			}
		}
		return null;
	}

	private int parseInt(String value) {
		int result = -1;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for bad text, so a
			// missing attribute also yields -1.
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	private int parseAlign(String value) {
		if ("center".equals(value))
			return SWT.CENTER;
		else if ("right".equals(value))
			return SWT.RIGHT;
		else
			return SWT.LEFT;
	}

	private int parseVAlign(String value) {
		if ("bottom".equals(value))
			return SWT.BOTTOM;
		else if ("top".equals(value))
			return SWT.TOP;
		else
			return SWT.DEFAULT;
	}

	public String getBrandId() {
		return brandId;
	}

}
