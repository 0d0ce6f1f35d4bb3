/*
 * Registers a bus listener that records lock and unlock events, then writes the notes-locked
 * preference in several ways. It is written as strings, as booleans and as an int, and an
 * unrelated key is written too. The expected list shows that "TRUE" and true each post one lock
 * event and "no" and false each post one unlock event, in order. The int value and the other key
 * post nothing.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/** J07: the notes-locked preference posts NotesLocked / NotesUnLocked on the bus. */
public class NotesLockPropertyChangeListenerTest {

	@Test
	public void stringAndBooleanValuesPostTheLockEventsOthersNothing() {
		final ArrayList seen = new ArrayList();
		MessageProcessor.getInstance().addMessageEventListener(new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent event) {
				if (event.matches(MessageEventConstants.NotesLocked)) {
					seen.add("locked");
				} else if (event.matches(MessageEventConstants.NotesUnLocked)) {
					seen.add("unlocked");
				}
				return false;
			}
		});
		// Connect is reported twice. The expected list below still holds a single event per
		// change, so the second call must not double the posts.
		NotesLockPropertyChangeListener.getInstance().handleImConnected(null);
		NotesLockPropertyChangeListener.getInstance().handleImConnected(null);
		UiPlugin plugin = UiPlugin.getDefault();
		try {
			plugin.storePref(UiPlugin.PREF_NOTES_LOCKED, "TRUE");
			plugin.storePref(UiPlugin.PREF_NOTES_LOCKED, "no");
			plugin.getPluginPreferences().setValue(UiPlugin.PREF_NOTES_LOCKED, true);
			plugin.getPluginPreferences().setValue(UiPlugin.PREF_NOTES_LOCKED, false);
			plugin.getPluginPreferences().setValue(UiPlugin.PREF_NOTES_LOCKED, 7);
			plugin.storePref("another.key", "true");
			// Four entries in this order: string true, string no, boolean true, boolean false; the
			// int 7 added nothing.
			assertEquals("[locked, unlocked, locked, unlocked]", seen.toString());
		} finally {
			// Both keys go back to their defaults even on failure, so later tests do not start
			// with notes locked.
			plugin.getPreferenceStore().setToDefault(UiPlugin.PREF_NOTES_LOCKED);
			plugin.getPreferenceStore().setToDefault("another.key");
		}
	}
}
