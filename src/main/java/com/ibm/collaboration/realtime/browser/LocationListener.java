package com.ibm.collaboration.realtime.browser;

/**
 * Told when the browser's location changes.
 */
public interface LocationListener {

	void changing(LocationEvent event);

	/**
	 * Called after event.location has loaded; doit is not used here.
	 */
	void changed(LocationEvent event);
}
