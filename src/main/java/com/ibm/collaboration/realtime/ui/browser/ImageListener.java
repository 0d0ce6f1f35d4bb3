package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLImageElement;

/**
 * This is abstract class that define methods common to process events on image element.
 * Subclasses implement handleEvent.
 */
public abstract class ImageListener extends BrowserListener {

	/**
	 * The stream is copied in 4096-byte chunks. The listener gets the file's path after a full copy;
	 * after a failure the partial file is deleted and the listener gets null.
	 */
	private static FileDownloader downloader = new FileDownloader() {

		@Override
		public void saveToFile(String url, File file,
				FileDownloaderListener listener) {
			try {
				InputStream in = new URL(url).openStream();
				BufferedInputStream bin = new BufferedInputStream(in);
				FileOutputStream fout = null;
				fout = new FileOutputStream(file);
				int read = 0;
				byte temp[] = new byte[4096];
				while ((read = bin.read(temp)) != -1)
					fout.write(temp, 0, read);
				in.close();
				bin.close();
				fout.close();
				if (listener != null)
					listener.downloaded(file.getAbsolutePath());
			} catch (Throwable e) {
				file.delete();
				if (listener != null)
					listener.downloaded(null);
			}
		}

	};

	/**
	 * Public and non-final, so it can be replaced; DownloadImageJob reads it only when the job
	 * runs.
	 */
	public static FileDownloader FILE_DOWNLOADER = downloader;

	public String getImgSrc(Event event) {
		String imgPath = null;
		if (event.getTarget() instanceof HTMLImageElement) {

			HTMLImageElement img = (HTMLImageElement) event.getTarget();

			String src = img.getSrc();
			try {
				src = URLDecoder.decode(src, "UTF-8");
			} catch (Throwable e) {
			}
			// A decoded src starting with "http" is returned undecoded, as the page has it. Any other
			// src must be a URI for a file that exists, or null is returned.
			if (src.indexOf("http") == 0) {
				imgPath = img.getSrc();
			} else {
				URI imgFile = null;
				try {
					// The undecoded src is used here, because a URI needs its escapes kept.
					imgFile = new URI(img.getSrc());
					File file = new File(imgFile);
					if (file.exists()) {
						imgPath = file.getAbsolutePath();
					}
				} catch (Exception e) {
				}
			}
		}

		return imgPath;
	}

	/**
	 * Download remote image to local file. The image will be saved to localPath.
	 * 
	 * @param remoteUrl
	 *            Remote url to download
	 * @param localPath
	 *            Local path to save to
	 * @param downloadListener
	 *            Notify interested class when download finished
	 */
	public void downloadRemoteImage(String remoteUrl, String localPath,
			FileDownloaderListener downloadListener) {
		if (localPath == null)
			return;
		// Gets a free name first, so an existing file is never overwritten.
		File saveTo = findAvailableFile(localPath);
		new DownloadImageJob(remoteUrl, saveTo, downloadListener).schedule();
	}

	protected static File findAvailableFile(String localFileBase) {
		File localFile = new File(localFileBase);
		int seqNumber = 1;
		String baseName = null;
		String extension = "";
		// The extension starts at the last dot of the file name, e.g. "pic.png" with "pic.png" and
		// "pic-1.png" taken gives "pic-2.png".
		if (localFileBase.lastIndexOf(".") > localFileBase.lastIndexOf(File.separator)) {
			baseName = localFileBase.substring(0, localFileBase.lastIndexOf("."));
			extension = localFileBase.substring(localFileBase.lastIndexOf("."));
		} else {
			baseName = localFileBase;
		}

		// Keeps trying numbered names until one does not exist.
		while (localFile.exists()) {
			localFile = new File(baseName + "-" + seqNumber + extension);
			seqNumber++;
		}
		return localFile;
	}

	protected class DownloadImageJob extends Job {

		private final String url;
		private final File file;
		private final FileDownloaderListener listener;

		public DownloadImageJob(String url, File file,
				FileDownloaderListener downloadListener) {
			super("DownloadImageJob");
			// A system job, so it runs in the background without showing progress.
			setSystem(true);
			this.url = url;
			this.file = file;
			this.listener = downloadListener;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (FILE_DOWNLOADER != null)
				FILE_DOWNLOADER.saveToFile(url, file, listener);
			return Status.OK_STATUS;
		}

	}

	/**
	 * Utility to get the image file name from given url.
	 * 
	 * @param url
	 * @return Filename extracted. If can't find a file name that confirm to
	 *         pattern of jpg, png or gif, an unique file name is returned.
	 */
	protected String getFilenameFromUrl(String url) {
		String filename = null;

		// The last path segment is tried first, then the text after the last "=", as in
		// "get?id=a.png".
		if (url.lastIndexOf("/") > -1)
			filename = url.substring(url.lastIndexOf("/") + 1);
		
		if (!isImageFile(filename)) {
			filename = null;
			if (url.lastIndexOf("=") > -1) {
				filename = url.substring(url.lastIndexOf("=") + 1);
			}
			
			if (!isImageFile(filename)) {
				filename = null;
			}
		}
		
		// When no .jpg, .png or .gif name is found, a generated ID is used instead.
		if (filename == null)
			filename = MessageProcessor.generateUniqueID();
		return filename;
	}

	private boolean isImageFile(String filename) {
		if (filename != null
				&& (filename.endsWith(".jpg") || filename.endsWith(".png") || filename
						.endsWith(".gif")))
			return true;
		return false;
	}

	protected String getTempFile(String filename) {
		StringBuffer buf = new StringBuffer();
		buf.append(System.getProperty("java.io.tmpdir"));
		buf.append(File.separator);
		String name = (filename != null) ? new File(filename).getName() : null;
		// Only the last name part is kept, and "." or ".." is replaced, so the path stays inside
		// the temp directory.
		if (name != null && name.length() > 0 && !name.equals(".") && !name.equals(".."))
			buf.append(name);
		else
			buf.append(MessageProcessor.generateUniqueID());
		return buf.toString();
	}
}
