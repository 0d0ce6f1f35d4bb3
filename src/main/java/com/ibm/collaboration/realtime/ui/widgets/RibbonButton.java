/*
 * Paints a button on a canvas using background and border colours from a skin, plus a normal,
 * pressed or hover image. A left-click released inside the bounds, Space and Return each become an
 * SWT.Selection event for listeners added with addSelectionListener. Mouse-in and mouse-down flags
 * set by the event handlers choose the colours and image on each paint. The skin starts with
 * ColorCache colours, which a StyleService may replace the next time the skin is read after
 * construction or after the "class" or "id" data changes. The normal and pressed images belong to
 * the button: replacing them or disposing the button disposes the old ones.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledSkin;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

public class RibbonButton extends Canvas implements StyledWidget{
	public static final String CSS_RIBBON_BUTTON_ELEMENT_NAME = "ribbonButton";
	private Action		 	g_buttonAction = null;
    private Image 			g_normalImage;
    private Image 			g_pressedImage;
    private Image 			g_hoverImage;
    /**
     * This is set only when button 1 goes down and cleared only when button 1 comes up.
     */
    private boolean 		g_bIsMouseDown;
    private RibbonButtonSkin ribbonBtnSkin = new RibbonButtonSkin();
    private boolean                         g_bShouldDrawTopBar = true;
    /**
     * It starts true, so the first paint styles the widget through getSkin.
     */
    private boolean                         g_bIsUpdateStyle = true;
    private boolean			g_bIsMouseIn = false;
    /**
     * @wbp.parser.constructor
     */
    public RibbonButton(Composite parent, int style) {
        super(parent, style);

        // A single listener serves all six event types and dispatches on e.type.
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                    case SWT.Paint:
                        onPaint(e);
                        break;
                    case SWT.MouseDown:
                        onMouseDown(e);
                        break;
                    case SWT.MouseUp:
                        onMouseUp(e);
                        break;
                    case SWT.KeyDown:
                        onKeyDown(e);
                        break;
                    case SWT.MouseEnter:
                        onMouseEnter(e);
                        break;
                    case SWT.MouseExit:
                        onMouseExit(e);
                        break;
                }
            }
        };

        int[] events = new int[] { SWT.Paint, SWT.MouseUp, SWT.MouseDown, SWT.KeyDown, SWT.MouseEnter, SWT.MouseExit};

        for (int i = 0; i < events.length; i++) {
            addListener(events[i], listener);
        }

        addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                onTraverse(e);
            }
        });

        addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent arg0) {
				onFocus(false);
				
			}
			
			@Override
			public void focusGained(FocusEvent arg0) {
				onFocus(true);				
			}
		});
        
        addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				onDisposed();
				
			}
		});
        
        initAccessible(); 
    }

    public void setShouldDrawTopBar(boolean bShouldDrawBar)
    {
        g_bShouldDrawTopBar = bShouldDrawBar;
    }
    
    private void initAccessible() {
        // default name
        getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = getToolTipText();
            }
        });

        // default role
        getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getRole(AccessibleControlEvent e) {
                e.detail = ACC.ROLE_PUSHBUTTON;
            }
        });

    }
    
    /**
     * A redraw lets drawFocus add or remove the focus rectangle.
     */
    protected void onFocus(boolean bFoucs) {
        // always redraw
        redraw();        
    }

    /**
     * Return fires a selection, and Tab next or previous sets doit so focus leaves the button; any
     * other traversal keeps its default doit.
     */
    private void onTraverse(TraverseEvent e) {
        switch (e.detail) {
            case SWT.TRAVERSE_RETURN:
                onSelection();
                break;
            case SWT.TRAVERSE_TAB_NEXT:
            case SWT.TRAVERSE_TAB_PREVIOUS:
                e.doit = true;
                break;
        }
    }

    private void onMouseEnter(Event e)
    {
    	g_bIsMouseIn = true;
    	redraw();
    }
    
    private void onMouseExit(Event e)
    {
    	g_bIsMouseIn = false;
    	redraw();
    }
    
    private void onKeyDown(Event e)
    { 
        if (e.keyCode == SWT.SPACE)
        {
            onSelection();
        }
    }

    private void onMouseDown(Event e) {
        if (e.button == 1) {
            g_bIsMouseDown = true;
            redraw();
        }
    }

    /**
     * Selection fires only if the pointer is still inside the client area, so dragging out before
     * release cancels the click. The flag is cleared after the listeners run.
     */
    private void onMouseUp(Event e) {
        if (e.button == 1) {
            if (getClientArea().contains(e.x, e.y)) onSelection();
            g_bIsMouseDown = false;
            redraw();
        }
    }

    /**
     * The event carries only its type and widget. Listeners added through addSelectionListener get
     * it as widgetSelected through TypedListener.
     */
    private void onSelection() {
        Event selectionEvent = new Event();
        selectionEvent.type = SWT.Selection;
        selectionEvent.widget = this;
        this.notifyListeners(SWT.Selection, selectionEvent);
    }

    private void onPaint(Event event) {
        GC gc = event.gc;
        Rectangle rect = getClientArea();

        // A zero-sized area has nothing to paint.
        if (rect.width == 0 || rect.height == 0) {
            return;
        }
        
        
        // The focus rectangle is drawn last so it stays above the background, bars and image.
        drawBackground(gc, rect);
        
        if (g_bShouldDrawTopBar)
        {
        drawTopBorder(gc, rect);
        }
        
        drawButtonImage(gc, rect);

        drawFocus(gc, rect);
    }

    /**
     * Only the normal and pressed images are disposed here; each field is nulled so a later read
     * does not return a disposed image.
     */
    private void onDisposed()
    {
    	 if (g_normalImage != null)
         {
         	g_normalImage.dispose();
         	g_normalImage = null;
         }
         
         if (g_pressedImage != null)
         {
         	g_pressedImage.dispose();
         	g_pressedImage = null;
         }
    }

    private void drawFocus(GC gc, Rectangle rect) {
    	if (isFocusControl())
    	{
    		// The rectangle is inset 2 pixels on the left and 4 at the top, and shrunk by 8 in
    		// width and 10 in height. For example, a 40x30 area gives a focus rectangle at (2,4)
    		// sized 32x20.
    		gc.drawFocus(rect.x + 2, rect.y + 4, rect.width - 8, rect.height - 10);
    	}
    }

    private void drawButtonImage(GC gc, Rectangle rect) {
        Image img = getCurrentImage();
        
        // The hover image, when set, replaces the normal image while the pointer is inside, unless
        // the button is held down and a pressed image is set.
        if (g_bIsMouseIn && g_hoverImage != null && !(g_bIsMouseDown && g_pressedImage != null))
        {
        	img = g_hoverImage;
        }
        
        if (img != null && img.isDisposed() == false) {
            Rectangle imgRect = img.getBounds();

            // This centres the image. For example, an area 40 wide with a 24-wide image gives dx =
            // 8; a larger image gets a negative offset and is clipped.
            int dx = rect.x + (rect.width - imgRect.width) / 2;
            int dy = rect.y + (rect.height - imgRect.height) / 2;

            // While the button is held, whichever image was chosen is drawn one pixel down and
            // right, so it looks pushed in.
            if (g_bIsMouseDown) {
                gc.drawImage(img, dx + 1, dy + 1);
            } else {
                gc.drawImage(img, dx, dy);
            }
        }
    }

    private Image getCurrentImage() {
       // The pressed image is used only while button 1 is down and one is set; otherwise the
       // normal image, which may be null, is used.
       return g_bIsMouseDown && g_pressedImage != null ? g_pressedImage : g_normalImage;        
    }

    /**
     * Draws two one-pixel lines: the top row uses the hover or normal top colour, and the row
     * below always uses the bottom border colour.
     */
    private void drawTopBorder(GC gc, Rectangle rect) {    	
    	if (g_bIsMouseIn)
    	{
    		gc.setForeground(getSkin().hoverTopBorderColor);
    	} else
    	{
    		gc.setForeground(getSkin().topBorderColor);    		
    	}
    	gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
    	gc.setForeground(getSkin().bottomBorderColor);
    	gc.drawLine(rect.x, rect.y +1, rect.x + rect.width, rect.y + 1);
        
    }

    private void drawBackground(GC gc, Rectangle rect)
    {
    	if (g_bIsMouseIn)
    	{
    		gc.setBackground(getSkin().hoverBgColor);
    	} else
    	{
    		gc.setBackground(getSkin().bgColor);
    	}   	
        gc.fillRectangle(rect);
    }
    
    public Image getImage() {
        return g_normalImage;
    }

    /**
     * An image different from the current one disposes the old image first. Passing the current
     * image does nothing, so it is not disposed, and passing null clears the image. The caller
     * gives up the image to this button.
     */
    public void setImage(Image image) {
        checkWidget();
        if (image != g_normalImage) {
            if (g_normalImage != null) {
            	g_normalImage.dispose();
            	g_normalImage = null;
            }

            g_normalImage = image;
            redraw();
        }
    }
    
    /**
     * The same TypedListener is registered for both Selection and DefaultSelection; this class
     * itself only sends Selection.
     */
    public void addSelectionListener(SelectionListener listener)
    {
    	checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection,typedListener);
		addListener(SWT.DefaultSelection,typedListener);
    }
    
    public Image getPressedImage() {
        return g_pressedImage;
    }

    public void setPressedImage(Image image) {
        checkWidget();
        if (image != g_pressedImage) {
            if (g_pressedImage != null) {
            	g_pressedImage.dispose();
            	g_pressedImage = null;
            }

            g_pressedImage = image;
            redraw();
        }
    }
    
    /**
     * No redraw or dispose happens here; the image shows at the next paint while the pointer is
     * inside.
     */
    public void setHoverImage(Image hoverImage)
    {
    	g_hoverImage = hoverImage;    	
    }
    
    public Action getButtonAction() {
        return g_buttonAction;
    }

    public void setButtonAction(Action buttonAction) {
        g_buttonAction = buttonAction;
    }
    
    /**
     * Builds a base "normal" element and two child elements, for "hover" and "normal", all sharing
     * ribbonBtnSkin. setStyles therefore receives each one and picks colours by pseudo-class name.
     */
    public StyledElement[] getStyledElements() {
        String id = DefaultStyledElement.getElementIdFromWidget(this);
        String _class = DefaultStyledElement.getElementClassFromWidget(this);
        
		DefaultStyledElement element = new DefaultStyledElement(CSS_RIBBON_BUTTON_ELEMENT_NAME, null,
				_class, "normal", id, ribbonBtnSkin, this);
		
		return new StyledElement[] { element,
				new DefaultStyledElement(element, CSS_RIBBON_BUTTON_ELEMENT_NAME, null,
						_class, "hover", id, ribbonBtnSkin, this),
						new DefaultStyledElement(element, CSS_RIBBON_BUTTON_ELEMENT_NAME, null,
								_class, "normal", id, ribbonBtnSkin, this),
        };
    }


    /**
     * The argument is ignored.
     */
    public void setNative(boolean isNative) {

    }

    /**
     * A change to "class" or "id", in any letter case, only marks the style as stale. Restyling
     * waits for the next getSkin call during a paint, and this method does not ask for one.
     */
    public void setData(String key, Object data) {
    	super.setData(key, data);

    	if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key) ) {
    		g_bIsUpdateStyle = true;
    	}

    }
    
    /**
     * The StyleService is looked up in the Display's data under its class name. The flag is
     * cleared even when no service is found, so styling is not tried again until class or id
     * changes.
     */
    private void updateStyle()
    {
    	if (g_bIsUpdateStyle)
    	{
    		StyleService styleSvc = (StyleService)getDisplay().getData(StyleService.class.getName());
            if (styleSvc != null) {
                styleSvc.style(this, false, true); 
            }
    		g_bIsUpdateStyle = false;
    	}
    }
    
    /**
     * Every colour read goes through here, so a pending restyle is applied before any colour is
     * used.
     */
    private RibbonButtonSkin getSkin()
    {
    	updateStyle();
    	
    	return ribbonBtnSkin;
    }
    
    /**
     * The fields hold the current colours. They start from ColorCache and are replaced by
     * setStyles.
     */
    private class RibbonButtonSkin implements StyledSkin
    {
    	Color bgColor = ColorCache.getColor("TITLE_HEADING_BLACK");
    	Color topBorderColor     = ColorCache.getColor("RIBBON_ACTION_BAR_BORDER_COLOR1");
        Color bottomBorderColor  = ColorCache.getColor("RIBBON_ITEM_SELECTED");
        Color hoverBgColor = ColorCache.getColor("TITLE_HEADING_BLACK_HOVER");
        Color hoverTopBorderColor = ColorCache.getColor("RIBBON_ACTION_BAR_BORDER_COLOR1_HOVER");

		@Override
		public void setStyles(StyledElement element, Map properties) {
			// Null properties and elements with other names are ignored. "hover" sets only the
			// hover background, and "normal" sets the background and the top and bottom borders. A
			// missing key keeps the earlier colour, and no property reaches hoverTopBorderColor.
			if (properties == null)
			{
				return;
			}
			
			if (element.getElementName().equals(CSS_RIBBON_BUTTON_ELEMENT_NAME))
			{
				if (element.getPseudoClassName().equals("hover"))
				{
					Color bgColor = (Color)properties.get("BACKGROUND_COLOR_PROPERTY");
					if (bgColor != null)
					{
						hoverBgColor = bgColor;
					}
				} else if (element.getPseudoClassName().equals("normal"))
				{
					Color bgColor = (Color)properties.get("BACKGROUND_COLOR_PROPERTY");
					if (bgColor != null)
					{
						this.bgColor = bgColor;
					}
					
					Color topColor = (Color)properties.get("TOP_BORDER_COLOR_PROPERTY");
					if (topColor != null)
					{
						topBorderColor = topColor;
					}
					
					Color bottomColor = (Color)properties.get("BOTTOM_BORDER_COLOR_PROPERTY");
					if (bottomColor != null)
					{
						bottomBorderColor = bottomColor;
					}
				}
			}
			
		}
    	
    }
}
