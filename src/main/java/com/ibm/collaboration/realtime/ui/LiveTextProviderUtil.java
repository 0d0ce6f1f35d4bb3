/*
 * Fetches the LiveTextProvider service from ServiceHub under its SERVICE_TYPE name. A
 * ServiceException becomes a null result and an INFO log entry rather than an exception.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveTextProviderUtil {

	private static final Logger logger =
			Logger.getLogger(LiveTextProviderUtil.class.getPackage().getName());

	/**
	 * Looks up the LiveTextProvider service.
	 * 
	 * @return the live text provider, or null if none is available
	 */
	public static LiveTextProvider getLiveTextProvider() {
		LiveTextProvider liveTextProvider = null;
		try {
			liveTextProvider =
					(LiveTextProvider) ServiceHub
							.getService(LiveTextProvider.SERVICE_TYPE);
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_noLiveTextProvider, e);
			}
		}
		return liveTextProvider;
	}
}
