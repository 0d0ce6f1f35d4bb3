package com.ibm.collaboration.realtime.ui.alert;

import com.ibm.collaboration.realtime.internal.ui.alert.AlertButtonImpl;
import com.ibm.collaboration.realtime.ui.AlertInfo;

/**
 * A static factory for creating instances of <code>AlertButton</code> and <code>AlertOptions</code>
 * .
 */
public class AlertFactory {

  /**
   * Prevent instance creation.
   */
  private AlertFactory() {
  };

  /**
   * Create an instance of the <code>AlertButton</code> interface.
   * 
   * @return a reference to an implementation of the <code>AlertButton</code> interface.
   */
  public static AlertButton createAlertButton() {
    // Each call returns a new, separate button, so callers do not share label, tooltip or message
    // state.
    return new AlertButtonImpl();
  }

  /**
   * Create an instance of the <code>AlertOptions</code> interface.
   * 
   * @return a reference to the collaboration instant alert.
   */
  public static AlertOptions createAlertOptions() {
    // The options object is an AlertInfo from the UI package, so each call yields a new,
    // independent set of alert options.
    return new AlertInfo();
  }
}
