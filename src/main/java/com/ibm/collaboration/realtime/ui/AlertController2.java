package com.ibm.collaboration.realtime.ui;

/**
 * Adds a close callback that carries the reason; closeType in the event holds one of the
 * AlertControllerEvent constants.
 */
public interface AlertController2 extends AlertController {

    /**
     * Called when the alert is closing. Provides data on why it is being closed.
     * @param event the alert controller event
     */
    void alertClosed(AlertControllerEvent event);
}
