/*
 * Configures each workbench window so it is never seen: it starts at zero size with no cool bar,
 * status line or perspective bar, gets empty action bars, opens no intro, and is hidden right
 * after opening.
 */
package com.ibm.collaboration.realtime.ui.workbench;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class InvisibleWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
    
    public InvisibleWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new InvisibleActionBarAdvisor(configurer);
    }

    /**
     * Left empty so that no intro is opened when the window opens.
     */
    public void openIntro() {
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // A 0x0 initial size leaves nothing to see during the span before postWindowOpen hides the
        // shell.
        configurer.setInitialSize(new Point(0, 0));
    	configurer.setShowCoolBar(false);
    	configurer.setShowStatusLine(false);
    	configurer.setShowPerspectiveBar(false);
    }
    
    public void postWindowOpen() {
        getWindowConfigurer().getWindow().getShell().setVisible(false);
        // Eclipse 4.x opens the shell after this unless its window model is hidden too.
        getWindowConfigurer().getWindow().getService(MWindow.class).setVisible(false);
    }

    public void createWindowContents(Shell shell) {
        // Creates no trim around the page; Eclipse 4.x lays out the page itself.
    }
}
