/*
 * Common base for the UI plugins: start loads the bundle's resource bundle and a config helper,
 * and stop saves preferences before the platform stops the bundle. getPreferenceStore is
 * overridden to return the managed store looked up by the bundle's symbolic name, so every
 * preference read and write goes through that store. getProperty reads the store first and asks
 * the config helper only when the stored value is blank. Manifest headers supply the alias,
 * version and description, and the plugin icon is registered under IMAGE_ICON.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.util.PluginConfigHelper;

import java.util.Dictionary;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Base plugin class for the UI plugins.
 */
public abstract class RtcUIPlugin extends AbstractUIPlugin {
	public static final String IMAGE_ICON = "icon";
	private static final String PNG_ICON = "icon/icon.png";
	private static final String GIF_ICON = "icon/icon.gif";
	protected static final Logger logger = Logger.getLogger(RtcUIPlugin.class.getPackage().getName());

	private PluginConfigHelper pluginConfigHelper;
	private ResourceBundle pluginProperties;

	/**
	 * Text shown before shortcut keys: "Ctrl+" when the platform's primary modifier is Ctrl,
	 * otherwise the Command key symbol.
	 */
	public static String MODIFIER_KEY_NAME = SWT.MOD1 == SWT.CTRL ? "Ctrl+" : "\u2318"; // Command key symbol

	/**
	 * The constructor.
	 */
	public RtcUIPlugin() {
		super();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Stays null until start has run, and the getPluginProperty methods then return null.
		pluginProperties = Platform.getResourceBundle(getBundle());
		pluginConfigHelper = getPluginConfigHelper();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Saved while the bundle is still active, before super.stop shuts it down.
		saveConfig();
		super.stop(context);
	}

	/**
	 * Creates a new config helper for this plugin.
	 */
	protected PluginConfigHelper getPluginConfigHelper() {
		// A new helper is returned on every call.
		return new PluginConfigHelper(this);
	}

	/**
	 * Saves the plugin preferences so that they can be loaded again the next time
	 * the plugin is started.
	 */
	public void saveConfig() {
		savePluginPreferences();
	}

	public ImageDescriptor getImageDescriptor(String imagePath) {
		return imageDescriptorFromPlugin(getId(), imagePath);
	}

	// Initialize the image icons for this plugin
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		// The PNG icon is tried first, and a missing file gives a null descriptor rather than an
		// exception.
		ImageDescriptor iconDesc = AbstractUIPlugin.imageDescriptorFromPlugin(getBundle().getSymbolicName(), PNG_ICON);
		// Fall back to the GIF icon
		if (iconDesc == null) {
			iconDesc = AbstractUIPlugin.imageDescriptorFromPlugin(getBundle().getSymbolicName(), GIF_ICON);
		}
		// With neither icon present, nothing is registered and getImageIcon returns null.
		if (iconDesc != null) {
			reg.put(IMAGE_ICON, iconDesc);
		}
	}

	public Image getImageIcon() {
		Image img = getImageRegistry().get(IMAGE_ICON);

		// If the registry gives no image, one is created from the registered descriptor and put
		// back under the same key.
		if (img == null) {
			ImageDescriptor iconDesc = getImageRegistry().getDescriptor(IMAGE_ICON);
			if (iconDesc != null) {
				img = iconDesc.createImage();
				getImageRegistry().put(IMAGE_ICON, img);
			}
		}

		return img;
	}

	public String getId() {
		// Used when the plugin has no bundle, so callers still get a non-null id.
		String id = "unknown";
		Bundle b = getBundle();
		if (b != null) {
			id = b.getSymbolicName();
		}
		return id;
	}

	public String getAlias() {
		return getHeader(Constants.BUNDLE_NAME);
	}

	public String getVersion() {
		return getHeader(Constants.BUNDLE_VERSION);
	}

	public String getDescription() {
		return getHeader(Constants.BUNDLE_DESCRIPTION);
	}

	protected String getHeader(String key) {
		String value = null;
		Bundle b = getBundle();
		if (b != null) {
			Dictionary d = b.getHeaders();
			// Null when the manifest lacks the header.
			value = (String) d.get(key);
		}
		return value;
	}

	/**
	 * Get a property from the given plugin .
	 * 
	 * @return The value of the property.
	 */
	public String getProperty(String key) {
		// Example: a stored value of "  " is blank, so the config helper is asked; if it also
		// returns "  ", the result is null. A null from getPref skips the helper.
		String value = getPref(key);
		if (value != null && "".equals(value.trim())) {
			if (pluginConfigHelper != null) {
				value = pluginConfigHelper.getProperty(key);
			}
		}
		if (value != null && "".equals(value.trim())) {
			value = null;
		}
		return value;
	}

	public void setProperty(String key, String value) {
		// A null is stored as the empty string, which getProperty later reads back as null.
		if (value == null) {
			value = "";
		}
		storePref(key, value);
	}

	public String getPref(String key) {
		return getPreferenceStore().getString(key);
	}

	public boolean getPrefAsBoolean(String key) {
		return getPreferenceStore().getBoolean(key);
	}

	public int getPrefAsInt(String key) {
		return getPreferenceStore().getInt(key);
	}

	public long getPrefAsLong(String key) {
		return getPreferenceStore().getLong(key);
	}

	public void storePref(String key, String value) {
		if (value == null) {
			value = "";
		}
		getPreferenceStore().setValue(key, value);
	}

	public void storePref(String key, boolean value) {
		getPreferenceStore().setValue(key, value);
	}

	public void storePref(String key, int value) {
		getPreferenceStore().setValue(key, value);
	}

	public boolean prefExists(String key) {
		boolean exists = false;
		String value = getPref(key);
		// A whitespace-only value counts as not set.
		if (value != null && !"".equals(value.trim())) {
			exists = true;
		}
		return exists;
	}

	public String getUID() {
		return getId();
	}

	public String getPluginProperty(String key) {
		if (pluginProperties != null) {
			// ResourceBundle.getString throws MissingResourceException for an unknown key instead
			// of returning null.
			return pluginProperties.getString(key);
		}
		return null;
	}

	public Object getPluginPropertyObject(String key) {
		if (pluginProperties != null) {
			return pluginProperties.getObject(key);
		}
		return null;
	}

	public String[] getPluginPropertyArray(String key) {
		if (pluginProperties != null) {
			return pluginProperties.getStringArray(key);
		}
		return null;
	}

	public ManagedPreferenceStore getManagedPreferenceStore() {
		return PreferenceStoreMgr.getInstance().getPreferenceStore(getId());
	}

	public boolean isEditable(String key) {
		return getManagedPreferenceStore().isEditable(key);
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// getPref, storePref, prefExists and isEditable all use this same managed store.
		return getManagedPreferenceStore();
	}

}
