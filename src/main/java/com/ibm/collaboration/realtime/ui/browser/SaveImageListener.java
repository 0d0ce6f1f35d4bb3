/*
 * Lets the user save the target image to a path chosen in a save dialog. A local file is copied,
 * and a remote image is downloaded by a background job.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.w3c.dom.events.Event;

/**
 * Right click save image listener.
 */
public class SaveImageListener extends ImageListener{

	
	/**
	 * Called when save image option is selected.
	 */
	@Override
	public void handleEvent(Event event) {
		String imgPath = getImgSrc(event);
		if (imgPath == null)
			return;
		
		String filename = null;
		File imgFile = null;
		if (imgPath.indexOf("http") == 0)
			filename = getFilenameFromUrl(imgPath);
		else
		{
			imgFile = new File(imgPath);
			filename = imgFile.getName();
		}
		FileDialog dialog = new FileDialog( getBrowser().getParent().getShell(), SWT.SAVE );
	    dialog.setText(Messages.save_image);
	    dialog.setFileName(filename);
	 
	    String path = dialog.open();
	    if( path == null ) {
	      return;
	    }
	    // The destination is built from the dialog's folder and file name. Neither branch
	    // overwrites an existing file, because findAvailableFile, called here or inside
	    // downloadRemoteImage, adds a number, so "pic.png" becomes "pic-1.png".
	    String toFile = dialog.getFilterPath() + File.separator + dialog.getFileName();
	    
	    if (imgFile != null)
	    {
	    	try {
				FileUtils.copy(imgFile, findAvailableFile(toFile));
			} catch (Exception e) {
			}
	    }
	    else //Retrieve image for URL
	    {
	 		// No listener is passed, so the outcome of the download is not reported.
	 		downloadRemoteImage(imgPath, toFile, null);
	    }
	}


}
