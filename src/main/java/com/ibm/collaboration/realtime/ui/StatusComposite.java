/*
 * Draws a one-line status bar: a leading image, a line of text and a row of end images packed from
 * the right edge, over a themed gradient with separator lines. All drawing happens on an inner
 * Canvas that fills the composite, so the composite's redraw also repaints the canvas. Painting
 * records where each end image landed, and that stored position later drives hover tooltips and
 * bubble tooltip placement. End images are kept in one list in which slot 0 is reserved for
 * setEndImage and later entries come from addEndImage with increasing handles.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolTip;

/**
 * A lightweight composite that draws an image and text.
 *
 */
public class StatusComposite extends Composite{
	
	/**
	 * Minimum bar height in pixels, applied when the text and images would give a shorter bar.
	 */
	private static int MIN_HEIGHT = 18;
	private static int MARGIN=4;
	private static int VERTICAL_MARGIN = 3;
	
	private Image image = null; 
	private String text = null;
	private static final boolean inFocus = false;
	private final Canvas drawable;
	/**
	 * Last handle given out by addEndImage; handles start at 1 and are never reused, keeping 0
	 * free for the setEndImage entry.
	 */
	private int internalIndex = 0; 
	
	/**
	 * If true, then focus events should be sent to the drawable area
	 */
	private boolean setFocusForAccessible = true;
	
	private boolean drawTopBorder = true; 
	
	
	/**
	 * Holds StatusImage entries; list order is drawing order from the right edge leftward, so
	 * entry 0 is rightmost.
	 */
	private ArrayList endStatusImages;		
	
	private class StatusImage { 
		Image image; 
		String tooltip; 
		/**
		 * Set on each paint in canvas coordinates and null until the image has been drawn once.
		 */
		Rectangle bounds; 		
		/**
		 * 0 marks the setEndImage entry, and positive values are addEndImage handles.
		 */
		int index = -1; 
	}
	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public StatusComposite(Composite parent, int style) {
		super(parent, style);
		
		FillLayout fill = new FillLayout();
		this.setLayout(fill);
		
		drawable = new Canvas (this, SWT.NONE) {
			@Override
			public Point computeSize (int wHint, int hHint) {
				// Both overloads ignore the hints and return a height only; the width of -1 leaves
				// the horizontal size to the layout.
				return getTotalSize();
			}
			@Override
			public Point computeSize (int wHint, int hHint, boolean changed) {
				return getTotalSize();
			}		
			private Point getTotalSize() {
				Point totalSize = new Point(-1,0);				
				
				GC gc = new GC(this); 				
				gc.setFont(Display.getCurrent().getSystemFont());				
				Point extent = gc.textExtent("hi"); 				 
				gc.dispose();				
				// Height is the system font's line height plus top and bottom margins, raised to
				// the tallest image. For example, a 15-pixel line gives 21, a 24-pixel end image
				// raises it to 24, and a 10-pixel line with no images gives 16, lifted to the
				// minimum of 18.
				totalSize.y = extent.y + 2*VERTICAL_MARGIN; 
				if (image!=null) {
					int imageHeight = image.getBounds().height;
					if (imageHeight>totalSize.y)
						totalSize.y = imageHeight; 
				}				
				if (endStatusImages!=null) {
					for(int i=0;i<endStatusImages.size();i++) {
						StatusImage si = (StatusImage) endStatusImages.get(i); 
						if (si.image!=null) {
							int imageHeight = si.image.getBounds().height;
							if (imageHeight>totalSize.y) 
								totalSize.y = imageHeight; 
						}
					}
				}
				
				/* If the height is too small, for example 
				   if there were no images, then set it to the minimum */ 
				if (totalSize.y<MIN_HEIGHT)
					totalSize.y = MIN_HEIGHT; 
				
				return totalSize;
			}
		};
		
		drawable.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e.gc);
			}
		});
		
		drawable.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				// Shows the tooltip of the end image under the pointer, otherwise the status text.
				if (endStatusImages!=null) {				
					for(int i=0;i<endStatusImages.size();i++) {
						StatusImage si = (StatusImage) endStatusImages.get(i);
						if (si.bounds!=null && si.bounds.contains(e.x, e.y)) {
							drawable.setToolTipText(si.tooltip);
							return;
						}
						else 
							drawable.setToolTipText(text);
					}
				}
				else 
					drawable.setToolTipText(text);
			}		

			@Override 
			public void mouseExit(MouseEvent e) {  
				// Clearing on exit stops a stale image tooltip from showing when the pointer
				// re-enters over the text.
				drawable.setToolTipText(null); 
			}
		});
		
        drawable.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

            public void getValue(AccessibleControlEvent e) {
                // Report the current text to screen readers
                e.result = getText();
            }

        });
        
	}

	private String getAllText() {
		StringBuffer tmp = new StringBuffer(); 
		
		if (text!=null)
			tmp.append(text);		
		
		if (endStatusImages!=null) {
			for (int i=0;i<endStatusImages.size();i++) {
				StatusImage si = (StatusImage) endStatusImages.get(i);
				if (si.tooltip!=null) {
					tmp.append("\n");
					tmp.append(si.tooltip);
				}
			}
		}
		
		return tmp.toString();
	}
	

	private void onPaint(GC gc) {
		boolean hc = Display.getCurrent().getHighContrast();
		boolean oneUI = ColorCache.isOneUITheme();
		// The composite's client area is used for canvas drawing; FillLayout stretches the canvas
		// to the same area.
		Rectangle clientArea = super.getClientArea();
		// In high-contrast mode the gradient and themed colors are skipped and the lines and text
		// use the GC's default colors; a theme color that is missing falls back to the info
		// background.
		if (!hc) {
			Color toColor = ColorCache.getColor("TAB_STATUS_GRADIENT_TO");
			if (toColor==null)
				toColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			gc.setForeground(toColor);
			Color fromColor = ColorCache.getColor("TAB_STATUS_GRADIENT_FROM");
			if (fromColor==null)
				fromColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			gc.setBackground(fromColor);
			gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
		}
		if (!hc) {
			Color darkSeparator = ColorCache.getColor("DARK_SEPARATOR_BACKGROUND");
			if (darkSeparator==null)
				darkSeparator = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			gc.setForeground(darkSeparator);			
		}
		/* Draw a line at the top (if enabled) and bottom (except no bottom for OneUI theme)*/
		if (isDrawTopBorder() ) 
			gc.drawLine(clientArea.x, clientArea.y, clientArea.x+clientArea.width, clientArea.y);			
		if (!oneUI)
			gc.drawLine(clientArea.x, clientArea.y+clientArea.height-1, clientArea.x+clientArea.width, clientArea.y+clientArea.height-1);


		int x1 = MARGIN;
		if (null != image) {
			Rectangle bounds = image.getBounds();
			gc.drawImage(image, x1, (clientArea.height - bounds.height) / 2);
			x1+= bounds.width + MARGIN;
		}
		
		// End images are placed right to left. For example, at width 200 two 16-pixel images land
		// at x=180 and x=160, with 4 pixels before each; on Mac the start first moves left by the
		// bar height.
		int beginX = clientArea.x + clientArea.width; 
		if (endStatusImages!=null) {
			/* On Mac, reserve room at the right edge */ 
			if (OSUtils.isMac())
				beginX = beginX - clientArea.height; 

			for (int i=0;i<endStatusImages.size();i++) {
				StatusImage si = (StatusImage) endStatusImages.get(i);
				if (si.image!=null) {
					Rectangle bounds = si.image.getBounds();
					beginX = beginX - bounds.width-MARGIN;

					// Stored so that mouseHover and showBubbleToolTip can find the image without
					// recomputing layout.
					si.bounds = new Rectangle(beginX, (clientArea.height - bounds.height) / 2, bounds.width, bounds.height); 

					gc.drawImage(si.image, beginX, (clientArea.height - bounds.height) / 2);
				}			
			}
		}

		if (text != null) {
			if (!hc)
				gc.setForeground(ColorCache.getColor("TAB_STATUS_FOREGROUND"));
			Point textSize = gc.textExtent(text);			
			Rectangle clip = gc.getClipping();
			// Clips text to end a margin short of the leftmost end image so long text never draws
			// under it; with the example above the text may reach x=156.
			int newWidth = beginX-MARGIN;
			gc.setClipping(clip.x, clip.y, newWidth, clip.height);
			if (oneUI) {
				Font f  = gc.getFont();				
				FontData fd = gc.getFont().getFontData()[0];							
				// A temporary copy of the current font is made from its first FontData, disposed
				// after drawing, and the original font is restored on the GC.
				Font font = new Font (getDisplay(), fd);					
				gc.setFont(font);
				gc.drawText(text, x1, (clientArea.height - textSize.y) / 2, true);
				font.dispose();
				gc.setFont(f);
			}
			else
				gc.drawText(text, x1, (clientArea.height - textSize.y) / 2, true);

			// Restores the full clip so later painting on this GC is not cut off.
			gc.setClipping(clip);
		}
	}
	
	/**
	 * Sets the image displayed.
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
		redraw();
	}
	
	/**
	 * Sets the first image drawn at the end of the status area.
	 * 
	 * @param image1 
	 * @param toolTip1 
	 */
	public void setEndImage(Image image1, String toolTip1) {		
		if (endStatusImages==null)
			endStatusImages = new ArrayList(3);
		
		StatusImage si = new StatusImage(); 
		si.image = image1; 
		si.tooltip = toolTip1; 
		// Index 0 marks this as the reserved slot; calling again replaces that entry instead of
		// adding another.
		si.index = 0; 
		// If addEndImage ran first, its entry moves up and this one goes in before it.
		if (endStatusImages.size()==0 || ((StatusImage) endStatusImages.get(0)).index!=0)
			endStatusImages.add(0,si);				
		else
			endStatusImages.set(0,si);			 
		
		redraw();
	}
	
	/**
	 * Sets the text displayed.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		redraw();
		
		if (this.text!=null && this.text.length()>0)
			drawable.getAccessible().textChanged(ACC.TEXT_INSERT, 0, this.text.length());	
	}
	
	/**
	 * 
	 * @param text
	 * @param image
	 */
	public void setTextAndImage(String text, Image image) {
		this.text = text;
		this.image = image;
		redraw();
		
		if (this.text!=null && this.text.length()>0)
			drawable.getAccessible().textChanged(ACC.TEXT_INSERT, 0, this.text.length());		
	}
	
	
	public int addEndImage(Image image, String toolTip) {
		if (endStatusImages==null)
			endStatusImages = new ArrayList(3);
		
		StatusImage si = new StatusImage(); 
		si.image = image; 
		si.tooltip = toolTip; 
		// The returned handle is what removeEndImage and showBubbleToolTip expect; entries are
		// appended, so each new image is drawn further left.
		si.index = ++internalIndex; 
		endStatusImages.add(si);				
		
		redraw();		
		return si.index; 
	}

	public boolean removeEndImage(int index) {
		if (endStatusImages==null)
			return false; 
		
		boolean rc = false;
		StatusImage si = findStatusImage(index); 
		if (si!=null) 
			rc = endStatusImages.remove(si); 

		redraw();
		return rc;
	}	
	
	public void showBubbleToolTip(ToolTip tt, int index) {
		if (endStatusImages==null)
			return; 

		StatusImage si = findStatusImage(index); 
		// Does nothing for an unknown handle or for an image not yet painted, because its position
		// is unknown until then.
		if (si!=null && si.bounds!=null) {
			// Centers the tooltip on the image, converting canvas coordinates to screen
			// coordinates.
			Point pt = toDisplay(si.bounds.x + si.bounds.width/2, 
					si.bounds.y + si.bounds.height/2); 
			tt.setLocation(pt); 
			tt.setVisible(true); 
		}		
	}

	private StatusImage findStatusImage(int index) {
		// Linear search by handle; callers must first check that the list exists, since it stays
		// null until an end image is added.
		for (int i=0;i<endStatusImages.size();i++) {
			StatusImage si = (StatusImage) endStatusImages.get(i); 
			if (si.index==index)
				return si; 
		}
		return null; 
	}

	
	/**
	 * Accessor for the current text
	 * 
	 * @return current text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Accessor for the current image
	 * 
	 * @return current image
	 */
	public Image getImage() {
		return image;
	}
	
	/**
	 * A redraw method invoked on the drawable canvas.
	 */
	@Override
	public void redraw() {
		super.redraw();
		
		// drawable is null until the constructor assigns it, so an earlier call redraws only the
		// composite.
		if (drawable!=null)
			drawable.redraw();
	}
	
	/**
	 * Sets whether focus events should be sent for accessibility.
	 * The value is <code>true</code> by default.
	 */
	public void setFocusEventsForAccessible(boolean sendFocusEvents) {
		setFocusForAccessible = sendFocusEvents;
	}

	public boolean isDrawTopBorder() {
		return drawTopBorder;
	}

	public void setDrawTopBorder(boolean drawTopBorder) {
		this.drawTopBorder = drawTopBorder;
	}
}
