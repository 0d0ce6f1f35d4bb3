/*
 * Reacts to UI-related message events. A connected event is forwarded to the Notes lock listener
 * when running in Notes, and on the first connect it also schedules a background job that places
 * bundled meeting tools into the plug-in state location. The two restart events show a restart
 * prompt. handleMessageEvent returns true only for these three events, so others are reported as
 * unhandled. The unpack job copies the HTA template and, on standalone platforms, unzips the
 * xulapp archive, skipping each target that already exists.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Event handler to receive UI-related event messages. Please register new UI-related events
 * in this handler instead of in the abstract UI plugin class.
 * 
 */
public class UiEventHandler extends MessageEventAdapter {
    private static final Logger logger = Logger.getLogger(UiEventHandler.class.getPackage().getName());
    
    /**
     * Set once the unpack job is scheduled, so later connected events skip rescheduling for the
     * life of this handler.
     */
    private boolean checkedMeetingTools;
    
    protected void registerEvents() {
        // register new events here
    }
    
    public boolean handleMessageEvent(MessageEvent event) {
        boolean handled = false;
        if (event.matches(MessageEventConstants.ImConnected)) {
            handleImConnected(event);
            handled = true;
        }
        else if (event.matches(MessageEventConstants.ManagedPrefsRestart))
        {
            EclipseRestartUtil.displayRestartUIPrompt(Messages.managed_pref_restart_prompt);
            handled = true;
        } 
        else if (event.matches(MessageEventConstants.ManagedCommunityConfigsRestart))
        {
        	//parse the Message Event properties to determine if the restart should be immediate 
        	//or if it should be run from a job
        	long delay = 0;
        	if(event.getProperty("delay") != null)
        	{
        		// The delay arrives as a string of milliseconds, so "5000" schedules the prompt
        		// five seconds out; text that is not a number makes Long.valueOf throw
        		// NumberFormatException.
        		delay = Long.valueOf((String)event.getProperty("delay"));
        	}
        	boolean noprompt = false;
        	if(event.getProperty("noprompt") != null)
        	{
        		// A value that is not a Boolean fails the cast; the exception is ignored and
        		// noprompt stays false.
        		try {
					noprompt = (Boolean)event.getProperty("noprompt");
				} catch (Exception e) {
					//ignore the exception 
				}
        	}
        	if (noprompt) {
        		logger.info("Restarting client because the managed community configs updated and restart is required.");
        	}
       		
        	// A positive delay runs the prompt from a job scheduled after that many milliseconds;
        	// otherwise it is shown at once.
        	if(delay > 0)
        	{  
        		// A final copy so that the anonymous job can read it.
        		final boolean noprompt1 = noprompt;
        		Job job = new Job("ManagedCommunityConfigsRestartJob")
				{
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						EclipseRestartUtil.displayRestartUIPrompt(Messages.communityConfigRestartPrompt, noprompt1);
						return Status.OK_STATUS;
					}				
				};
				// System jobs are hidden from the user's progress views.
				job.setSystem(true);
				job.schedule(delay);
        	}   
        	else
        	{
        		EclipseRestartUtil.displayRestartUIPrompt(Messages.communityConfigRestartPrompt, noprompt);
        	}
            
            handled = true;
            
        }
        return handled;
    }
    
    public boolean canBeConsumed() {
        return true;
    }

    private void handleImConnected(MessageEvent event) {
        if (PlatformUtil.isNotes()) {
            NotesLockPropertyChangeListener.getInstance().handleImConnected(event);
        }   
        
        checkMeetingTools();
    }
    
    private void checkMeetingTools() {
    	if(checkedMeetingTools)
    		return;
    	
		Job job = new Job("checkHtaTemplate") {
			protected IStatus run(IProgressMonitor monitor) {
				checkXulApp();
				checkHtaTemplate();
				return Status.OK_STATUS;
			}
		};
    	job.setSystem(true); 
    	// The start delay, in milliseconds, comes from the prePackedToolsUnpackDelay preference.
    	job.schedule(UiPlugin.getDefault().getPrefAsLong("prePackedToolsUnpackDelay"));
    	checkedMeetingTools=true;
    }
    
    private void checkXulApp() {
    	if(PlatformUtil.isStandalone() && !xulAppExists())
    		unzipXulApp();
    }
    
    private void checkHtaTemplate() {
    	try {
			final String TEMPLATE = "tmpl.hta";
			// Looks up the template at the bundle root; toFileURL turns it into a plain file path,
			// extracting the file first if the bundle is packed.
			URL url = FileLocator.find(UiPlugin.getDefault().getBundle(),new Path("/"+TEMPLATE), null);
			String templateFile = FileLocator.toFileURL(url).getFile();
			
			StringBuffer sb = new StringBuffer(UiPlugin.getDefault().getStateLocation().toString());
			sb.append('/');
			sb.append(TEMPLATE);
			String target = sb.toString();	
			
			// An existing copy is never overwritten.
			if(new File(target).exists())
				return;
			
			FileUtils.copy(templateFile,target);
			
    	}catch(Exception e){
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ExHtaTemplate,e);		
		}
    }
    
    private boolean xulAppExists() {
    	boolean result = false;
    	// The presence of the xulapp directory in the state location is taken to mean the archive
    	// was already unpacked.
    	File wkspDir = UiPlugin.getDefault().getStateLocation().toFile();    		
		File xulAppDir = new File(wkspDir, "xulapp");		
		if (xulAppDir != null && xulAppDir.exists()) {
			result=true;
		}
		return result;
    }
    
    private void unzipXulApp() { 
    	try {
    		URL url = FileLocator.find(UiPlugin.getDefault().getBundle(),new Path("/"+"xulapp.zip"), null);
    		String xulzipFile = FileLocator.toFileURL(url).getFile();
    		String wkspDir = UiPlugin.getDefault().getStateLocation().toString();		
    		
    		StringBuffer sb = new StringBuffer(wkspDir);
    		sb.append('/');
    		sb.append("xulapp");
    		String target = sb.toString();
    		
    		if(new File(target).exists())
    			return;
    		
    		// Unzips into the state directory itself, so the archive's own entries decide the
    		// folder layout beneath it.
    		FileUtils.unzip(xulzipFile,wkspDir);	
    		
		} catch (Exception e) {
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ExXulApp,e);
		}
    } 
}
