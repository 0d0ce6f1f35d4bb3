package com.ibm.collaboration.realtime.browser;

/**
 * Progress of a page load in the browser.
 */
public class ProgressEvent {
}
