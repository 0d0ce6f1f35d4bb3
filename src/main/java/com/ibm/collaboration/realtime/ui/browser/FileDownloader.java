package com.ibm.collaboration.realtime.ui.browser;

import java.io.File;

/**
 * Interface to download remote file to local disk.
 */
public interface FileDownloader {
	/**
	 * Downloads a remote file and save it to local.
	 * 
	 * @param url Remote url
	 * @param file Local file
	 * @param downloadListener Notifies when the file is downloaded
	 */
	public void saveToFile(String url, File file, FileDownloaderListener downloadListener);
}
