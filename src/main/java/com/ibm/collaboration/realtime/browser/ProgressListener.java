package com.ibm.collaboration.realtime.browser;

/**
 * Told while the browser loads a page (changed) and once it has finished loading it (completed).
 */
public interface ProgressListener {

	/**
	 * The event carries no progress values; only the call itself matters.
	 */
	void changed(ProgressEvent event);

	void completed(ProgressEvent event);
}
