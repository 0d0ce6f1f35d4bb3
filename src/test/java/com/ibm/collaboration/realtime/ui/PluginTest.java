/*
 * Checks the running activator against its bundle: active state, identity strings, a cached icon,
 * resource lookups that fall back to the key, and shared strings. The second test stops the
 * bundle. It expects the default instance to be cleared and the stored preference to be written to
 * the instance-scope .settings file. It then restarts the bundle in a finally block and reads the
 * value back through the new default instance.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** J02: the activator and the plug-in's metadata; stop saves preferences and clears the default. */
public class PluginTest {

	@Test
	public void activatorAndMetadataComeFromTheBundle() {
		UiPlugin plugin = UiPlugin.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertEquals("com.ibm.collaboration.realtime.ui", plugin.getId());
		assertEquals(plugin.getId(), plugin.getUID());
		assertEquals("Realtime Collaboration UI", plugin.getAlias());
		assertEquals("1.0.0", plugin.getVersion());
		assertEquals("User interface of the realtime collaboration client", plugin.getDescription());
		assertNotNull(plugin.getImageIcon());
		// The same Image object comes back on each call, so the icon is created once and then
		// reused.
		assertSame(plugin.getImageIcon(), plugin.getImageIcon());
		assertNotNull(plugin.getImageDescriptor("icon/icon.png"));
		assertEquals("Realtime Collaboration", plugin.getPluginProperty("productName"));
		assertEquals("Realtime Collaboration", plugin.getResourceString("productName"));
		// An unknown resource key comes back as the key itself rather than null.
		assertEquals("no.such.key", plugin.getResourceString("no.such.key"));
		plugin.setSharedString("IMhubIME", "1");
		assertEquals("1", plugin.getSharedString("IMhubIME"));
		// Shared strings follow the same rule: an unknown key yields the key.
		assertEquals("unknown.shared", plugin.getSharedString("unknown.shared"));
	}

	@Test
	public void stopSavesPreferencesAndClearsTheDefault() throws Exception {
		UiPlugin plugin = UiPlugin.getDefault();
		plugin.storePref("savedOnStop", "yes");
		Bundle bundle = plugin.getBundle();
		bundle.stop();
		try {
			assertNull(UiPlugin.getDefault());
			// The file sits under the workspace location in the runtime's settings folder and is
			// named after the bundle's symbolic name.
			File prefs = Platform.getLocation().append(".metadata/.plugins/org.eclipse.core.runtime/.settings/"
					+ bundle.getSymbolicName() + ".prefs").toFile();
			assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("savedOnStop=yes"));
		} finally {
			// Restarting in finally keeps a live default instance for later tests even if an
			// assertion above fails.
			bundle.start();
		}
		// The restarted instance reads the value that stop wrote to disk.
		assertEquals("yes", UiPlugin.getDefault().getPref("savedOnStop"));
	}
}
