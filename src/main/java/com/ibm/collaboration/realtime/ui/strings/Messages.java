/*
 * Holds the plug-in's UI strings as static fields filled from a properties bundle when the class
 * loads. Inside the running plug-in the fields are filled through RtcMessages, which the class
 * comment says lets branding override texts. Outside it, plain NLS fills the same fields from the
 * bundle alone. Callers read the fields the same way in both cases and never call anything to load
 * them.
 */
package com.ibm.collaboration.realtime.ui.strings;

import org.eclipse.osgi.util.NLS;

import com.ibm.collaboration.realtime.ui.RtcMessages;
import com.ibm.collaboration.realtime.ui.UiPlugin;

/**
 * UI strings of this plug-in; branding contributions may override them (RtcMessages).
 */
public class Messages extends RtcMessages {
	/**
	 * The base name of the properties bundle; its keys match the field names below one for one.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.ui.strings.messages"; //$NON-NLS-1$

	/**
	 * Fields are matched to keys by name, so renaming a field without renaming its key leaves that
	 * field without its text, and adding a string needs both a field here and a key in the bundle.
	 */
	public static String app_custom_browser;
	public static String app_custom_mail;
	public static String app_select_mail;
	public static String app_use_default_mail;
	public static String app_use_mail;
	public static String changeColorTooltip;
	public static String clearAnnotations;
	public static String closeScreenshotConfirm;
	public static String communityConfigRestartPrompt;
	public static String copy;
	public static String cut;
	public static String delete;
	public static String dialog_file_exists;
	public static String dialog_file_overwrite;
	public static String drawArrowTooltip;
	public static String drawEllipseTooltip;
	public static String drawFreehandLineTooltip;
	public static String drawRectangleTooltip;
	public static String drawStraightLineTooltip;
	public static String executable_file_cancel;
	public static String executable_file_confirm;
	public static String executable_file_from;
	public static String executable_file_name;
	public static String executable_file_run;
	public static String executable_file_save;
	public static String executable_file_title;
	public static String executable_file_warning;
	public static String formValidationErrorHeader;
	public static String IDP_Server;
	public static String lineWidth;
	public static String loginBtn;
	public static String loginErrorMsg_1;
	public static String loginErrorMsg_2;
	public static String loginPrompt;
	public static String mail_name_evolution;
	public static String mail_name_kmail;
	public static String mail_name_notes;
	public static String mail_name_thunderbird;
	public static String maildlg_contact_offline;
	public static String maildlg_prompt;
	public static String maildlg_note;
	public static String maildlg_title;
	public static String managed_pref_restart_prompt;
	public static String no_external_app_prefs;
	public static String overrideShortDateFormat;
	public static String passWord;
	public static String paste;
	public static String pref_browser;
	public static String pref_current_system_settings;
	public static String pref_external_application;
	public static String pref_mail;
	public static String press_spacebar_to_collapse;
	public static String press_spacebar_to_expand;
	public static String rememberMe;
	public static String restart_prompt_content;
	public static String sametime;
	public static String save_image;
	public static String screenshotTitle;
	public static String selectAll;
	public static String send_email_dialog_msg;
	public static String send_email_dialog_title;
	public static String setLineWidth;
	public static String system_browser_setting;
	public static String system_default;
	public static String system_mail_setting;
	public static String takeScreenshot;
	public static String use_arrows_to_resize;
	public static String userName;

	static {
		// Outside the running plug-in (the main programs) there are no custom overrides to apply.
		if (UiPlugin.getDefault() != null) {
			// UiPlugin.getDefault() returned a plug-in here, so RtcMessages does the filling with
			// the running plug-in available.
			RtcMessages.initializeMessages(BUNDLE_NAME, Messages.class);
		} else {
			// Plain NLS fills the fields from the bundle with no plug-in involved, which lets code
			// outside the platform use these strings.
			NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		}
	}
}
