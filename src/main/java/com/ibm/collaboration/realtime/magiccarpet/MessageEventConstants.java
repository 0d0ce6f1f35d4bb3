package com.ibm.collaboration.realtime.magiccarpet;

/**
 * The types of the events posted on the message bus.
 */
public interface MessageEventConstants {
	/**
	 * Each value spells its constant's name exactly, lower-case first letter included for
	 * updateRibbonTitle.
	 */
	String ImConnected = "ImConnected";
	String ManagedPrefsRestart = "ManagedPrefsRestart";
	String ManagedCommunityConfigsRestart = "ManagedCommunityConfigsRestart";
	String NotesLocked = "NotesLocked";
	String NotesUnLocked = "NotesUnLocked";
	String updateRibbonTitle = "updateRibbonTitle";
}
