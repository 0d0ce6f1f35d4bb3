package com.ibm.collaboration.realtime.ui.alert;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;

/**
 * Defines methods for customizing Collaboration instant alerts.
 * <p>
 * You can customize an alert by its type. These generic types can be defined together with other
 * customization operations, such as the alert's title, message text, and varying levels of keyword
 * configuration for textual messaging. You may add one or more keywords to each configurable
 * alert's notification manager that will identify support for this type of alert.
 * <P>
 * For example, the code snippet below shows how a collaboration instant alert can be customized to
 * be of a particular type, and to contain a custom title, image, and text information:
 * <p>
 * <code><pre>
 * <p/>
 *              FileInputStream fisIcon = null;
 *               
 *              try {
 *                
 *                fisIcon = new FileInputStream(filepath);
 *               
 *                // Create a customized alert options object.
 *                
 *                alert.setAlertType(AlertOptions.TYPE_STATUS_CHANGE);
 *                
 *                Image im = null;
 *                
 *                im = new Image(display, fisIcon);
 *                
 *                alert.setIcon(im);       
 *                
 *                alert.setMessage(&quot;This is your alert text.&quot;);
 *                
 *                alert.setTitle(&quot;Alert Preferences Window&quot;);
 *    
 *              } finally {
 *                if (fisIcon != null)
 *                  fisIcon.close();
 *                }
 * </code></pre>
 * </p>
 * <p>
 * <em>Note:</em> Use the <code>AlternativeChannel.saveAlertPreferences()</code> method to later
 * associate these preferences with a <code>NotificationManager</code> instance.
 * </p>
 * 
 * 
 */
public interface AlertOptions {

  /**
   * An undefined alert notification type.
   */
  static final int TYPE_UNKNOWN = -1;

  /**
   * A status change notification type.
   */
  static final int TYPE_STATUS_CHANGE = 0;

  /**
   * A location changed notification type.
   */
  static final int TYPE_LOCATION_CHANGE = 1;

  /**
   * A conference announcement type.
   */
  static final int TYPE_ANNOUNCEMENT = 2;

  /**
   * A voice chat request type.
   */
  static final int TYPE_VOICE_CHAT = 3;

  /**
   * A video chat request type.
   */
  static final int TYPE_VIDEO_CHAT = 4;

  /**
   * An instant meeting invitation.
   */
  static final int TYPE_INSTANT_MEETING = 5;

  /**
   * Add an alert button to an alert manager's toolbar. Buttons are placed on the toolbar in the
   * order they are added.
   * 
   * @param button
   *          an <code>AlertButton</code>.
   * @see AlertFactory
   */
  public void addAlertButton(AlertButton button);

  /**
   * Return the type associated with an alert.
   * 
   * @return an <code>int</code> representing the alert type.
   */
  public int getAlertType();

  /**
   * Return the alert's icon.
   * 
   * @return a <code>Image</code> that is the original icon set using
   *         <code>AlertOptions.setIcon()</code>, or null if no icon has been set.
   */
  public Image getIcon();

  /**
   * Return the message associated with an alert.
   * 
   * @return a java.lang.String representing the alerts message text.
   */
  public String getMessage();

  /**
   * Return the title associated with an alert.
   * 
   * @return a java.lang.String containing the alerts title.
   */
  public String getTitle();

  /**
   * A convenience function to return a Rendezvous alert's
   * <code>ConversationAlertNotificationManager</code> objects. The objects are only created when
   * the alert passes sanity checks.
   * 
   * @return an array of Rendezvous alert icons.
   */
  public Image[] getIcons();

  /**
   * Returns the Sender Id for this alert.
   * 
   * @return the sender Id.
   */
  public String getSenderId();

  /**
   * Set the sender id for this alert.
   * 
   * @param sender
   *          the id of the sender.
   */
  public void setSenderId(String sender);

  /**
   * The Message Image associated with this alert.
   * 
   * @return the image associated with the message sent by the sender.
   */
  public Image getMessageImage();

  /**
   * Set a message image for the message sent from the sender.
   * 
   * @param image
   *          of the typed message that is to be sent.
   */
  public void setMessageImage(Image image);

  /**
   * Get the instance of the tool bar which holds the alert buttons.
   * 
   * @return the toolbar manager on which alert buttons are added.
   */
  public IToolBarManager getToolBarManager();

  /**
   * Set the tool bar manager for the buttons on the alert.
   * 
   * @param tlbrManager
   *          the toolbarmanager on which alert buttons are added.
   */
  public void setToolBarManager(IToolBarManager tlbrManager);

  /**
   * Return the check box status of the preview alert pop-up window.
   * 
   * @return <code>true </code> if the check box is selected and <code>false</code> if it is not
   *         selected in the alert pop-up window.
   */
  public boolean getCheckboxSelection();

  /**
   * Set this value to <code>true</code> to make the check box visible in the alert pop-up window.
   * 
   * @param showCheckBox
   *          <code>true</code> sets the check box as visible, <code>false</code> sets it as
   *         invisible.
   */
  public void setCheckboxSelection(boolean showCheckBox);

  /**
   * Return the check box text that is to be displayed in Alert pop-up window.
   * 
   * @return <code>String</code> representing the text of the check box in the Alert Preview
   *         window.
   */
  public String getCheckboxText();

  /**
   * Set the text of the check box that is to be displayed on the Alert pop-up window.
   * 
   * @param text
   *          the <code>String</code> representing the text for the checkbox.
   */
  public void setCheckboxText(String text);

  /**
   * Sets the alert type.
   * <p>
   * Use one of the following <code>TYPE_XXX</code> values to specify an alert's notification type.
   * By default, <code>TYPE_UNKNOWN</code> is used.
   * 
   * <UL>
   * <LI><code>TYPE_STATUS_CHANGE</code> - alert when the <code>PresenceEvent</code> indicates that
   * there is a new <code>PresenceStatus</code>.</LI>
   * <LI><code>TYPE_LOCATION_CHANGE</code> - alert when the <code>PresencLoationEvent</code>
   * indicates that there is a new <code>PresenceLocation</code>.</LI>
   * <LI><code>TYPE_ANNOUNCEMENT</code> - alert when the <code>PresencCustomEvent</code> indicates
   * that a new <code>Conference Announcement</code> has been received.</LI>
   * <LI><code>TYPE_VOICE_CHAT</code> - alert when the <code>PresencCustomEvent</code> indicates
   * that a new <code>Voice Chat Invite</code> has been received.</LI>
   * <LI><code>TYPE_VIDEO_CHAT</code> - alert when the <code>PresencCustomEvent</code> indicates
   * that a new <code>Video Chat Invite</code> has been received.</LI>
   * </UL>
   * 
   * @param alertType
   *          an <code>int</code> that represent a type declared as a <code>TYPE_XXX</code> static
   *          value. Specify <code>TYPE_UNKNOWN</code> to remove customization for this alert.
   */
  public void setAlertType(int alertType);

  /**
   * Set the alert icon path as an <code>Image</code>.
   * <p>
   * The image should be 32 by 32 pixels and 16-bit raw depth.
   * </p>
   * 
   * @param icon
   *          an <code>Image</code>.
   */
  public void setIcon(Image icon);

  /**
   * Set the message text to be displayed in the alert.
   * 
   * @param message
   *          java.lang.String representing the message text in an alert.
   */
  public void setMessage(String message);

  /**
   * Set the title for content in a popup or display alert.
   * 
   * @param title
   *          java.lang.String representing the title.
   */
  public void setTitle(String title);

  /**
   * Return a key.
   * 
   * @return a java.lang.String containing the key.
   */
  public String getKey();

  /**
   * Set a key.
   * 
   * @param key
   *          java.lang.String containing the key.
   */
  public void setKey(String key);
}
