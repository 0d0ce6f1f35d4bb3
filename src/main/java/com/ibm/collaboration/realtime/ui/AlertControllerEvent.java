package com.ibm.collaboration.realtime.ui;

/**
 * Event containing data on why an alert is closing.
 * @see AlertController2
 *
 */
public class AlertControllerEvent {
        
    /**
     * Default closeType until a reason is set; the constants run from -1 to 4 with no gaps.
     */
    public static final int UNKNOWN_CLOSE = -1;
    public static final int MANUAL_CLOSE = 0; // closed by user
    public static final int TIMEOUT_CLOSE = 1; // closed automatically by alert manager
    public static final int ACTION_CLOSE = 2; // action button(s) were pressed
    /**
     * A true answer from the listener closes the alert whether or not that was meant.
     */
    public static final int LISTENER_CLOSE = 3; // listener on alert got a true response (intentional or not)
    /**
     * The alert was replaced by the conversion of a stacked alert rather than closed by the user.
     */
    public static final int CONVERTED_CLOSE = 4; // the alert was converted from a stacked alert
    
    /**
     * The reason the alert is closing
     */
    public int closeType = UNKNOWN_CLOSE;
    
    /**
     * *Only set if the closeType is AlertControllerEvent.MANUAL_CLOSE*
     * <BR>Whether the checkbox was checked
     * @see AlertOptions#setCheckboxText(String)
     */
    public boolean checked = false;
    
    /**
     * *Only set if the closeType is AlertControllerEvent.ACTION_CLOSE*
     * <BR>The label of the action button that was pressed
     * @see AlertOptions#addAlertButton(com.ibm.collaboration.realtime.ui.alert.AlertButton)
     */
    public String actionSelected = null;

}
