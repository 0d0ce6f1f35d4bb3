/*
 * Picks a window-utilities implementation for the running operating system, loads it by class name
 * at construction, and hands it the shell. Each public method then forwards to that
 * implementation, so callers need no platform checks. If loading fails, the field stays null and
 * every method does nothing, with the two getters returning null and 0. Mail composition calls are
 * serialized across all instances through one static lock.
 */
package com.ibm.collaboration.realtime.ui.util.window;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * This provides an interface to platform-dependent window utilities.
 * 
 */
public class WindowUtils {

    private static final String PLATFORM_CLASS_NAME_WINDOWS = "com.ibm.collaboration.realtime.ui.win32.win32.x86.PlatformWindowUtils"; //$NON-NLS-1$
    private static final String PLATFORM_CLASS_NAME_LINUX = "com.ibm.webahead.ginie.util.LinuxWindowUtils"; //$NON-NLS-1$
    private static final String PLATFORM_CLASS_NAME_MAC = "com.ibm.webahead.ginie.util.MacWindowUtils"; //$NON-NLS-1$

    /** for logging */
    private static final Logger s_logger = Logger.getLogger(WindowUtils.class.getPackage().getName());

    /*=========================================================
     * Fields
     *=======================================================*/
    private AbstractWindowUtils _windowUtils = null;
    private Shell _shell = null;

    /**
     * Static, so one lock is shared by every instance, and two windows cannot run
     * invokeMailComposition at the same time.
     */
    private static byte[] lock = new byte[0];
    /*=========================================================
     * Factory methods
     *=======================================================*/

    public static WindowUtils createInstance(final Shell s) {
	return new WindowUtils(s);
    }

    /*=========================================================
     * Constructors
     *=======================================================*/
    public WindowUtils(final Shell s) {
	try {
	    // Lower-casing lets the prefix tests match names such as "Linux" or "Mac OS X"; any other
	    // name, including an unrecognized one, keeps the Windows class.
	    String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$

	    // pick the implementation based on the platform;
	    // the windows implementation is the default
	    String className = PLATFORM_CLASS_NAME_WINDOWS;

	    if (osName.startsWith("linux")) { //$NON-NLS-1$
		className = PLATFORM_CLASS_NAME_LINUX;
	    } else if (osName.startsWith("mac")) { //$NON-NLS-1$
		className = PLATFORM_CLASS_NAME_MAC;
	    }

	    // The chosen class must have a public no-argument constructor and extend
	    // AbstractWindowUtils; a missing class or a failed cast throws and lands in the catch
	    // below.
	    _windowUtils = (AbstractWindowUtils) Class.forName(className).newInstance();
	    _windowUtils.setShell(s);
	    _shell = s;
	} catch (Throwable t) {
	    // With no implementation, every forwarding method becomes a no-op; _shell also stays null,
	    // so notifyUser never runs.
	    _windowUtils = null;
	    if (s_logger.isLoggable(Level.SEVERE)) {
		s_logger.log(Level.SEVERE, LogMessages.err_WindowUtils_6, t);
	    }
	}
    }

    /*=========================================================
     * Methods
     *=======================================================*/

    public void setOnTop(boolean onTop) {
	if (_windowUtils != null)
	    _windowUtils.setOnTop(onTop);
    }

    /**
     * Only the flag is forwarded; the implementation acts on the shell given to the constructor.
     */
    public void setAlwaysOnTop(Shell shell, boolean onTop) {
	if (_windowUtils != null)
	    _windowUtils.setAlwaysOnTop(onTop);
    }
    
    public void flashWindow(boolean blink) {
	if (_windowUtils != null)
	    _windowUtils.flashWindow(blink);
    }

    public void notifyUser(final boolean start) {
	if (_windowUtils != null) {
	    // The shell check keeps notification from running against a disposed window, and any error
	    // from the implementation is logged rather than thrown to the caller.
	    if (_shell != null && _shell.isDisposed() == false) {
		try {
		    _windowUtils.notifyUser(start);
		} catch (Throwable t) {
		    if (s_logger.isLoggable(Level.SEVERE)) {
			s_logger.log(Level.SEVERE, t.getMessage(), t);
		    }
		}
	    }
	}
    }

    public void setOnTopWOActivating(boolean onTop) {
	if (_windowUtils != null)
	    _windowUtils.setOnTopWOActivating(onTop);
    }

    public void restoreWhenMinimizedWOActivating() {
	if (_windowUtils != null)
	    _windowUtils.restoreWhenMinimizedWOActivating();
    }
    
    public String getMailClientNames() {
    	return (_windowUtils != null) ? _windowUtils
    			.getMailClientNames() : null;
    }
    
    public int invokeMailComposition(String mailClient, String subject, String toRecipients, String filePaths) {
    	synchronized(lock) {
        	// Returns 0 when no implementation was loaded.
        	return (_windowUtils != null) ? _windowUtils
        			.invokeMailComposition(mailClient, subject, toRecipients, filePaths) : 0;
    	}
    }
    
    public void setAcceptFocus(boolean acceptFocus) {
    	if (_windowUtils != null) {
    		_windowUtils.setAcceptFocus(acceptFocus);
    	}
    }
    
}
