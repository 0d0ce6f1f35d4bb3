/*
 * Prints an image by loading it into a separate browser inside a child shell and calling
 * window.print once loading completes. A remote image is first downloaded to the temp directory by
 * a background job. A failed download prints nothing. A static map holds at most one print shell
 * per parent browser, so a print request is ignored while that browser's previous one is pending.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.events.Event;

/** 
 * Right click print image listener
 */
public class PrintImageListener extends ImageListener {
	

	/**
	 * Maps each parent browser to its print shell. The map is created on first save and shared by
	 * all instances.
	 */
	private static HashMap printBrowsers = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void handleEvent(final Event event) {

		// Any exception in this handler is swallowed, so a failure shows nothing to the user.
		try {
			String imgPath = getImgSrc(event);

			if (imgPath != null && imgPath.indexOf("http") == 0) {
				downloadRemoteImage(imgPath, getTempFile(getFilenameFromUrl(imgPath)),
						new FileDownloaderListener() {

							@Override
							public void downloaded(final String filepath) {
								if (filepath != null) {
									// The callback runs on the download job's thread. The print
									// browser is an SWT widget, so it is created through a UI job
									// on the display thread.
									UIJob showBrowserJob = new UIJob(
											"showBrowserJob") {

										@Override
										public IStatus runInUIThread(
												IProgressMonitor monitor) {
											showPrintBrowser(filepath);
											return Status.OK_STATUS;
										}

									};
									showBrowserJob.setSystem(true);
									showBrowserJob.schedule();

								}
							}
						});
			} else {
				showPrintBrowser(imgPath);
			}
		} catch (Throwable e) {
		}

	}

	private void showPrintBrowser(String imgPath) {
		final Browser parent = getBrowser();
		// A parent that already has a registered print shell gets no second one until the first is
		// disposed.
		if (parent != null && getPrintShell(parent) == null) {
			Shell printShell = new Shell(parent.getShell());
			final Browser printBrowser = new Browser(printShell, SWT.NONE);
			printBrowser.addProgressListener(new ProgressListener() {

				public void changed(ProgressEvent event) {
				}

				public void completed(ProgressEvent event) {
					// Printing starts only after the page has finished loading, so the image is
					// there when printed. The print shell is closed once printing returns, so a later
					// print opens a new one.
					printBrowser.execute("window.print();");
					disposePrintShell(parent);
				}

			});
			printBrowser.setUrl(FileUtils.getLocalUrl(imgPath));
			// Disposing the parent browser also removes and disposes its print shell, so its map
			// entry does not outlive it.
			parent.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent event) {
					disposePrintShell(getBrowser());
				}
			});
			savePrintShell(parent, printShell);
		}
	}

	private void savePrintShell(Browser parent, Shell shell) {
		if (printBrowsers == null) {
			printBrowsers = new HashMap(5);
		}
		if (parent != null && shell != null) {
			printBrowsers.put(parent, shell);
		}
	}
	
	private Shell getPrintShell(Browser parent) {
		if (printBrowsers == null || parent == null)
			return null;
		else
			return (Shell)printBrowsers.get(parent);
	}
	
	private void disposePrintShell(Browser parent) {
		if (printBrowsers == null || parent == null)
			return;
		else {
			Shell shell = (Shell)printBrowsers.remove(parent);
			// The shell may already be gone, for example if SWT disposed it along with its parent
			// shell, so isDisposed is checked first.
			if (shell != null && !shell.isDisposed()) {
				shell.dispose();
				shell = null;
			}
		}
	}
}
