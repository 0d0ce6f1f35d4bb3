/*
 * Caches SWT images in one map keyed by plug-in id and path. The overloads turn a plug-in into its
 * bundle's symbolic name and all meet in the synchronized getImage(String, String). It rebuilds a
 * missing or disposed image from a descriptor found in the plug-in's bundle or on the class path.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.ibm.collaboration.realtime.ui.UiPlugin;

/**
 * Shared images, cached by plug-in and path; callers do not dispose them. Without a running
 * plug-in (the main programs) the images come from the class path.
 */
public class ImageCache {

	private static final HashMap images = new HashMap();

	public static Image getImage(String path) {
		return getImage(UiPlugin.getDefault(), path);
	}

	public static Image getImage(Plugin plugin, String path) {
		return getImage(plugin != null ? plugin.getBundle().getSymbolicName() : null, path);
	}

	public static synchronized Image getImage(String pluginId, String path) {
		// A null plug-in id gives a key such as "null:icons/a.gif", kept apart from any real
		// plug-in's keys.
		String key = pluginId + ":" + path;
		Image image = (Image) images.get(key);
		if (image == null || image.isDisposed()) {
			ImageDescriptor descriptor = getImageDescriptor(pluginId, path);
			// createImage(false) returns null on failure instead of a default image, so a failed
			// load is not cached and is retried on the next call.
			image = descriptor != null ? descriptor.createImage(false) : null;
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(Plugin plugin, String path) {
		return getImageDescriptor(plugin != null ? plugin.getBundle().getSymbolicName() : null, path);
	}

	private static ImageDescriptor getImageDescriptor(String pluginId, String path) {
		if (pluginId != null && Platform.isRunning()) {
			return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
		}
		// A leading slash makes Class.getResource search from the class path root rather than this
		// class's package; "icons/a.gif" becomes "/icons/a.gif".
		java.net.URL url = ImageCache.class.getResource(path.startsWith("/") ? path : "/" + path);
		return url != null ? ImageDescriptor.createFromURL(url) : null;
	}
}
