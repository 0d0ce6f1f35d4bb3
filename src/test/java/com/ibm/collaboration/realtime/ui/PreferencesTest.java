/*
 * Exercises the plug-in's preference API. Typed writes read back as string, int, long and boolean,
 * and a value of only spaces counts as absent. A property with no value of its own falls back to a
 * system property named by the plug-in id plus the key, else null. A key set in the configuration
 * scope reads through but is not editable until it is removed. The last test turns feature flags
 * on and checks a comma-separated override list of filtered pages.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.junit.jupiter.api.Test;

/** J03: preferences through the managed store, properties and the feature flags. */
public class PreferencesTest {

	/**
	 * Taken when each test instance is built, so the plug-in must already be started by then.
	 */
	private final UiPlugin plugin = UiPlugin.getDefault();

	@Test
	public void prefsRoundTripThroughTheManagedStore() {
		plugin.storePref("aString", "value");
		plugin.storePref("anInt", 42);
		plugin.storePref("aBoolean", true);
		assertEquals("value", plugin.getPref("aString"));
		assertEquals(42, plugin.getPrefAsInt("anInt"));
		// An int stored once reads back as a long too.
		assertEquals(42L, plugin.getPrefAsLong("anInt"));
		assertTrue(plugin.getPrefAsBoolean("aBoolean"));
		assertTrue(plugin.prefExists("aString"));
		plugin.storePref("blank", "   ");
		// The spaces-only value is stored but reported as not existing.
		assertFalse(plugin.prefExists("blank"));
		assertTrue(plugin.isEditable("aString"));
	}

	@Test
	public void propertiesFallBackToTheConfigurationThenNull() {
		plugin.setProperty("fromConfig", null);
		// A property cleared to null reads as an empty string through getPref, but as null through
		// getProperty.
		assertEquals("", plugin.getPref("fromConfig"));
		assertNull(plugin.getProperty("fromConfig"));
		System.setProperty("com.ibm.collaboration.realtime.ui.fromConfig", "configured");
		try {
			assertEquals("configured", plugin.getProperty("fromConfig"));
		} finally {
			System.clearProperty("com.ibm.collaboration.realtime.ui.fromConfig");
		}
		plugin.setProperty("fromConfig", "mine");
		assertEquals("mine", plugin.getProperty("fromConfig"));
	}

	@Test
	public void managedKeyIsReadButNotEditable() {
		// A configuration-scope value on the plug-in's node is returned by getPref, yet it makes
		// the key not editable.
		ConfigurationScope.INSTANCE.getNode(plugin.getId()).put("managedKey", "byPolicy");
		try {
			assertFalse(plugin.isEditable("managedKey"));
			assertEquals("byPolicy", plugin.getPref("managedKey"));
		} finally {
			ConfigurationScope.INSTANCE.getNode(plugin.getId()).remove("managedKey");
		}
		// Editability returns once the configuration value is removed, so it is worked out on each
		// call rather than cached.
		assertTrue(plugin.isEditable("managedKey"));
	}

	@Test
	public void featureFlagsAndFilteredPages() {
		// Still false here, before this test stores the flag.
		assertFalse(plugin.useXulForMeetings());
		plugin.storePref(UiPlugin.PREF_USE_ACTION_SET_ADAPTER, true);
		plugin.storePref(UiPlugin.PREF_USE_XUL_FOR_MEETINGS, true);
		plugin.storePref(UiPlugin.PREF_USE_XUL_FOR_ATTEND_AND_SCHEDUAL_MEETINGS, true);
		plugin.storePref(UiPlugin.PREF_ALLOW_EMAIL_FUNCTION, true);
		assertTrue(plugin.useActionSetAdapter() && plugin.useXulForMeetings()
				&& plugin.useXulForAttendAndSchedualMeetings() && plugin.allowEmailFunction());
		// The override is a comma-separated list matched by exact page id: page.two is in it,
		// page.three is not.
		plugin.storePref(UiPlugin.PREF_FILTERED_PREF_PAGES_OVERRIDE, "page.one,page.two");
		assertTrue(plugin.isInFilteredPrefPages("page.two"));
		assertFalse(plugin.isInFilteredPrefPages("page.three"));
	}
}
