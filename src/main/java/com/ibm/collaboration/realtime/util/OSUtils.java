package com.ibm.collaboration.realtime.util;

/**
 * Operating-system checks; they read the Java system properties, so they also work outside the
 * running platform.
 */
public class OSUtils {

	/**
	 * Read and lower-cased once at class load. Without the property, every check returns false.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isWin32() {
		return OS_NAME.startsWith("windows");
	}
}
