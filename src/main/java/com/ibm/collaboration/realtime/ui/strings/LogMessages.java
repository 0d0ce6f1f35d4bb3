/*
 * Holds the plug-in's log message texts as static fields, which NLS fills from a properties bundle
 * when the class loads.
 */
package com.ibm.collaboration.realtime.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log messages of this plug-in.
 */
public class LogMessages extends NLS {
	/**
	 * The base name of the properties bundle, found on the class path; each key in it matches one
	 * field below by name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Each field receives the text of the key with its exact name, and NLS gives a field with no
	 * key a missing-message text rather than its real one.
	 */
	public static String CustomAccessibleEvent_2;
	public static String CustomAccessibleEvent_3;
	public static String CustomAccessibleEvent_4;
	public static String CustomAccessibleEvent_5;
	public static String disposeOverlaidImage;
	public static String err_BrowserEventDescriptor_0;
	public static String err_BrowserLauncher_40;
	public static String err_MailComposer_20;
	public static String err_MailComposer_22;
	public static String err_MailComposer_26;
	public static String err_WindowUtils_6;
	public static String ExHtaTemplate;
	public static String ExXulApp;
	public static String info_BrowserLauncher_37;
	public static String info_ExternalApplicationPreferences_0;
	public static String info_ExternalApplicationPreferences_1;
	public static String info_MailComposer_25;
	public static String info_noLiveTextProvider;
	public static String RtcMessages_2;
	public static String tagOverlaidImage;
	public static String warn_RtcMessages_3;
	public static String warn_RtcMessages_4;
	public static String warn_RtcMessages_5;
	public static String warn_RtcMessages_8;
	public static String warn_STBrandingControl_0;
	public static String warn_STBrandingControl_1;
	public static String warn_STBrandingControl_2;

	static {
		// Runs once, on first use of the class, so the fields are set before any code reads them.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
