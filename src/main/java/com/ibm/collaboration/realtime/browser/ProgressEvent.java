package com.ibm.collaboration.realtime.browser;

/**
 * Page-load progress of a browser, passed to its ProgressListeners.
 */
public class ProgressEvent {
}
