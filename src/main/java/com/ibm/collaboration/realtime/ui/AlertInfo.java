package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.alert.AlertButton;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;

import java.util.Vector;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Container class that holds all alert option values.
 *
 */
public class AlertInfo implements AlertOptions {
	
	/**
	 * Keys for storing alert settings and data under a name; the values are plain literals, so
	 * they must match wherever they are looked up.
	 */
	public static final String ALERT_SETTINGS_KEY = "alert_settings_key"; //$NON-NLS-1$
	public static final String ALERT_SETTINGS_ARRAY_KEY = "alert_settings_array_key"; //$NON-NLS-1$
	public static final String ALERT_INFO_KEY = "alert_info_key"; //$NON-NLS-1$
	public static final String ALERT_DATA_KEY = "alert_data_key"; //$NON-NLS-1$

        // The different types of alerts.
	public final static int STATUS_CHANGE = 0;
	public final static int LOCATION_AWARENESS = 1;
	public final static int ANNOUNCEMENT = 2;
	public final static int ONE_ON_ONE_VOICE_CHAT = 3;
	public final static int ONE_ON_ONE_VIDEO_CHAT = 4;
	public final static int INSTANT_MEETING = 5;

    // The different appearances for the preview window
	public final static int previewDisableBubble = 0;
	/**
	 * Appearance values must stay 0, 1 and 2, because setPreviewBubbleAppearance accepts only the
	 * range 0 up to but not including 3.
	 */
	public final static int previewStandardBubble = 1;
	public final static int previewLessIntrusiveBubble = 2;

	
	String title;
	String message;
	MessageProcessor messageProcessor;
	String subjectBarLabel;
	String subjectBarText;
	Image icon;
	Image[] diffSizeIcons;
	String keyWordsRegex;
	MessageEvent subjectBarTextMessageEvent = null;
	String altSoundFile = null;
	boolean bPlaySound = true;
	boolean bIsAnnouncement = false;
	/**
	 * -1 means no type was set, since it lies outside the STATUS_CHANGE to INSTANT_MEETING range.
	 */
	int nAlertType = -1;
	String sender;
	Image messageImage;
	RGB rgbHighlight = null;
	/**
	 * Close delay in seconds, so the default is 5 seconds.
	 */
	int nAlertCloseDelay = 5;
	AlertController alertController = null;
	String checkbox = null;
	boolean defaultChecked = false;
        boolean selectDefaultSound = true;
	String extraMessage;

        
    // Preview bubble window options
	int nPreviewAppearance = previewStandardBubble;
	boolean bPreviewFlashTaskbar = false;
	boolean bPreviewBringWindowToFront = false;
	boolean bPreviewSlideEffect = true;
	boolean bPreviewBubble = false;
	boolean bPreviewAutoClose = true;
	/**
	 * Kept as text, for example "10"; the setter ignores null and empty strings, so this value is
	 * never blank.
	 */
	String sPreviewCloseDelay = "10"; //$NON-NLS-1$
	int nPreviewWidth = 250;
	int nPreviewHeight = 175;
	int nPreviewEdgePadding = 10;
	/**
	 * One of SE, NE, SW or NW; setPreviewCorner accepts nothing else.
	 */
	String sPreviewCorner = "SE"; //$NON-NLS-1$
	/**
	 * Filled by addAlertButton with MessageEventMenuMap entries; a replaced Vector is shared with
	 * the caller, not copied.
	 */
	Vector actionButtonsData=new Vector();
	private String key=null;
	private int during=10;
	private boolean closeAlerts = false;
	private boolean overrideUserSettings = false;
	private boolean bringToFront = false;
	private boolean flashWindow = false;
	
	private IToolBarManager toolbarManager=null;
        
	/**
	 * Constructor.
	 */
	public AlertInfo() {
	}

	/**
	 * @return A Vector of MessageEventMenuMap objects to display menu options to the user.
	 */
	public Vector getActionButtonsData() {
		// Returns the live Vector, so callers that change it change this alert's buttons.
		return actionButtonsData;
	}

	/**
	 * @see AlertOptions.
	 */
	public Image getIcon() {
		return icon;
	}
	
	public Image[] getIcons() {
		return diffSizeIcons;
	}

	/**
	 * @return The keyword regular expression for this alert.
	 */
	public String getKeyWordsRegex() {
		return keyWordsRegex;
	}

	/**
	 * @see AlertOptions.
	 */
	public String getMessage() {
		return message;
	}

        /**
         * @return The additional message to display.
         */
        public String getExtraMessage() {
                return extraMessage;
        }

	/**
	 * @return The Subject Bar label for the Alert window.
	 */
	public String getSubjectBarLabel() {
		return subjectBarLabel;
	}

	/**
	 * @return The Subject Bar text for the Alert window.
	 */
	public String getSubjectBarText() {
		return subjectBarText;
	}

	/**
	 * @see AlertOptions.
	 */
	public String getTitle() {
		return title;
	}
        
    /**
     * @return The alternate sound file.
     */
	public String getAltSoundFile() {
		return altSoundFile;
	}
	
	/**
	 * @return <code>true</code> if the alert should play the sound.
	 */
	public boolean getPlaySound() {
		return bPlaySound;
	}

	/**
	 * @see AlertOptions.
	 */
	public int getAlertType() {
		return nAlertType;
	}

	/**
	 * Get the highlight color specified for this alert.
	 * 
	 * @return The highlight color specified for this alert.
	 */
	public RGB getHighlightColor() {
		return rgbHighlight;
	}
	
	/**
	 * @return The appearance setting for the preview bubble.
	 */
	public int getPreviewBubbleAppearance() {
		return nPreviewAppearance;
	}
	
	/**
	 * @return The user's selection for the slide in/out effect.
	 */
	public boolean getPreviewSlideEffect() {
		return bPreviewSlideEffect;
	}
	
	/**
	 * @return The user's selection for automatic close or acknowledge.
	 */
	public boolean getPreviewAutoClose() {
		return bPreviewAutoClose;
	}
	
	/**
	 * @return The length of time to wait before automatically closing the preview.
	 */
	public String getPreviewCloseDelay() {
		return sPreviewCloseDelay;
	}
	
	/**
	 * @return <code>true</code> if the preview bubble should flash the task bar.
	 */
	public boolean getPreviewFlashTaskbar() {
		return bPreviewFlashTaskbar;
	}

	/**
	 * @return <code>true</code> if the preview bubble should come to the front.
	 */
	public boolean getPreviewBringWindowToFront() {
		return bPreviewBringWindowToFront;
	}
		
    /**
     * @return <code>true</code> the default sound should be used.
     */
    public boolean getSelectDefaultSound() {
        return selectDefaultSound;
    }

    /**
     * Set the flag to use the default sound.
     * @param selectDefaultSound <code>true</code> the default sound should be used.
     */
    public void setSelectDefaultSound(boolean selectDefaultSound) {
        this.selectDefaultSound = selectDefaultSound;
    }

	/**
	 * Set whether or not the preview window should automatically bring itself to the TOP of the z-order.
	 * @param bPreviewBringWindowToFront <code>true</code> if the preview window should auto bring to front.
	 */
	public void setPreviewBringWindowToFront(boolean bPreviewBringWindowToFront) {
		this.bPreviewBringWindowToFront = bPreviewBringWindowToFront;
	}

	/**
	 * Set whether or not the preview window should flash the taskbar button.
	 * @param bPreviewFlashTaskbar <code>true</code> if the preview window should flash the taskbar button.
	 */
	public void setPreviewFlashTaskbar(boolean bPreviewFlashTaskbar) {
		this.bPreviewFlashTaskbar = bPreviewFlashTaskbar;
	}

	/**
	 * Set the length of time to wait before closing.
	 * @param sPreviewCloseDelay The length of time to wait before closing.
	 */
	public void setPreviewCloseDelay(String sPreviewCloseDelay) {
		// Null or empty input keeps the previous delay instead of clearing it.
		if (null != sPreviewCloseDelay && sPreviewCloseDelay.length() > 0) {
			this.sPreviewCloseDelay = new String(sPreviewCloseDelay);
		}
	}

	/**
	 * Set the auto close parameter.
	 * @param bPreviewAutoClose <code>true</code> if the window should auto close.
	 */
	public void setPreviewAutoClose(boolean bPreviewAutoClose) {
		this.bPreviewAutoClose = bPreviewAutoClose;
	}

	/**
	 * Set the slide in/out effect while displaying the preview bubble.
	 * @param bPreviewSlideEffect <code>true</code> if the preview bubble should slide in/out.
	 */
	public void setPreviewSlideEffect(boolean bPreviewSlideEffect) {
		this.bPreviewSlideEffect = bPreviewSlideEffect;
	}

	/**
	 * Set the appearance of the preview bubble.
	 * @param nPreviewAppearance One of the following values: previewDisableBubble, previewStandardBubble, previewLessIntrusiveBubble.
	 */
	public void setPreviewBubbleAppearance(int nPreviewAppearance) {
		// Out-of-range values such as 3 or -1 are ignored and the current appearance stays.
		if (nPreviewAppearance >= previewDisableBubble && nPreviewAppearance < 3) {
			this.nPreviewAppearance = nPreviewAppearance;
		}
	}
	
	/**
	 * Set multiple action buttons.
	 * @param actionButtonsData Vector of MessageEventMenuMap objects.
	 */
	public void setActionButtonsData(Vector actionButtonsData) {
		// A null argument is stored as given, and a later addAlertButton would then throw.
		this.actionButtonsData = actionButtonsData;
	}

	/**
	 * Set the icon to be displayed in the Alert window.
	 * @param icon Image to be displayed in the Alert window.
	 */
	public void setIcon(Image icon) {
		this.icon = icon;
	}
	
	/**
	 * Set the icons to be displayed in the Alert window.
	 * @param icons Image[] to be displayed in the Alert window.
	 */
	public void setIcons(Image[] icons) {
		this.diffSizeIcons= icons;
	}

	/**
	 * Set the alert highlight color.
	 * @param rgbHighlight Highlight color RGB value.
	 */
	public void setHighlightColor(RGB rgbHighlight) {
		this.rgbHighlight = rgbHighlight;
	}

	/**
	 * Sets a regular expression that will cause this alert to appear if used
	 * in a message.  Allows users to filter alerts based on keywords, but use
	 * a shared application identifier.
	 * @param keyWordsRegex String representing a Java regular expression for
	 *        filtering alerts based on specific keywords.
	 */
	public void setKeyWordsRegex(String keyWordsRegex) {
		this.keyWordsRegex = keyWordsRegex;
	}

	/**
	 * Set the context message displayed in the body text field in the Alert window.
	 * @param message Body text to be displayed in the Alert window.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

        /**
         * Set a second message that will be displayed in the body text field.
         * @param extraMessage An additional message to display.
         */
        public void setExtraMessage(String extraMessage) {
                this.extraMessage = extraMessage;
        }

	/**
	 * Reference to the MessageProcessor pointer.
	 * @param messageProcessor a reference to the MessageProcessor.
	 */
	public void setMessageProcessor(MessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;
	}

	/**
	 * Set the Subject Bar label for the Alert window.
	 * @param subjectBarLabel Subject Bar label for the Alert window.
	 */
	public void setSubjectBarLabel(String subjectBarLabel) {
		this.subjectBarLabel = subjectBarLabel;
	}

	/**
	 * Set the Subject Bar text for the Alert window.
	 * @param subjectBarText Subject Bar text for the Alert window.
	 */
	public void setSubjectBarText(String subjectBarText) {
		this.subjectBarText = subjectBarText;
	}
	
	/**
	 * Set the title of the Alert window.
	 * @param title String that holds the title of the Alert window.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
    /**
     * Set the alternate sound file. A <code>null</code> value is ignored.
     * 
     * @param soundFile The sound file to be played.
     */
    public void setAltSoundFile(String soundFile) {
                 // Null input never resets the file; there is no way to clear it back to null
                 // through this setter.
                 if (null != soundFile) {
                     this.altSoundFile = soundFile;
            }
     }

	/**
	 * Set whether the alert window should play the alert sound.
	 * @param bPlaySound <code>true</code> if the alert should play the sound.
	 */
	public void setPlaySound(boolean bPlaySound) {
		this.bPlaySound = bPlaySound;
	}

	/**
	 * Set the alert type for this Alert window instance. One of the following pre-defined values:
	 *   - STATUS_CHANGE
	 *   - LOCATION_AWARENESS
	 *   - ANNOUNCEMENT
	 *   - ONE_ON_ONE_VOICE_CHAT
	 *   - ONE_ON_ONE_VIDEO_CHAT
	 *   - INSTANT_MEETING
	 *   
	 * @param nAlertType Alert type.
	 */
	public void setAlertType(int nAlertType) {
		this.nAlertType = nAlertType;
	}
	
	/**
	 * Is this AlertInfo object holding preview data?
	 * @return <code>true</code> if the alert window should display preview bubble data. <code>false</code> otherwise.
	 */
	public boolean isPreview() {
		return bPreviewBubble;
	}

	/**
	 * Set whether or not this AlertInfo object contains preview bubble data.<br>
	 * <i>(This method is used internally, developers should not call this methond directly)</i>
	 * @param bPreviewBubble <code>true</code> if the alert window should display preview bubble data.
	 */
	public void setIsPreview(boolean bPreviewBubble) {
		this.bPreviewBubble = bPreviewBubble;
	}

	/**
	 * For internal use only!!
	 * @return The MessageEvent used for the Status Change alert window.
	 */
	public MessageEvent getSubjectBarTextMessageEvent() {
		return subjectBarTextMessageEvent;
	}

	/**
	 * For internal use only!!
	 * @param event The MessageEvent used for the Status Change alert window.
	 */
	public void setSubjectBarTextMessageEvent(MessageEvent event) {
		this.subjectBarTextMessageEvent = event;
	}

    /**
     * @see AlertOptions
     */
	public void setSenderId(String sender) {
		this.sender = sender;
	}
	
    /**
     * @see AlertOptions
     */
    public String getSenderId() {
        return sender;
    }

    /**
     * @see AlertOptions
     */
	public void setMessageImage(Image messageImage) {
		this.messageImage = messageImage;
	}
        
    /**
     * @see AlertOptions
     */
    public Image getMessageImage() {
        return messageImage;
    }

    /**
     * For internal use only!<br>
     * Get the alert close delay time.
     * 
     * @return The number of seconds before the alert window closes.
     */
	public int getAlertCloseDelay() {
		return nAlertCloseDelay;
	}

	/**
	 * For internal use only!
	 * @param nAlertCloseDelay The auto close delay in seconds.
	 */
	public void setAlertCloseDelay(int nAlertCloseDelay) {
		this.nAlertCloseDelay = nAlertCloseDelay;
	}

	/**
	 * For internal use only!
	 * @return The AlertController used for this Alert window.
	 */
	public AlertController getAlertController() {
		return alertController;
	}

	/**
	 * For internal use only!
	 * @param alertController The AlertController that may be used to handle preview bubble actions.
	 */
	public void setAlertController(AlertController alertController) {
		this.alertController = alertController;
	}

	/**
	 * @return the nPreviewWidth
	 */
	public int getPreviewWidth() {
		return nPreviewWidth;
	}

	/**
	 * @param previewWidth the nPreviewWidth to set
	 */
	public void setPreviewWidth(int previewWidth) {
		// Zero and negative sizes are ignored; for example setPreviewWidth(0) leaves the width at
		// 250.
		if (previewWidth > 0) {
			nPreviewWidth = previewWidth;
		}
	}

	/**
	 * @return the nPreviewHeight
	 */
	public int getPreviewHeight() {
		return nPreviewHeight;
	}

	/**
	 * @param previewHeight the nPreviewHeight to set
	 */
	public void setPreviewHeight(int previewHeight) {
		if (previewHeight > 0) {
			nPreviewHeight = previewHeight;
		}
	}

	/**
	 * @return the nPreviewEdgePadding
	 */
	public int getPreviewEdgePadding() {
		return nPreviewEdgePadding;
	}

	/**
	 * @param previewEdgePadding the nPreviewEdgePadding to set
	 */
	public void setPreviewEdgePadding(int previewEdgePadding) {
		// Zero padding can't be set; the smallest value accepted is 1.
		if (previewEdgePadding > 0) {
			nPreviewEdgePadding = previewEdgePadding;
		}
	}

	/**
	 * @return the sPreviewCorner
	 */
	public String getPreviewCorner() {
		return sPreviewCorner;
	}

	/**
	 * @param previewCorner the sPreviewCorner to set
	 */
	public void setPreviewCorner(String previewCorner) {
		// The match ignores case, so "se" is accepted and stored as given in lower case. A null
		// argument throws NullPointerException.
		if (previewCorner.compareToIgnoreCase("SE") == 0 || //$NON-NLS-1$
				previewCorner.compareToIgnoreCase("NE") == 0 || //$NON-NLS-1$
				previewCorner.compareToIgnoreCase("SW") == 0 || //$NON-NLS-1$
				previewCorner.compareToIgnoreCase("NW") == 0) { //$NON-NLS-1$
			sPreviewCorner = new String(previewCorner);
		}
	}
	
	/**
	 * Converts the button into a MessageEventMenuMap holding its label, tool tip and message
	 * event; a null button is skipped.
	 */
	public void addAlertButton(AlertButton button) {
		if(button != null) {
			MessageEvent event = null;
			// The message event stays null when the button has no message.
			if(button.getMessage() != null) {
				event = button.getMessage().getMessageEvent();
			}
			MessageEventMenuMap messageEventMenuMap = new MessageEventMenuMap(button.getLabel(), button.getToolTipText(), event);
			actionButtonsData.add(messageEventMenuMap);
		}
	}
	
	/* (non-Javadoc)
    * @see AlertOptions#setKey(String)
    */
	public void setKey(String key) {
		this.key=key;
	}
	
	/* (non-Javadoc)
     * @see AlertOptions#getKey()
     */
	public String getKey(){
		return key;
	}

	/* (non-Javadoc)
	 * @see AlertOptions#setCheckboxText(String)
	 */
	public void setCheckboxText(String checkboxText) {
		checkbox = checkboxText;
		
	}

	/* (non-Javadoc)
	 * @see AlertOptions#getCheckboxText()
	 */
	public String getCheckboxText() {
		return checkbox;
	}

	/* (non-Javadoc)
	 * @see AlertOptions#setCheckboxSelection(boolean)
	 */
	public void setCheckboxSelection(boolean selected) {
		defaultChecked = selected;
	}

	/*
	 * (non-Javadoc)
	 * @see AlertOptions#getCheckboxSelection()
	 */
	public boolean getCheckboxSelection() {
		return defaultChecked;
	}

	public int getDuring() {
		return during;
	}

	public void setDuring(int during) {
		this.during = during;
	}

	public boolean isCloseAlerts() {
		return closeAlerts;
	}

	public void setCloseAlerts(boolean closeAlerts) {
		this.closeAlerts = closeAlerts;
	}

	/**
	 * Set whether or not this alert should override user settings.
	 * @param bOverrideUserSettings true if the preview window should override user settings.
	 */
	public void setOverrideUserSettings(boolean bOverrideUserSettings) {
		this.overrideUserSettings = bOverrideUserSettings;
	}

	/**
	 * Returns whether or not this alert should override user settings.
	 * @return true if the preview window should override user settings.
	 */
	public boolean getOverrideUserSettings() {
		return overrideUserSettings;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.alert.AlertOptions#getToolBarManager()
	 */
	public IToolBarManager getToolBarManager() {
		return toolbarManager;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.alert.AlertOptions#setToolBarManager
	 * (org.eclipse.jface.action.IToolBarManager)
	 */
	public void setToolBarManager(IToolBarManager toolbarm) {
		toolbarManager = toolbarm;
	}
	
	
	/**
	 * Set whether or not the preview window should automatically bring itself to the TOP of the z-order.
	 * @param bringToFront <code>true</code> if the preview window should auto bring to front.
	 */
	public void setBringToFront(boolean bringToFront) {
		this.bringToFront = bringToFront;
	}
	
	
	/**
	 * Returns whether or not the preview window should automatically bring itself to the TOP of the z-order.
	 * @return <code>true</code> if the preview window should auto bring to front.
	 */
	public boolean getBringToFront() {
		return bringToFront;
	}
	
	

	/**
	 * Set whether or not the preview window should flash the taskbar button.
	 * @param flashWindow <code>true</code> if the preview window should flash the taskbar button.
	 */
	public void setFlashWindow(boolean flashWindow) {
		this.flashWindow = flashWindow;
	}

	/**
	 * Returns whether or not the preview window should flash the taskbar button.
	 * @return <code>true</code> if the preview window should flash the taskbar button.
	 */
	public boolean getFlashWindow() {
		return flashWindow;
	}
}
