/*
 * Looks up a service object in the OSGi registry by its type name and turns every way of not
 * finding one into a ServiceException.
 */
package com.ibm.collaboration.realtime.servicehub;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Looks services up in the OSGi service registry under their type name.
 */
public class ServiceHub {

	public static Object getService(String type) throws ServiceException {
		BundleContext context = FrameworkUtil.getBundle(ServiceHub.class).getBundleContext();
		// A missing context or reference falls through to null, so the single check below covers
		// all three failures.
		ServiceReference reference = context != null ? context.getServiceReference(type) : null;
		Object service = reference != null ? context.getService(reference) : null;
		if (service == null) {
			throw new ServiceException("No service registered for " + type);
		}
		return service;
	}
}
