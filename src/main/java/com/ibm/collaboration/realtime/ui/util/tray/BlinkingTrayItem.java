package com.ibm.collaboration.realtime.ui.util.tray;

import com.ibm.collaboration.realtime.util.MultilineTextBuffer;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * Wraps an SWT TrayItem that can alternate between a normal and an inverted image while at least
 * one caller has asked it to blink.
 */
public class BlinkingTrayItem {

    /*=========================================================
     * Fields
     *=======================================================*/
    TrayItem trayIcon;
    Image cachedImage;
    Image _invertedImage;
    /**
     * Counts outstanding blinkIcon(true) calls; blinking starts when it rises to 1 and stops when
     * it falls back to 0, so every true call needs a matching false.
     */
    private int _blinkIconRequesters = 0;
    private final Object _blinkIconLock = new Object();
    private volatile Thread _blinkThread = null;
    private boolean _visibleOnlyWhenBlinking = false;
    private boolean _iconInverted = false;
    /**
     * Read by the blink thread on each pass and by the UI-thread runnables it posts; set under
     * _blinkIconLock by stopBlinkingIconThread().
     */
    private volatile boolean _stopBlinkThread = false;
    /**
     * Stays true until the blink thread leaves its loop, so setVisibleOnlyWhenBlinking does not
     * hide an icon that is still blinking or finishing.
     */
    private boolean _blinkThreadRunning = false;
    MultilineTextBuffer tooltipTextBuffer;
    private Runnable thingToExecute;

    /*=========================================================
     * Constructors
     *=======================================================*/
    public BlinkingTrayItem(Tray tray, int style) {
	trayIcon = new TrayItem(tray, style);
    }

    /*=========================================================
     * Methods
     *=======================================================*/

    public void setImage(Image image) {
	if (trayIcon == null)
	    return;
	cachedImage = image;
	trayIcon.setImage(image);
    }
    
    /**
     * Blinking stays disabled until an inverted image is set, because blinkIcon returns early
     * while it is null.
     */
    public void setInvertedImage(Image invertedImage) {
	if (trayIcon == null)
	    return;
	_invertedImage = invertedImage;
    }

    public void showIcon() {
	if (trayIcon == null)
	    return;
	trayIcon.setVisible(true);
    }

    public void hideIcon() {
	if (trayIcon == null)
	    return;
	trayIcon.setVisible(false);
    }
    
    /**
     * The first call adds the selection listener; it runs the latest runnable, once per click.
     */
    public void setRunnable(Runnable runnable) {
	thingToExecute = runnable;
	if (trayIcon.isListening(SWT.Selection))
	    return; // the listener of an earlier call runs the new runnable

	trayIcon.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		if (thingToExecute != null)
		    thingToExecute.run();
	    }
	});

    }
    
    public void setVisibleOnlyWhenBlinking(boolean visibleOnlyWhenBlinking) {
	_visibleOnlyWhenBlinking = visibleOnlyWhenBlinking;
	
	// if this is set, then hide the blinking tray icon until we need to display it
	if (_visibleOnlyWhenBlinking && trayIcon != null) {
	    synchronized (_blinkIconLock) {
		if (!_blinkThreadRunning) {
		    hideIcon();
		}
	    }
	}
    }
    
    /**
     * Callers pair true with false; an unmatched false drives the count below zero, and a later
     * true then does not reach 1, so blinking does not restart.
     */
    public void blinkIcon(boolean blink) {
	if (trayIcon == null || _invertedImage == null)
	    return;

	synchronized (_blinkIconLock) {
	    if (blink) {
		_blinkIconRequesters++;

		if (_blinkIconRequesters == 1) {
		    if (_visibleOnlyWhenBlinking)
			showIcon();
		    // Only the 0-to-1 transition starts a thread, so nested requests share one blink
		    // thread.
		    startBlinkingIconThread();
		}
	    } else {
		_blinkIconRequesters--;

		if (_blinkIconRequesters == 0) {
		    stopBlinkingIconThread();
		}
	    }
	}
    }

    private void startBlinkingIconThread() {
	_stopBlinkThread = false;
	_blinkThreadRunning = true;
	// The thread flips the image every 500 ms and posts each change to the display thread with
	// asyncExec, because SWT widgets may only be touched on that thread.
	_blinkThread = new Thread("blinking tray thread") {
	    @Override
	    public void run() {
		// a thread that a restart has replaced ends, so that only one flips the phase
		while (!_stopBlinkThread && _blinkThread == this) {
		    _iconInverted = !_iconInverted;

		    trayIcon.getDisplay().asyncExec(new Runnable() {
			public void run() {
			    // Reads the shared flag when the runnable runs, not when it was posted, so a late
			    // runnable shows the current phase.
			    if (_iconInverted) {
				trayIcon.setImage(_invertedImage);
			    } else {
				trayIcon.setImage(cachedImage);
			    }
			}
		    });

		    try {
			Thread.sleep(500);
		    } catch (Throwable t) {
		    }
		}

		// On stop, restores the normal image if the last phase shown was inverted.
		if (_iconInverted) {
		    _iconInverted = false;
		    trayIcon.getDisplay().asyncExec(new Runnable() {
			public void run() {
			    trayIcon.setImage(cachedImage);

			    // if this is set, then hide the blinking tray icon now that we're done with it
			    if (_visibleOnlyWhenBlinking && _stopBlinkThread)
				hideIcon();
			}
		    });
		} else {
		    trayIcon.getDisplay().asyncExec(new Runnable() {
			public void run() {
			    // if this is set, then hide the blinking tray icon now that we're done with it
			    if (_visibleOnlyWhenBlinking && _stopBlinkThread)
				hideIcon();
			}
		    });
		}

		synchronized (_blinkIconLock) {
		    if (_blinkThread == this)
			_blinkThreadRunning = false;
		}
	    }
	};
	_blinkThread.start();
    }
    
    /**
     * Only sets the flag; the thread ends after its current sleep, up to 500 ms later, and clears
     * _blinkThreadRunning itself.
     */
    private void stopBlinkingIconThread() {
	if (_blinkThread != null)
	    _stopBlinkThread = true;
    }
    
    public String getTooltipText() {

	String toR = null;
	if (trayIcon != null)
	    toR = trayIcon.getToolTipText();

	return toR;
    }
    
    /**
     * Returns the tooltip text stored at the specified index in the tooltip 
     * text buffer. Returns null if no tooltip text buffer is set.
     * @param index The index of the text entry stored in the buffer
     * @return String representing the specified entry in the tooltip text buffer
     */
    public String getTooltipEntryAt(int index) {
	
	String currentText = null;

	if (tooltipTextBuffer != null) {
	    currentText = tooltipTextBuffer.getTextAt(index);
	}

	return currentText;
    }
    
    /**
     * Returns the context hashmap associated with the text entry stored at the 
     * specified index in the tooltip text buffer. Returns null if no tooltip
     * text buffer is set.
     * @param index The index of the text entry stored in the buffer
     * @return HashMap containing the context of a given tooltip buffer entry
     */
    public HashMap<String, Object> getTooltipContextAt(int index) {
	
	HashMap<String, Object> context = null;

	if (tooltipTextBuffer != null) {
	    // The buffer's context is cast unchecked to HashMap; a context of another Map type would
	    // throw ClassCastException here.
	    context = (HashMap)tooltipTextBuffer.getContextAt(index);
	}

	return context;
    }
    
    public int getNumberOfTooltipEntries() {
	int length = 0;	
	
	if (tooltipTextBuffer != null)
	    length = tooltipTextBuffer.getNumberOfLines();
	
	return length;
    }

    public boolean setTooltipText(String text) {
	if (trayIcon == null)
	    return false;

	trayIcon.setToolTipText(text);
	return true;
    }
    
    /**
     * This method sets the tooltip of the tray icon as a display window with a
     * list of text items. Each item can have contextual information associated 
     * with it which is passed in as a HashMap.
     * @param mtb The MultilineTextBuffer object
     */
    public boolean setTooltipTextBuffer(MultilineTextBuffer mtb) {
	if (trayIcon == null)
	    return false;
	
	tooltipTextBuffer = mtb;
	
	// mtb must not be null; passing null throws a NullPointerException after the field has already
	// been replaced.
	String tooltip = tooltipTextBuffer.getText();
	if (tooltip != null)
	    trayIcon.setToolTipText(tooltip);
	
	return true;
    }
    
    /**
     * This method appends a string with an empty context to the buffered list 
     * of tooltip text lines
     * @param item The text item to add to the list
     * @return boolean indicating whether text was added successfully or not
     */
    public boolean appendTooltipText(String item) {
	// Appends with a fresh empty context, so such entries never match a
	// removeTooltipTextWithContext call.
	return appendTooltipText(item, new HashMap<String, Object>());
    }
    
    /**
     * This method appends a string with optional context to the buffered list 
     * of tooltip text lines
     * @param item The text item to add to the list
     * @param context Hashmap containing contextual info about text item
     * @return boolean indicating whether text was added successfully or not
     */
    public boolean appendTooltipText(String item, HashMap<String, Object> context) {
	boolean success = false;
	
	if (trayIcon != null && tooltipTextBuffer != null) {
	    success = tooltipTextBuffer.appendText(item, context);
	    // The tooltip is refreshed only when the buffer accepted the item.
	    if (success == true) {
		String tooltip = tooltipTextBuffer.getText();
		if (tooltip != null)
		    trayIcon.setToolTipText(tooltip);
	    }
	}
	return success;
    }
    
    public void removeTooltipText(String item) {
	if (trayIcon != null && tooltipTextBuffer != null) {
	    tooltipTextBuffer.removeText(item);
	    String tooltip = tooltipTextBuffer.getText();
	    if (tooltip != null)
		trayIcon.setToolTipText(tooltip);
	 }
    }
    
    public void removeTooltipTextWithContext(HashMap<String, Object> context) {
	if (trayIcon != null && tooltipTextBuffer != null) {
	    tooltipTextBuffer.removeTextWithContext(context);
	    String tooltip = tooltipTextBuffer.getText();
	    if (tooltip != null)
		trayIcon.setToolTipText(tooltip);
	 }
    }
}
