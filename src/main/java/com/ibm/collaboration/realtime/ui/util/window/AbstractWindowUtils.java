package com.ibm.collaboration.realtime.ui.util.window;

import org.eclipse.swt.widgets.Shell;

/**
 * This abstract class provides the declaration of the platform-dependent
 * window utility methods. Each platform provides its own implementation
 * of these methods.
 * 
 */
public abstract class AbstractWindowUtils {
	
	/**
	 * Sets the shell specified.
	 * 
	 * @param shell	the shell object
	 */
    protected void setShell(final Shell shell) {
    }
    
    /**
     * Sets the shell on top of all other windows.
     * 
     * @param onTop	true, to set the shell on top; otherwise, false
     */
    public abstract void setOnTop(boolean onTop);
    
    /**
     * Sets the shell on top and always on top.
     * 
     * @param onTop	true, to set the shell on top; otherwise, false
     */
    public abstract void setAlwaysOnTop(boolean onTop);
    
    /**
     * Flashes the shell in the taskbar.
     * 
     * @param blink	true, start blinking; otherwise, false
     */
    public abstract void flashWindow(boolean blink);
    
    /**
     * Notifies the end user.
     * 
     * @param notify	true, to notify the user; otherwise, false
     */
    public abstract void notifyUser(boolean notify);
    
    /**
     * Restores a minimized shell to its immediately preceding position without activating the shell.
     */
    public abstract void restoreWhenMinimizedWOActivating();
    
    /**
     * Sets the shell on top of all other windows without activating the window.
     * 
     * @param onTop	true, to set the shell on top; otherwise, false
     */
    public abstract void setOnTopWOActivating(boolean onTop);
    
    /**
     * Gets the names of the mail clients installed on the user's machine.
     * 
     * @return the names of the mail clients
     */
    public abstract String getMailClientNames();
    
    /**
     * Invoke the new mail dialog box of the mail client specified.
     * 
     * @param mailClient   the name of the mail client
     * @param subject	   the subject of the mail
     * @param toRecipients the list of recipients
     * @param filePaths	   the list of file paths for the attachments
     * @return an integer value indicating the invocation status
     */
    public abstract int invokeMailComposition(String mailClient, String subject, String toRecipients, String filePaths);
    
    /**
     * Controls whether or not the shell specified accepts focus.
     * 
     * @param acceptFocus true if accepting focus; otherwise, not accepting focus 
     */
    public void setAcceptFocus(boolean acceptFocus) {
    }
}
