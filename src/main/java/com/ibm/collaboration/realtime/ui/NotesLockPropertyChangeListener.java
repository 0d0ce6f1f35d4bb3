package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.core.runtime.Preferences;

/**
 * The PropertyChangeListener listens for property change events on the UiPlugin Preference
 * for the notesLocked key and posts a MessageEvent depending on
 * the value of the new property value.  If the value of the property is changed to true the 
 * MessageEvent posted is NotesLocked and if the value if changed to false the MessageEvent
 * posted is NotesUnLocked. 
 *
 */
public class NotesLockPropertyChangeListener implements Preferences.IPropertyChangeListener {

	/** the singleton instance */
	private static NotesLockPropertyChangeListener instance = new NotesLockPropertyChangeListener();

	/**
	 * Guards against registering twice when the connected event arrives more than once; the method
	 * is synchronized so the check and the set happen together.
	 */
	private boolean addedPropertyChangeListener = false;

	/** prevent the creation of any instances of this class outside of this class */
	private NotesLockPropertyChangeListener() {
		super();
	}

	/**
	 * Returns a singleton instance of this class
	 * @return returns an instance of this class
	 */
	public static NotesLockPropertyChangeListener getInstance() {
		return instance;
	}

	/**
	 * Adds <code>this</code> to the the UiPlugin's preference store as a property change
	 * listener.
	 * @param me Not used.
	 */
	public synchronized void handleImConnected(MessageEvent me) {
		if ( !addedPropertyChangeListener ) {
			UiPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);
			addedPropertyChangeListener = true;
		}
	}

	/**
	 * This method listens for property change events on the UiPlugin Preference for the
	 * notesLocked key and posts a MessageEvent depending on the value of the new
	 * property value.  If the value of the property is changed to true the MessageEvent posted
	 * is NotesLocked and if the value if changed to false the MessageEvent posted is NotesUnLocked.
	 * @param pce the PropertyChangeEvent for the preferences.
	 */
	public void propertyChange(Preferences.PropertyChangeEvent pce) {
		if ("com.ibm.collaboration.realtime.ui.notesLocked".equals(pce.getProperty())) {

			MessageEvent me = null;
			Object nValue = pce.getNewValue();
			// Preference values may arrive as a String or a Boolean. Any string other than "true"
			// (case-insensitive) posts NotesUnLocked. A null or other type, as when the key is
			// removed, posts nothing.
			if ( nValue instanceof String ) {
				if ( ((String) nValue).equalsIgnoreCase("true") ) {
					me = new MessageEvent(MessageEventConstants.NotesLocked);
					MessageProcessor.getInstance().postMessageEvent(me);
				} else {
					me = new MessageEvent(MessageEventConstants.NotesUnLocked);
					MessageProcessor.getInstance().postMessageEvent(me);
				}
			} else if ( nValue instanceof java.lang.Boolean ) {
				if ( ((Boolean) nValue).booleanValue() ) {
					me = new MessageEvent(MessageEventConstants.NotesLocked);
					MessageProcessor.getInstance().postMessageEvent(me);
				} else {
					me = new MessageEvent(MessageEventConstants.NotesUnLocked);
					MessageProcessor.getInstance().postMessageEvent(me);
				}
			}
		}
	}
}
