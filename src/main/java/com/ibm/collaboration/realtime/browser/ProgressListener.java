package com.ibm.collaboration.realtime.browser;

/**
 * Told as a page loads; completed when the page has finished loading.
 */
public interface ProgressListener {

	void changed(ProgressEvent event);

	void completed(ProgressEvent event);
}
