package com.ibm.collaboration.realtime.ui.alert;

import com.ibm.collaboration.realtime.messages.Message;

/**
 * A button that can be added to an alert.
 * 
 */
public interface AlertButton {

  /**
   * @return the alert button's label.
   */
  public String getLabel();

  /**
   * @return a reference to a message that is fired when the button is pressed.
   */
  public Message getMessage();

  /**
   * @return the alert button's tooltip text.
   */
  public String getToolTipText();

  /**
   * Set the alert button's label.
   * 
   * @param label
   *          a <code>java.lang.String</code> representing the button's label.
   */
  public void setLabel(String label);

  /**
   * Store a reference to a <code>Message</code> that is fired when the alert button is pressed.
   * <P>
   * <em>Note:</em> The <code>Message</code> class provides an escape string that can be used in
   * its message context, for example:
   * <p>
   * <code><pre>
   *    
   *    Message m1 = MessageFactory.createMessage();
   *    m1.setText("Canned Response 1");
   *    m1.setSender("user 2");
   *    c001.open(); // Open the conversation
   *    // Create an alert button
   *    AlertButton b1 = new AlertButtonImpl();  
   *    b1.setLabel("Canned Response 1");
   *    b1.setMessage(m1);
   *    // Create an alert
   *    AlertOptions alerter = new AlertInfo();
   *    alerter.addAlertButton(b1);
   *    ...
   *    c001.send(m1); // send the message
   * </pre></code>
   * </p>
   * 
   * 
   * @param message
   *          a <code>Message</code> that is fired when the button is pressed.
   */
  public void setMessage(Message message);

  /**
   * Set the alert button's tooltip text.
   * 
   * @param text
   *          a <code>java.lang.String</code> containing the tooltip text.
   */
  public void setToolTipText(String text);
}
