/*
 * Offers restart prompts in asynchronous and synchronous forms, and every confirmed prompt ends in
 * restartClient. The asynchronous variants post the dialog to the display thread with asyncExec,
 * so they return at once and can be called from any thread. The synchronous variants open the
 * dialog directly, so they must run on the UI thread and block until the user answers. Overloads
 * without a title use Messages.sametime, and those without content also use
 * Messages.restart_prompt_content.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class EclipseRestartUtil {
	
	public static void displayRestartUIPrompt() {
		displayRestartUIPrompt(Messages.sametime, Messages.restart_prompt_content);
	}
	
	public static void displayRestartUIPrompt(String content) {
		displayRestartUIPrompt(Messages.sametime, content);
	}

	public static void displayRestartUIPrompt(String content, boolean noPrompt) {
		displayRestartUIPrompt(Messages.sametime, content, noPrompt);
	}
	
	public static void displayRestartUIPrompt(final String dialogtitle, final String content) {
		
		DisplayLoop.getDisplay().asyncExec(new Runnable(){

			public void run() {
				// openQuestion blocks until the user answers; only a Yes answer returns true and
				// restarts.
				if(MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), 
						dialogtitle, 
						content))
				{
					
					restartClient();
				}
			}
		});
	}

	public static void displayRestartUIPrompt(final String dialogtitle, final String content, final boolean noPrompt) {
		
		DisplayLoop.getDisplay().asyncExec(new Runnable(){

			public void run() {
				// answer starts true, so with noPrompt set the dialog is skipped and the restart
				// always happens.
				boolean answer = true;
				
				if(!noPrompt) {
					answer = MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), 
							dialogtitle, 
							content);
				}
				
				if(answer)
					restartClient();
			}
		});
	}

	public static void displaySyncRestartUIPrompt() {
		displaySyncRestartUIPrompt(Messages.sametime, Messages.restart_prompt_content);
	}
	
	public static void displaySyncRestartUIPrompt(String content) {
		displaySyncRestartUIPrompt(Messages.sametime, content);
		
	}
	
	/**
	 * Opens the dialog on the caller's thread, so this must be called on the display thread.
	 */
	public static void displaySyncRestartUIPrompt(String dialogtitle, String content) {
		if(MessageDialog.openQuestion(DisplayLoop.getDisplay().getActiveShell(), 
				dialogtitle, 
				content))
		{
			restartClient();
		}
	}
	
	public static void restartClient() {
		// On Mac the restart is posted straight to the display thread without closing
		// WorkbenchAdapter first; elsewhere a UI job closes it and then restarts.
		if(OSUtils.isMac()) {
			DisplayLoop.getDisplay().asyncExec(new Runnable(){
				public void run() {
					PlatformUI.getWorkbench().restart();
				}
			});
		} else {
			UIJob job = new UIJob("Restart Job") {
				public IStatus runInUIThread(IProgressMonitor monitor) {
					
					 WorkbenchAdapter.getInstance().close();
					 
					 PlatformUI.getWorkbench().restart();
					 
					 return Status.OK_STATUS;
				}
			};
	
			// A system job is kept out of the progress views, and schedule(250) starts it about
			// 250 ms after this method returns.
			job.setPriority(Job.INTERACTIVE);
			job.setSystem(true);
			job.schedule(250);
			
		}
		
	}
}
