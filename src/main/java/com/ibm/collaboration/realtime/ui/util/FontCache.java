/*
 * Reads and writes fonts in the FontRegistry of the current theme obtained through
 * WorkbenchAdapter; this class holds no fonts itself. The key constants share the THEME_NAMESPACE
 * prefix, so HEADING_FONT is "com.ibm.collaboration.realtime.theme.HEADING_FONT". Each call
 * resolves the current theme again, so a theme switch changes which registry is used.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontCache {
	
	public static final String THEME_NAMESPACE = "com.ibm.collaboration.realtime.theme";

	public static final String HEADING_FONT = THEME_NAMESPACE + ".HEADING_FONT" ;

	public static final String SUBHEADING_FONT = THEME_NAMESPACE + ".SUBHEADING_FONT" ;
	
	public static final String WINDOW_STATUS_FONT = THEME_NAMESPACE + ".WINDOW_STATUS_FONT" ;
	
	public static final String WINDOW_STATUS_BOLD_FONT = THEME_NAMESPACE + ".WINDOW_STATUS_BOLD_FONT" ;
	
	
	public static final String PARTICIPANTLIST_NAME_FONT = THEME_NAMESPACE + ".PARTICIPANTLIST_NAME_FONT" ;
	public static final String PARTICIPANTLIST_DISABLED_NAME_FONT = THEME_NAMESPACE + ".PARTICIPANTLIST_DISABLED_NAME_FONT" ;
	public static final String PARTICIPANTLIST_TITLE_FONT = THEME_NAMESPACE + ".PARTICIPANTLIST_TITLE_FONT" ;
	public static final String PARTICIPANTLIST_DISABLED_TITLE_FONT = THEME_NAMESPACE + ".PARTICIPANTLIST_DISABLED_TITLE_FONT" ;
	
	public static Font getFont(String fontKey) {
		return WorkbenchAdapter.getInstance().getCurrentTheme().getFontRegistry().get(fontKey);
	}
	
	
	/**
	 * Same lookup as getFont; a font put by cacheFont under the same key comes back here.
	 */
	public static Font getCachedFont(String fontKey) {
		return WorkbenchAdapter.getInstance().getCurrentTheme().getFontRegistry().get(fontKey);
	}
	/**
	 * put replaces any FontData already registered under fontKey in the current theme's registry.
	 */
	public static void cacheFont(String fontKey, FontData[] data) {
		WorkbenchAdapter.getInstance().getCurrentTheme().getFontRegistry().put(fontKey, data);
	}

}
