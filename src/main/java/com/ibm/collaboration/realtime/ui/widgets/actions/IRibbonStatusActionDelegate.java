package com.ibm.collaboration.realtime.ui.widgets.actions;

/**
 * Marker interface for status actions contributed to the Ribbon.
 */
public interface IRibbonStatusActionDelegate {

}
