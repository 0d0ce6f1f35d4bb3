package com.ibm.collaboration.realtime.browser;

/**
 * A page location that the browser is about to load (changing) or has loaded (changed).
 */
public class LocationEvent {

	/** The location. */
	public String location;

	/** Set to false in changing to cancel the navigation. */
	public boolean doit = true;
}
