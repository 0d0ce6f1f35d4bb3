package com.ibm.collaboration.realtime.ui.widgets;

/**
 * A page of the ribbon; a <code>RibbonAction</code> is shown on the page it is given with
 * <code>setPage</code>.
 */
public class RibbonPage {
}
