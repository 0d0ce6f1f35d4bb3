package com.ibm.collaboration.realtime.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Responsible for the Display event loop.
 *
 */
public class DisplayLoop 
{
    static Display theDisplay;
	private static boolean runEventLoop = true;
	private static boolean isAlive = false;
    
    /**
     * Set the display used by the display loop.
     * @param d
     */
    public static void setDisplay(Display d)
    {
        theDisplay = d;
    }

    /**
     * 
     * The event loop will stay alive so long as runEventLoop is set and the display is not disposed.
     * 
     */
    static void runEventLoop()
    {
        // theDisplay must be set first, or this throws NullPointerException; getDisplay() fills it
        // lazily but this loop does not.
        while ( (!theDisplay.isDisposed()) && (runEventLoop) )
        {
			isAlive = true;
            // Sleeps only when there are no pending events, so the thread is not left spinning.
            if ( !theDisplay.readAndDispatch() )
                theDisplay.sleep();
        }
		// Cleared only after the loop exits, so isAlive() stays false if the loop never ran.
		isAlive = false;
    }
    
    public static Display getDisplay()
    {
        if (theDisplay == null)
        {
            // Prefers the workbench display so all UI work shares one Display; without a workbench
            // it uses the SWT default.
            if (PlatformUI.isWorkbenchRunning())
            {
                IWorkbench workbench = PlatformUI.getWorkbench();
                theDisplay = workbench.getDisplay();
            }
            else
            {
                theDisplay = Display.getDefault();
            }
        }
        
        return theDisplay;
    }
    
    /**
     * Sets whether the event loop should keep running. Setting this boolean to false allows
     * the event loop to return.
     * 
     * @param runEventLoop
     */
    static void setRunEventLoop(boolean runEventLoop)
    {
        DisplayLoop.runEventLoop = runEventLoop;
    }
    
    /**
     * @return Whether the display loop is alive
     */
	public static boolean isAlive() {
		return isAlive;
	}
}
