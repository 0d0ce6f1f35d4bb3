package com.ibm.collaboration.realtime.ui;

/**
 * Listener used to control an AlertWindow.
 */
public interface AlertListener {

	/**
	 * Close the Alert Window
	 */
	public void closeAlert();

	/**
	 * Disable the buttons
	 */
	public void disableButtons();

	/**
	 * Update the text that is displayed in the AlertWindow
	 * @param text
	 */
	public void updateText(String text);

}
