/*
 * Looks up named UI colors in the current Eclipse workbench theme, with an optional system-color
 * step that a preference turns on. Callers pass one of the short name constants to getColor.
 * getColor first tries the system-color hook, then adds the mutable THEME_NAMESPACE prefix to the
 * name and reads the theme's color registry. changeTheme swaps that prefix for every later lookup.
 * getCachedColor and cacheColor use the same registry but with raw keys. A color stored through
 * cacheColor is therefore found only by getCachedColor, or by a caller that builds the full key
 * itself. isOneUITheme reads a theme string flag instead of a color.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.ITheme;

/**
 * Has only static members. Each method fetches the workbench's current theme when it is called, so
 * results follow theme switches. THEME_NAMESPACE is the only state kept here.
 */
public class ColorCache
{
	/**
	 * getColor adds this prefix to every short color name. It is not final so that changeTheme can
	 * point all later lookups at another plugin's theme entries. The change is global and affects
	 * every caller at once.
	 */
	public static String THEME_NAMESPACE = "com.ibm.collaboration.realtime.theme";

	/**
	 * Each name constant below holds its own identifier as text and is only the last part of a
	 * registry key. For example, HEADING_FOREGROUND with the default prefix resolves to
	 * com.ibm.collaboration.realtime.theme.HEADING_FOREGROUND.
	 */
	public static final String SEPARATOR_BACKGROUND = "SEPARATOR_BACKGROUND";

	public static final String HEADING_FOREGROUND = "HEADING_FOREGROUND";

	public static final String SUBHEADING_FOREGROUND = "SUBHEADING_FOREGROUND";

	public static final String WIDGET_FOREGROUND = "WIDGET_FOREGROUND";

	public static final String TEXT_BACKGROUND = "TEXT_BACKGROUND";

	public static final String STATUS_ACTIVE_FOREGROUND = "STATUS_ACTIVE_FOREGROUND";

	public static final String STATUS_AWAY_FOREGROUND = "STATUS_AWAY_FOREGROUND";

	public static final String STATUS_OFFLINE_FOREGROUND = "STATUS_OFFLINE_FOREGROUND";

	final public static String WINDOW_STATUS_FOREGROUND = "WINDOW_STATUS_FOREGROUND";

	public static final String WINDOW_STATUS_BACKGROUND = "WINDOW_STATUS_BACKGROUND";

	public static final String WINDOW_STATUS_BACKGROUND2 = "WINDOW_STATUS_BACKGROUND2";

	public static final String DARK_SEPARATOR_BACKGROUND = "DARK_SEPARATOR_BACKGROUND";

	public static final String GROUP_FOREGROUND = "GROUP_FOREGROUND";

	public static final String SPELLCHECK_RED = "SPELLCHECK_RED";

	public static final String CHAT_TRANSCRIPT_ORANGE = "CHAT_TRANSCRIPT_ORANGE";

	public static final String CHAT_TRANSCRIPT_BLUE = "CHAT_TRANSCRIPT_BLUE";

	public static final String BOTTOM_EDGE = "BOTTOM_EDGE";

	public static final String GRADIENT_TOP = "GRADIENT_TOP";

	public static final String GRADIENT_BOTTOM = "GRADIENT_BOTTOM";

	public static final String DROPDOWN_ICON = "DROPDOWN_ICON";

	public static final String HOVER_BK_WHITE_EDGE = "HOVER_BK_WHITE_EDGE";

	public static final String DOWN_GRADIENT = "DOWN_GRADIENT";

	public static final String DOWN_EDGE = "DOWN_EDGE";

	public static final String PREVIE_GRABBIE_GRADIENT = "PREVIE_GRABBIE_GRADIENT";

	public static final String PREVIE_GRABBIE_TOP_RULE = "PREVIE_GRABBIE_TOP_RULE";

	public static final String GLOBAL_TOOLBAR_BOTTOM_EDGE = "GLOBAL_TOOLBAR_BOTTOM_EDGE";

	public static final String GLOBAL_TOOLBAR_GRADIENT_FROM = "GLOBAL_TOOLBAR_GRADIENT_FROM";

	public static final String GLOBAL_TOOLBAR_GRADIENT_TO = "GLOBAL_TOOLBAR_GRADIENT_TO";

	public static final String GLOBAL_TOOLBAR_GRADIENT_DRAGGER = "GLOBAL_TOOLBAR_GRADIENT_DRAGGER";

	public static final String GLOBAL_TOOLBAR_SEPERATOR = "GLOBAL_TOOLBAR_SEPERATOR";

	public static final String GLOBAL_TOOLBAR_HOVER_FROM = "GLOBAL_TOOLBAR_HOVER_FROM";

	public static final String GLOBAL_TOOLBAR_HOVER_TO = "GLOBAL_TOOLBAR_HOVER_TO";

	public static final String GLOBAL_TOOLBAR_HOVER_BORDER = "GLOBAL_TOOLBAR_HOVER_BORDER";

	public static final String GLOBAL_TOOLBAR_SELECTED_FROM = "GLOBAL_TOOLBAR_SELECTED_FROM";

	public static final String GLOBAL_TOOLBAR_SELECTED_TO = "GLOBAL_TOOLBAR_SELECTED_TO";

	public static final String GLOBAL_TOOLBAR_SELECTED_BORDER = "GLOBAL_TOOLBAR_SELECTED_BORDER";

	public static final String GRABBER_DARK = "GRABBER_DARK";

	public static final String GRABBER_HIGHLIGHT = "GRABBER_HIGHLIGHT";

	public static final String TITLE_HEADING_BLACK = "TITLE_HEADING_BLACK";

	public static final String TITLE_HEADING_COLOR = "TITLE_HEADING_COLOR";

	public static final String RULE_BACKGROUND = "RULE_BACKGROUND";

	public static final String BAR_GRADIENT_TO = "BAR_GRADIENT_TO";

	public static final String BAR_GRADIENT_FROM = "BAR_GRADIENT_FROM";

	public static final String BAR_GRADIENT_RULE = "BAR_GRADIENT_RULE";

	public static final String SASH_EDGE = "SASH_EDGE";

	public static final String SASH_BACKGROUND = "SASH_BACKGROUND";

	public static final String SASH_HOVER_BACKGROUND_TOP = "SASH_HOVER_BACKGROUND_TOP";

	public static final String SASH_HOVER_BACKGROUND_BOTTOM = "SASH_HOVER_BACKGROUND_BOTTOM";

	public static final String SASH_HOVER_EDGE = "SASH_HOVER_EDGE";

	public static final String TAB_NORMAL_TOP = "TAB_NORMAL_TOP";

	public static final String TAB_NORMAL_BOTTOM = "TAB_NORMAL_BOTTOM";

	public static final String TAB_HOVER_TOP = "TAB_HOVER_TOP";

	public static final String TAB_HOVER_BOTTOM = "TAB_HOVER_BOTTOM";

	public static final String TAB_SELECT_TOP = "TAB_SELECT_TOP";

	public static final String TAB_SELECT_BOTTOM = "TAB_SELECT_BOTTOM";

	public static final String CONTACT_GROUP = "CONTACT_GROUP";

	public static final String CONTACT_GROUP_COUNT = "CONTACT_GROUP_COUNT";

	public static final String CONTACT_ONLINE = "CONTACT_ONLINE";

	public static final String CONTACT_OFFLINE = "CONTACT_OFFLINE";

	public static final String COLOR_BKGRD = "COLOR_BKGRD";

	public static final String HISTORY_LEFT_PANEL_BKGRD = "HISTORY_LEFT_PANEL_BKGRD";

	public static final String HISTORY_CONTACT_ONLINE = "HISTORY_CONTACT_ONLINE";

	public static final String HISTORY_CONTACT_OFFLINE = "HISTORY_CONTACT_OFFLINE";

	public static final String HISTORY_SEARCH_BAR_BKGRD = "HISTORY_SEARCH_BAR_BKGRD";

	public static final String QUICKFIND_BORDER = "QUICKFIND_BORDER";

	public static final String QUICKFIND_GRADIENT_TO = "QUICKFIND_GRADIENT_TO";

	public static final String QUICKFIND_GRADIENT_FROM = "QUICKFIND_GRADIENT_FROM";

	public static final String QUICKFIND_BLUE_LINE = "QUICKFIND_BLUE_LINE";

	public static final String QUICKFIND_TEXT_FOREGROUND = "QUICKFIND_TEXT_FOREGROUND";

	public static final String QUICKFIND_TEXT_BACKGROUND = "QUICKFIND_TEXT_BACKGROUND";

	public static final String QUICKFIND_TEXT_BORDER_COLOR = "QUICKFIND_TEXT_BORDER_COLOR";
	
	public static final String TAB_BOTTOM_EDGE = "TAB_BOTTOM_EDGE";

	public static final String TAB_NORMAL_FOREGROUND_ONLINE = "TAB_NORMAL_FOREGROUND_ONLINE";

	public static final String TAB_NORMAL_FOREGROUND_OFFLINE = "TAB_NORMAL_FOREGROUND_OFFLINE";
	
	public static final String TAB_SEPARATOR_BACKGROUND = "TAB_SEPARATOR_BACKGROUND";

	public static final String TAB_STATUS_GRADIENT_TO = "TAB_STATUS_GRADIENT_TO";

	public static final String TAB_STATUS_GRADIENT_FROM = "TAB_STATUS_GRADIENT_FROM";

	public static final String TAB_STATUS_FOREGROUND = "TAB_STATUS_FOREGROUND";

	public static final String SASH_BACKGROUND_VERTICAL = "SASH_BACKGROUND_VERTICAL";

	public static final String SASH_BACKGROUND_HORIZONTAL = "SASH_BACKGROUND_HORIZONTAL";
	
	public static final String TAB_SEPARATOR_BACKGROUND_DARK = "TAB_SEPARATOR_BACKGROUND_DARK";
	
	public static final String TAB_SEPARATOR_BACKGROUND_CHAT = "TAB_SEPARATOR_BACKGROUND_CHAT";
	
	public static final String TAB_TOOLBAR_GRADIENT_TOP = "TAB_TOOLBAR_GRADIENT_TOP";
	
	public static final String TAB_TOOLBAR_GRADIENT_BOTTOM = "TAB_TOOLBAR_GRADIENT_BOTTOM";
	
	public static final String TAB_TOOLBAR_GRADIENT_TOP2 = "TAB_TOOLBAR_GRADIENT_TOP2";
	
	public static final String TAB_TOOLBAR_BORDER = "TAB_TOOLBAR_BORDER";
	
	public static final String TAB_TOOLBAR_HOVER_BACKGROUND = "TAB_TOOLBAR_HOVER_BACKGROUND";
	
	public static final String TAB_TOOLBAR_HOVER_EDGE = "TAB_TOOLBAR_HOVER_EDGE";
	
	public static final String TAB_TOOLBAR_SELECTED_BACKGROUND = "TAB_TOOLBAR_SELECTED_BACKGROUND";
	
	public static final String TAB_TOOLBAR_SELECTED_EDGE = "TAB_TOOLBAR_SELECTED_EDGE";
	
	public static final String TAB_TOOLBAR_HOVERSELECTED_BACKGROUND = "TAB_TOOLBAR_HOVERSELECTED_BACKGROUND";
	
	public static final String TAB_TOOLBAR_HOVERSELECTED_EDGE = "TAB_TOOLBAR_HOVERSELECTED_EDGE";
	
	public static final String TAB_STYLED_TEXT_BORDER = "TAB_STYLED_TEXT_BORDER";
	
	public static final String QUICKFIND_BACKGROUND_MAINWINDOW = "QUICKFIND_BACKGROUND_MAINWINDOW";
	
	public static final String ALERT_TITLEBAR_GRADIENT_FROM = "ALERT_TITLEBAR_GRADIENT_FROM";
	
	public static final String ALERT_TITLEBAR_GRADIENT_TO = "ALERT_TITLEBAR_GRADIENT_TO";
	
	public static final String ALERT_TITLEBAR_FONT_COLOR = "ALERT_TITLEBAR_FONT_COLOR";
	
	public static final String ALERT_CONTENTAREA_GRADIENT_FROM = "ALERT_CONTENTAREA_GRADIENT_FROM";
	
	public static final String ALERT_CONTENTAREA_GRADIENT_TO = "ALERT_CONTENTAREA_GRADIENT_TO";
	
	public static final String ALERT_TEXTBOX_BACKGROUND = "ALERT_TEXTBOX_BACKGROUND";
	
	public static final String ALERT_EDGE_COLOR = "ALERT_EDGE_COLOR";
	
	/**
	 * Unlike the color names, this is already a full theme key and not a suffix. isOneUITheme
	 * passes it to the theme's string lookup as is. Passing it to getColor would instead look up
	 * com.ibm.collaboration.realtime.theme.com.ibm.collaboration.realtime.theme.ONEUI.
	 */
	public static final String THEME_ONEUI = "com.ibm.collaboration.realtime.theme.ONEUI";
	
	public static final String SELECTED_AND_FOCUS_BACKGROUND = "SELECTED_AND_FOCUS_BACKGROUND";
	
	public static final String SELECTED_NOT_FOCUS_BACKGROUND = "SELECTED_NOT_FOCUS_BACKGROUND";
	
	public static final String SELECTED_AND_FOCUS_FOREGROUND = "SELECTED_AND_FOCUS_FOREGROUND";
	
	public static final String SELECTED_NOT_FOCUS_FOREGROUND = "SELECTED_NOT_FOCUS_FOREGROUND";
	
	public static final String SELECTED_AND_FOCUS_FONT = "SELECTED_AND_FOCUS_FONT";
	
	public static final String CHATWINDOW_SASH_COLOR = "CHATWINDOW_SASH_COLOR";
	
	public static final String TAB_TOP_LINE = "TAB_TOP_LINE";
	
	public static final String TAB_BOTTOM_LINE = "TAB_BOTTOM_LINE";
	
	public static final String TAB_TOP_LINE_SELECTED = "TAB_TOP_LINE_SELECTED"; 
	
	public static final String TAB_BOTTOM_LINE_SELECTED = "TAB_BOTTOM_LINE_SELECTED";
	
	public static final String TAB_REGULAR_FOREGROUND = "TAB_REGULAR_FOREGROUND";
	
	public static final String TAB_TOP_LINE_HORIZANTAL = "TAB_TOP_LINE_HORIZANTAL";
	
	public static final String TAB_SELECTED_INCOMING_TOP = "TAB_SELECTED_INCOMING_TOP";
	
	public static final String TAB_SELECTED_INCOMING_BOTTOM = "TAB_SELECTED_INCOMING_BOTTOM";
	
	public static final String TAB_HOVER_TOP_MORE = "TAB_HOVER_TOP_MORE";
	
	public static final String TAB_HOVER_BOTTOM_MORE = "TAB_HOVER_BOTTOM_MORE";
	
	public static final String RIBBON_ITEM_SELECTED = "RIBBON_ITEM_SELECTED";
	
	public static final String  RIBBON_ITEM_SELECTED_BORDER = "RIBBON_ITEM_SELECTED_BORDER";  
	
	public static final String RIBBON_ACTION_BAR_BORDER_COLOR1 = "RIBBON_ACTION_BAR_BORDER_COLOR1"; 
	
	public static final String RIBBON_HEADER_BAR_BACKGROUND = "RIBBON_HEADER_BAR_BACKGROUND";
	
	public static final String RIBBON_HEADER_BAR_BORDER = "RIBBON_HEADER_BAR_BORDER";

	public static final String CHATHISTORY_TAB_BACKGROUND = "CHATHISTORY_TAB_BACKGROUND";

	public static final String CHATHISTORY_BTN_BACKGROUND = "CHATHISTORY_BTN_BACKGROUND";
	
	public static final String STATUSMESSAGE_EDITABLE_BACKGROUND = "STATUSMESSAGE_EDITABLE_BACKGROUND";
	
	public static final String SECOND_QUICKFIND_BLUE_LINE = "SECOND_QUICKFIND_BLUE_LINE"; 
	
	public static final String TAB_TOOLBAR_BORDER_TOP = "TAB_TOOLBAR_BORDER_TOP";
	
	public static final String GRABBYBAR_BACKGROUND = "GRABBYBAR_BACKGROUND";
	
	public static final String MESSAGE_NUMBER_BACKGROUND = "MESSAGE_NUMBER_BACKGROUND";
	
	public static final String MESSAGE_NUMBER_BORDER = "MESSAGE_NUMBER_BORDER";
	
	public static final String TOP_MATTER_STATUS_TOOL_BAR_BACKGROUND = "TOP_MATTER_STATUS_TOOL_BAR_BACKGROUND";
	
	public static final String QUICKFIND_GRADIENT_TO_ONEUI = "QUICKFIND_GRADIENT_TO_ONEUI";
	
	public static final String QUICKFIND_GRADIENT_FROM_ONEUI = "QUICKFIND_GRADIENT_FROM_ONEUI";
	
	public static final String LOGIN_VIEW_BACKGROUND = "LOGIN_VIEW_BACKGROUND"; 
	
	public static final String ACTION_BAR_BOTTOM_BORDER = "ACTION_BAR_BOTTOM_BORDER"; 
	
	public static final String TITLE_HEADING_BLACK_HOVER = "TITLE_HEADING_BLACK_HOVER"; 
	
	public static final String RIBBON_ACTION_BAR_BORDER_COLOR1_HOVER = "RIBBON_ACTION_BAR_BORDER_COLOR1_HOVER"; 
	
	public static final String PARTICIPANTLIST_SELECTED_BKG = "PARTICIPANTLIST_SELECTED_BKG";
	
	public static final String PARTICIPANTLIST_NAME_COLOR = "PARTICIPANTLIST_NAME_COLOR";
	
	public static final String PARTICIPANTLIST_FOREGROUND_COLOR = "PARTICIPANTLIST_FOREGROUND_COLOR";
	
	public static final String PARTICIPANTLIST_BOTTOM_BORDER_COLOR = "PARTICIPANTLIST_BOTTOM_BORDER_COLOR";
	
	/**
	 * Supplies the system-color version of a name when the useSystemColor preference is on. A null
	 * result tells getColor to go on to the theme lookup.
	 */
	private static Color getMapSystemColor(String colorName)
	{
		Color color = null;
		
		return color;
	}

	/**
	 * Returns null when neither source has the color, so callers must handle a missing name or an
	 * unavailable theme.
	 */
	public static Color getColor(String colorName)
	{
		// Stays null unless one of the two lookups below finds a color.
		Color color = null;
		
		// Prefer a mapped system color when the preference asks for system colors
        if (UiPlugin.getDefault().getPreferenceStore().getBoolean(
            "useSystemColor"))
        {
        	color = getMapSystemColor(colorName);
        	// Only a non-null system color ends the lookup early. A null falls through, so the
        	// theme can still supply the color.
        	if (color != null)
        		return color;
        }	
        
		// Any failure to get the current theme is swallowed and leaves this null, so getColor
		// returns null instead of throwing. The preference read above is outside this guard and
		// can still throw.
		ITheme currentTheme = null;
		try
		{
		    // The theme is fetched on every call, so a theme switch or a changeTheme call takes
		    // effect on the next lookup without resetting anything.
		    currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();
		}
		catch (Exception e)
		{
		}
		// ColorRegistry.get returns null for a key with no entry. The registry keeps ownership of
		// the Color it returns, so callers should not dispose it.
		if (currentTheme != null) 
			color = currentTheme.getColorRegistry().get(THEME_NAMESPACE + '.' + colorName);
		// Still null here when the theme has no entry for the prefixed key.
		return color;
	}

	/**
	 * Set the namespace for the plugin that contains the custom theme.
	 * 
	 * @param namespace Name of the customizing plugin.
	 */
	public static void changeTheme(String namespace)
	{
		// The value is not checked. A null namespace makes later keys start with "null." because
		// string concatenation turns null into that text.
		THEME_NAMESPACE = namespace;
	}
	
	/**
	 * Reads the registry with the key exactly as given, without THEME_NAMESPACE. Unlike getColor,
	 * nothing is caught here, so an exception while getting the current theme reaches the caller,
	 * and so does a null theme.
	 */
	public static Color getCachedColor(String key)
	{
		return WorkbenchAdapter.getInstance().getCurrentTheme().getColorRegistry().get(key);
	}
	
	/**
	 * Registers the RGB under the raw key in the current theme's registry. A later put with the
	 * same key replaces the stored value. As in getCachedColor, any failure to get the theme goes
	 * to the caller.
	 */
	public static void cacheColor(String key, org.eclipse.swt.graphics.RGB color)
	{
		WorkbenchAdapter.getInstance().getCurrentTheme().getColorRegistry().put(key, color);
	}
    
    
	/**
	 * Returns true only when the theme's string for THEME_ONEUI is exactly "true". A missing
	 * value, "TRUE", or any exception while reading it gives false.
	 */
	public static boolean isOneUITheme()
	{
		boolean ret = false;
		try
		{
			// Calling equals on the literal means a null theme string gives false rather than a
			// NullPointerException.
			ret = "true".equals(WorkbenchAdapter.getInstance().getCurrentTheme()
					.getString(THEME_ONEUI));
		}
		catch (Exception e)
		{
		}
		return ret;
	}
	
}
