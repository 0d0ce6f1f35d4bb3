/*
 * Makes a label act as a link that either opens a URL in the browser through ExplorerWindow or
 * runs a Runnable. A mouse press followed by a release, the Return traversal and a released space
 * key all lead to handleClick, which prefers the URL over the action. Focus listeners flip a flag
 * and redraw so the paint listener can draw a focus rectangle. The blue hand-cursor look is on
 * only while a URL or action is set, and plain setText turns it off.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This component is a label that behaves like an html hyperlink.  When 
 * hovering, the cursor will change to a hand-pointer, suggesting that
 * the label represents a hyperlink or button.
 *
 */
public class HyperlinkLabel extends Label {

    /*=======================================================================
     * Fields
     *=====================================================================*/
	String url = null;
	Runnable action = null;
	private boolean focus = false;

	/*=======================================================================
     * Constructors
     *=====================================================================*/
    public HyperlinkLabel(Composite composite, int style) {
        super(composite, style);
        this.addMouseListener(new MouseAdapter() {
			// The flag lives in this listener, so a release counts as a click only after a press
			// on the label; it is cleared after every release.
			boolean clickDown = false;
			
			@Override
			public void mouseDown(MouseEvent e) {
				this.clickDown=true;
			}
			@Override
			public void mouseUp(MouseEvent e) {
	            if (this.clickDown) {
	            	handleClick();
	            }
	            this.clickDown=false;
	        }
        });
        this.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				onDispose(e);
			}
        });
        this.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// Escape, tab and page traversals are let through so focus can leave the label;
				// Return activates the link instead of traversing.
				switch (e.detail) {
					case SWT.TRAVERSE_ESCAPE:
					case SWT.TRAVERSE_TAB_PREVIOUS:
					case SWT.TRAVERSE_TAB_NEXT:
					case SWT.TRAVERSE_PAGE_PREVIOUS:
					case SWT.TRAVERSE_PAGE_NEXT:
						e.doit = true;
						break;
					case SWT.TRAVERSE_RETURN:
						handleClick();
						break;
				}
			}
        });
        this.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0) {
				focus = true;
				HyperlinkLabel.this.redraw();
				
			}

			public void focusLost(FocusEvent arg0) {
				focus = false;
				HyperlinkLabel.this.redraw();
				
			}
        });
        this.addPaintListener(new PaintListener(){

			public void paintControl(PaintEvent pe) {
				if (focus) {
					// Drawn over the whole area being painted while focused; the redraws in the
					// focus listeners add and remove it.
					pe.gc.drawFocus(pe.x, pe.y, pe.width, pe.height);
				}
			}
        	
        });
        this.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e)
			{
				// Space activates on key release, not on press.
				if (e.character == ' ')
				{
					handleClick();
				}
			}

        });
    }

	private void onDispose(DisposeEvent e) {

	}

	/**
	 * Overriding setText to reset cursor.
	 */
	public void setText(String text) {
		// Plain text resets the label to a non-link: default cursor, black text and no URL or
		// action.
		this.setCursor(null);
		this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		this.action=null;
		this.url=null;
		super.setText(text);
	}
	
	/**
     * Sets the text and the URL to open when the link is activated.
     */
    public void setTextAndUrl(String text, String url) {
        // Calls the superclass setText so the reset in this class's setText is skipped; setUrl
        // then applies or removes the link look.
        super.setText(text);
        this.action=null;
        this.setUrl(url);
    }

	/**
     * Set the text and specify an action to perform if the link is activated.
     * @param text
     * @param action The Runnable action to perform.  Can be null.
     */
    public void setTextAndAction(String text, Runnable action) {
        super.setText(text);
        this.action=action;
        this.url=null;
        // A null action turns the link look off, as a null URL does in setUrl.
        if (action!=null) {
            this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            
        } else {
            this.setCursor(null);
            this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
    }

	/*=======================================================================
     * Methods
     *=====================================================================*/
	private void handleClick() {
		// The URL is checked first, so if setUrl was called after an action was set, the URL wins
		// and the action is not run.
		if (this.url!=null) {
			ExplorerWindow.launchBrowser(this.url,this.url);
		} else if (this.action!=null) {
			this.action.run();
		}
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url=url;
        if (url!=null) {
            this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
            
        } else {
            this.setCursor(null);
            this.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
	}

	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; the empty override
	 * allows extending Label.
	 */
	@Override
	protected void checkSubclass() {
	}

}
