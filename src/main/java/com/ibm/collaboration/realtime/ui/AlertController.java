package com.ibm.collaboration.realtime.ui;

/**
 * Alert window controller
 *
 */
public interface AlertController {

        /**
         * Sets the listener for this alert.
         * @param listener - the listener
         */
	void setAlertListener(AlertListener listener);
	
	/**
	 * Called when the alert is closed.
	 */
	void alertClosed();

}
