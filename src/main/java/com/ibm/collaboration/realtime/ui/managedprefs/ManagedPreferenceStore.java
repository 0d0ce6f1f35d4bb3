package com.ibm.collaboration.realtime.ui.managedprefs;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * A plug-in's preferences: the user's values (instance scope, saved in the workspace) over the
 * plug-in's defaults (its preferences.ini). A key that the administrator sets in the configuration
 * scope is managed: it is read from there when the user has no value, and it is not editable.
 */
public class ManagedPreferenceStore extends ScopedPreferenceStore {

	private final String pluginId;

	public ManagedPreferenceStore(String pluginId) {
		super(InstanceScope.INSTANCE, pluginId);
		this.pluginId = pluginId;
		// Instance scope is searched first: a user's value wins, and the administrator's value
		// fills in only where the user set none.
		setSearchContexts(new IScopeContext[] { InstanceScope.INSTANCE, ConfigurationScope.INSTANCE });
	}

	public boolean isEditable(String key) {
		// Any value in the configuration scope, even an empty one, makes the key managed; only an
		// absent key is editable.
		return ConfigurationScope.INSTANCE.getNode(pluginId).get(key, null) == null;
	}

	/**
	 * Disables each control whose preference is managed; the others keep their state. A page
	 * passes no control (null) for what its platform does not show.
	 */
	public void setEditable(List<UIPreferencePair> pairs) {
		for (Iterator<UIPreferencePair> i = pairs.iterator(); i.hasNext();) {
			UIPreferencePair pair = i.next();
			// Controls of editable keys keep their state: nothing here re-enables them.
			if (pair.getControl() != null && !isEditable(pair.getPrefKey())) {
				pair.getControl().setEnabled(false);
			}
		}
	}
}
