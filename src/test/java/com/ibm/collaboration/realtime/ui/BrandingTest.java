/*
 * Integration tests that query UiPlugin.getBranding with size, alignment and brand arguments and
 * check which contributed branding is picked: image, web, control or messages. They then build the
 * brandings' controls and apply message overrides. Each test instance gets a shell on the current
 * SWT display. tearDown disposes that shell and resets the branding and custom-browser preferences
 * some tests change, so no preferred brand leaks into another test. The nested classes are the
 * classes the test contributions name.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

/**
 * J04: the brandings of fragment.xml (image, web, control, messages, in that order) through the
 * extension registry.
 */
public class BrandingTest {

	/**
	 * Prepended to brand ids such as brandWeb, and to the message bundle name brandtest, to form
	 * their full identifiers.
	 */
	private static final String PREFIX = "com.ibm.collaboration.realtime.ui.";

	private final UiPlugin plugin = UiPlugin.getDefault();
	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh shell on the display
	 * of the running thread.
	 */
	private final Shell shell = new Shell(Display.getCurrent());

	/** The contributed control class. */
	public static class Area extends STBrandingArea {
		/**
		 * Returns a label whose text eachChildBuildsItsControl finds as the last child of the
		 * shell after fillBrandingArea.
		 */
		public Control createControl(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			label.setText("contributed area");
			return label;
		}
	}

	/** The contributed message overrides: one for the test bundle, one for another bundle. */
	public static class Overrides extends NLS {
		/**
		 * The part before $ selects the bundle. Only the first field names the brandtest bundle
		 * loaded in contributedMessagesOverrideTheirBundle, so farewell keeps its properties
		 * value.
		 */
		public static String com_ibm_collaboration_realtime_ui_brandtest$greeting = "Branded hello";
		public static String some_other_bundle$farewell = "Not for us";
	}

	/** A message class of the test bundle brandtest.properties. */
	public static class Strings extends RtcMessages {
		/**
		 * Left null here; initializeMessages assigns these fields from the bundle and its
		 * overrides.
		 */
		public static String greeting;
		public static String farewell;
	}

	@AfterEach
	public void tearDown() {
		shell.dispose();
		plugin.getPreferenceStore().setToDefault(UiPlugin.PREF_ST_BRANDING);
		plugin.getPreferenceStore().setToDefault(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER);
		plugin.getPreferenceStore().setToDefault(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER);
	}

	/**
	 * Null-safe, so assertEquals compares a missing branding as null instead of throwing.
	 */
	private static String id(STBrandingControl control) {
		return control == null ? null : control.getId();
	}

	@Test
	public void rankingPicksTheBestFit() {
		assertEquals("control", id(plugin.getBranding(-1, -1, -1, "test.control")));
		// web and messages both rank 0 (their text alignment -1 matches): the earlier stays
		assertEquals("web", id(plugin.getBranding(-1, -1, -1, null)));
		assertEquals("image", id(plugin.getBranding(100, -1, SWT.BOTTOM, null)));
		assertEquals("control", id(plugin.getBranding(200, 40, SWT.TOP, null)));
		// image and control are both smaller in width and height: the earlier stays
		assertEquals("image", id(plugin.getBranding(300, 50, -1, null)));
		assertEquals("control", id(plugin.getBranding(200, 40, SWT.TOP, "test.control", false)));
		// With brandWeb stored as the preferred brand, web is returned, even though the query
		// names test.control and a TOP alignment that fitted control just before.
		plugin.storePref(UiPlugin.PREF_ST_BRANDING, PREFIX + "brandWeb");
		assertEquals("web", id(plugin.getBranding(200, 40, SWT.TOP, "test.control")));
	}

	@Test
	public void defaultIsTheFirstOnlyWhenBothAlignmentsAreUnset() {
		// With the first two arguments at -1, the first branding (image) is returned even for an
		// unmatched third value of 7; setting either of them to 5 yields no branding.
		assertEquals("image", id(plugin.getBranding(-1, -1, 7, null)));
		assertNull(plugin.getBranding(-1, 5, 7, null));
		assertNull(plugin.getBranding(5, 5, 7, null));
	}

	@Test
	public void exactMatchNeedsEveryGivenPropertyAndThePreferredBrand() {
		assertEquals("web", id(plugin.getBranding(-1, -1, "test.web")));
		assertNull(plugin.getBranding(-1, -1, null));
		assertEquals("image", id(plugin.getBranding(100, 20, "test.image")));
		// The three-argument lookup needs an exact match: 100 by 20 finds image, but 100 by 21
		// finds nothing.
		assertNull(plugin.getBranding(100, 21, "test.image"));
		// With true, the five-argument form also demands an exact match, so image is found with
		// BOTTOM but not with TOP.
		assertEquals("image", id(plugin.getBranding(-1, -1, SWT.BOTTOM, "test.image", true)));
		assertNull(plugin.getBranding(-1, -1, SWT.TOP, "test.image", true));
		// Once brandWeb is preferred, only brandings of that brand match: image is no longer
		// found, but web still is.
		plugin.storePref(UiPlugin.PREF_ST_BRANDING, PREFIX + "brandWeb");
		assertNull(plugin.getBranding(-1, -1, "test.image"));
		assertEquals("web", id(plugin.getBranding(-1, -1, "test.web")));
	}

	@Test
	public void eachChildBuildsItsControl() {
		STBrandingControl image = plugin.getBranding(-1, -1, "test.image");
		assertEquals(PREFIX + "brandImage", image.getBrandId());
		// The image label must show the very instance the ImageCache holds for the plug-in's icon.
		assertSame(ImageCache.getImage(plugin.getId(), "icon/icon.png"), ((Label) image.createControl(shell)).getImage());

		// fillBrandingArea appends the contributed control to the shell, so it is the shell's last
		// child.
		plugin.fillBrandingArea(shell, -1, -1, "test.control");
		Control[] children = shell.getChildren();
		assertEquals("contributed area", ((Label) children[children.length - 1]).getText());

		// both brandings of one extension share its id; the messages one builds nothing
		plugin.storePref(UiPlugin.PREF_ST_BRANDING, PREFIX + "brandControl");
		STBrandingControl messages = plugin.getBranding(-1, -1, -1, null);
		assertEquals("messages", messages.getId());
		assertNull(messages.createControl(shell));
	}

	@Test
	public void webBrandingHandsNavigationToTheExternalBrowser() throws Exception {
		File dir = Files.createTempDirectory("launch").toFile();
		File out = new File(dir, "url");
		File script = new File(dir, "browser.sh");
		// The script writes its first argument to a temporary file and renames it. So out appears
		// only once it is complete, and the read below never sees partial content.
		Files.write(script.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > " + out + ".tmp && mv " + out + ".tmp " + out + "\n").getBytes());
		script.setExecutable(true);
		plugin.storePref(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER, true);
		// The custom browser command is the script followed by %s; the test expects the launched
		// URL as the script's first argument.
		plugin.storePref(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, script + " %s");

		Browser browser = (Browser) plugin.getBranding(-1, -1, "test.web").createControl(shell);
		final List changed = new ArrayList();
		browser.addLocationListener(new LocationListener() {
			public void changing(LocationEvent event) {
			}

			public void changed(LocationEvent event) {
				changed.add(event.location);
			}
		});
		shell.setSize(300, 200);
		browser.setSize(300, 200);
		shell.open();
		assertTrue(spinUntil(changed, null), "the branding page did not load: " + changed);
		// The first location change must be the local branding page, loaded as a file: URL.
		assertTrue(((String) changed.get(0)).startsWith("file:///"), (String) changed.get(0));
		// the page leaves for away.html once loaded
		assertTrue(spinUntil(null, out), "no external browser was launched");
		String page = (String) changed.get(0);
		// The external browser must be given away.html from the same directory as the branding
		// page.
		assertEquals(page.substring(0, page.lastIndexOf('/')) + "/away.html", new String(Files.readAllBytes(out.toPath())));
		// One more second of event dispatching gives any late navigation time to show. The
		// embedded browser must still have changed location only once.
		spinUntil(null, null);
		assertEquals(1, changed.size(), changed.toString());
	}

	/** Runs the event loop until the list has an entry or the file exists (at most 10 s, 1 s for neither). */
	private static boolean spinUntil(List list, File file) {
		Display display = Display.getCurrent();
		// Waits ten seconds for a list entry or a file. With neither given, the loop just
		// dispatches events for one second and returns false.
		long end = System.currentTimeMillis() + (list == null && file == null ? 1000 : 10000);
		while (System.currentTimeMillis() < end) {
			if ((list != null && !list.isEmpty()) || (file != null && file.exists())) {
				return true;
			}
			if (!display.readAndDispatch()) {
				// The empty timer wakes display.sleep within 50 ms, so the deadline and the
				// conditions are rechecked even when no other event arrives.
				display.timerExec(50, new Runnable() {
					public void run() {
					}
				});
				display.sleep();
			}
		}
		return false;
	}

	@Test
	public void contributedMessagesOverrideTheirBundle() {
		// Loading brandtest applies the contributed override to greeting, while farewell keeps its
		// bundle value Goodbye.
		RtcMessages.initializeMessages(PREFIX + "brandtest", Strings.class);
		assertEquals("Branded hello", Strings.greeting);
		assertEquals("Goodbye", Strings.farewell);
	}
}
