/*
 * Holds the options for a menu: a default option (text, tool tip, message event, icon) plus extra
 * entries stored by key. Each keyed entry has its own tool tip, message event and close-shell
 * flag. Entries are added with putMenuEntry and read back by key, and every per-key getter returns
 * null or false for an unknown key. A separate map-wide close-shell flag is kept apart from the
 * per-entry flags.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;

import java.util.Hashtable;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

public class MessageEventMenuMap {	
	
	private class ButtonData {
		String toolTipText;
		
		MessageEvent msgEvt;
		
		boolean closeShellOnAction = true;
		
		public ButtonData(String toolTipText, MessageEvent msgEvt, boolean closeShellOnAction) {
			this.toolTipText = toolTipText;
			this.msgEvt = msgEvt;
			this.closeShellOnAction = closeShellOnAction;
		}
	}

	/**
	 * Maps each key to a ButtonData. Hashtable rejects a null key, and putting an existing key
	 * replaces its entry.
	 */
	Hashtable buttonTable = new Hashtable(1);
	
	String defaultOptionText;
	
	String defaultOptionToolTipText;
	
	MessageEvent defaultOptionMessageEvent;
	
	Image defaultOptionIcon;
	
	private boolean closeShellOnAction = true;

	public MessageEventMenuMap(String defaultOptionText, String defaultOptionToolTipText, MessageEvent defaultOptionMessageEvent) {
		this(defaultOptionText, defaultOptionToolTipText, defaultOptionMessageEvent, null);
	}
	
	public MessageEventMenuMap(String defaultOptionText, String defaultOptionToolTipText, MessageEvent defaultOptionMessageEvent, Image defaultOptionIcon) {
		this.defaultOptionMessageEvent = defaultOptionMessageEvent; 
		this.defaultOptionText = defaultOptionText;
		this.defaultOptionToolTipText = defaultOptionToolTipText;
		this.defaultOptionIcon = defaultOptionIcon;
	}
	
	/**
	 * Entries added this way close the shell on action.
	 */
	public void putMenuEntry(String key, String toolTipText, MessageEvent me) {
		putMenuEntry(key, toolTipText, me, true);
	}
	
	public void putMenuEntry(String key, String toolTipText, MessageEvent me, boolean closeShellOnAction) {
		buttonTable.put(key, new ButtonData(toolTipText, me, closeShellOnAction));
	}
	
	public MessageEvent getMessageEvent(String key) {
		ButtonData bd = (ButtonData)buttonTable.get(key);
		if (bd == null) {
			return null;
		}
		
		return bd.msgEvt;
	}
	
	public String getToolTipText(String key) {
		ButtonData bd = (ButtonData)buttonTable.get(key);
		if (bd == null) {
			return null;
		}
		
		return bd.toolTipText;
	}
	
	/**
	 * An unknown key yields false, while entries added through the three-argument putMenuEntry
	 * hold true.
	 */
	public boolean isCloseShellOnAction(String key) {
		ButtonData bd = (ButtonData)buttonTable.get(key);
		if (bd == null) {
			return false;
		}
		
		return bd.closeShellOnAction;
	}
	
	public MessageEvent getDefaultOptionMessageEvent() {
		return defaultOptionMessageEvent;
	}
	
	public String getDefaultOptionText() {
		return defaultOptionText;
	}
	
	public String getDefaultOptionToolTipText() {
		return defaultOptionToolTipText;
	}
	
	/**
	 * If there are multiple options for this MessageEventMenuMap, then
	 * return true.
	 */
	public boolean hasMultipleEntries() {
		// Counts only the keyed entries; the default option is not stored in buttonTable.
		return buttonTable.size() > 0;
	}
	
	/**
	 * Iterate over all the keys in buttonTable.
	 */
	public Set keySet() {
		// The returned set is a live view of the table, in no fixed order.
		return buttonTable.keySet();
	}

	public Image getDefaultOptionIcon() {
		return defaultOptionIcon;
	}

	public void setDefaultOptionIcon(Image defaultOptionIcon) {
		this.defaultOptionIcon = defaultOptionIcon;
	}

	/**
	 * This map-wide flag is independent of the per-key flags read by isCloseShellOnAction(String).
	 */
	public boolean isCloseShellOnAction() {
		return closeShellOnAction;
	}

	public void setCloseShellOnAction(boolean closeShellOnAction) {
		this.closeShellOnAction = closeShellOnAction;
	}
}
