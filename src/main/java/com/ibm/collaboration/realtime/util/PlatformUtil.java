package com.ibm.collaboration.realtime.util;

import org.eclipse.core.runtime.Platform;

/**
 * Tells which shell hosts the client: embedded in Notes (its client bundle is installed) or
 * standalone.
 */
public class PlatformUtil {

	private static final String NOTES_BUNDLE = "com.ibm.notes.client";

	public static boolean isNotes() {
		// Outside a running platform this is false, so isStandalone returns true.
		return Platform.isRunning() && Platform.getBundle(NOTES_BUNDLE) != null;
	}

	public static boolean isStandalone() {
		return !isNotes();
	}

	public static String getPlatformUserId() {
		return System.getProperty("user.name");
	}
}
