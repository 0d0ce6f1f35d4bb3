package com.ibm.collaboration.realtime.ui.browser;

/**
 * Notify interested class when a remote file download finished
 */
public interface FileDownloaderListener {
	/**
	 * Called when download is finished
	 * @param localFilePath 
	 */
	public void downloaded(String localFilePath);
}
