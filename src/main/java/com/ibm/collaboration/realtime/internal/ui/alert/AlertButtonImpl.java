/*
 * Holds a button's label, tooltip text and Message as plain mutable fields that start null; each
 * getter returns whatever its setter last stored, with no checks.
 */
package com.ibm.collaboration.realtime.internal.ui.alert;

import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.ui.alert.AlertButton;

/**
 * An AlertButton implementation.
 */
public class AlertButtonImpl implements AlertButton {

	
	/**
	 * AlertButton label.
	 */
	private String _label = null;
	
	/**
	 * AlertButton message.
	 */
	private Message _message = null;
	
	/**
	 * AlertButton tool tip text.
	 */
	private String _toolTip = null;
	
	/**
	 * Serialization version id.
	 */
	private static final long serialVersionUID = 1L;


	public String getLabel() {
		return _label;
	}


	/**
	 * Returns null until setMessage is called, in which case AlertInfo.addAlertButton builds its
	 * menu entry with a null MessageEvent.
	 */
	public Message getMessage() {
		return _message;
	}



	public String getToolTipText() {
		return _toolTip;
	}


	public void setLabel(String label) {
		_label = label;
	}


	public void setMessage(Message message) {
		_message = message;
	}



	public void setToolTipText(String toolTip) {
		_toolTip = toolTip;
	}
}
