package com.ibm.collaboration.realtime.core;

/**
 * The core plug-in of the client. This plug-in only names its package, as the logger name that
 * the core's mail and platform messages are logged under.
 */
public class CorePlugin {
}
