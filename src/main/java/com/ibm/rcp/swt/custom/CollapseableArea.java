package com.ibm.rcp.swt.custom;

import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

/**
 * Manages layout of its child to implement collapseable elements.
 * <p>
 * Extends CollapseComposite by having a grabby bar that can be used as a title
 * bar and collapse toggle.
 * <p>
 * The second control of the CollapseableArea will be given the full
 * bounds minus that required by the GrabbyBar.
 */
public class CollapseableArea extends CollapseComposite{
	
   	/**
   	 * Created first in the constructor and laid out by this class, never by a layout manager.
   	 */
   	GrabbyBar collapseBar;

 	/**
 	 * Starts expanded, so the first layout gives the second child its space.
 	 */
 	boolean collapsed = false; 
	
 	// expanded size.  Time as collapsed doesn't affect this size
 	int expandedHeight = 150;
 	private int minSibSize = 0;

	public CollapseableArea(Composite parent, int style){
  		super(parent, style);

  		collapseBar = new GrabbyBar(this, style);
  		// ColorCache is used only while the workbench runs; otherwise system colors are used.
  		if(PlatformUI.isWorkbenchRunning()){
	  		collapseBar.setForeground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientBeginColor(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientEndColor(ColorCache.getColor("TEXT_BACKGROUND"));
  		}
  		else{
			collapseBar.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			collapseBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			collapseBar.setGradientBeginColor(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			collapseBar.setGradientEndColor(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
  		}
  		
		// Dispose is registered too but has no case, so only Resize does anything. onResize passes
		// false, so resizing never rewrites the parent's layout data.
		Listener listener = new Listener () {
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Resize: {
						onResize();
						break;
					}
				}
			}
		};  		

		int[] trackedEvents = new int[]{SWT.Dispose, SWT.Resize};
		for (int i=0; i<trackedEvents.length; i++) {
			addListener(trackedEvents[i], listener);
		}
	}

	/**
	 * Same as the two-argument constructor, but height is passed on to the GrabbyBar.
	 */
	public CollapseableArea(Composite parent, int style, int height){
  		super(parent, style);

  		collapseBar = new GrabbyBar(this, style, height);
  		if(PlatformUI.isWorkbenchRunning()){
	  		collapseBar.setForeground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setBackground(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientBeginColor(ColorCache.getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientEndColor(ColorCache.getColor("TEXT_BACKGROUND"));
  		}
  		else{
			collapseBar.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			collapseBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			collapseBar.setGradientBeginColor(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			collapseBar.setGradientEndColor(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
  		}
  		
		Listener listener = new Listener () {
			public void handleEvent (Event e) {
				switch (e.type) {
					case SWT.Resize: {
						onResize();
						break;
					}
				}
			}
		};  		

		int[] trackedEvents = new int[]{SWT.Dispose, SWT.Resize};
		for (int i=0; i<trackedEvents.length; i++) {
			addListener(trackedEvents[i], listener);
		}
	}	
	
	public GrabbyBar getGrabbyBar(){
		return collapseBar;
	}
	
	public void setSiblingMinimumSize(int minimumSiblingSize){
		minSibSize = minimumSiblingSize;
	}
	
	public int getSiblingMinimumSize(){
		return minSibSize;
	}
	
	public void onResize(){
		layout(false);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.custom.CollapseComposite#getCollapsed()
	 */
	public boolean getCollapsed() {
		return collapsed;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rcp.swt.custom.CollapseComposite#setCollapsed(boolean)
	 */
	public void setCollapsed(boolean collapsed) {
		// The size is recorded only while expanded, so repeated collapses keep the last expanded
		// size. Example: collapsing a 200 pixel area twice leaves expandedHeight at 200.
		if (! this.collapsed){
			// Only record the size while currently expanded
			if ((getStyle() & SWT.RIGHT) != 0){
				// With SWT.RIGHT the area collapses sideways, so expandedHeight holds a width.
				expandedHeight = getBounds().width;
			} else {
				expandedHeight = getBounds().height;
			}
		}
		this.collapsed = collapsed;
		// Passing true also rewrites the parent's layout data so the parent resizes this area.
		layout(true);
	}
		
	/**
	 * Only GridData and FormData are adjusted, and only for SWT.RIGHT or SWT.BOTTOM, with
	 * SWT.RIGHT checked first. The parent is relaid out in every case.
	 */
	private void layoutParent(){		
		// change the layout data for parental layout of this control
		Object o = getLayoutData();
		if (o instanceof GridData){
			GridData grid = (GridData)o;
			if ((getStyle() & SWT.RIGHT) != 0){
				// If we are collapsing horizontally then set the widthHint only.
				if (collapsed){
					grid.widthHint = GrabbyBar.SIZE;
				} else {
					grid.widthHint = expandedHeight;		
				}
			} else if ((getStyle() & SWT.BOTTOM) != 0){
				// If we are collapsing vertically then set the heightHint only.
				if (collapsed){
					// Collapsed, height is set to a grabby bar.
					if (collapseBar.getHeight() != 0){
						// A bar height of zero falls back to GrabbyBar.SIZE.
						grid.heightHint = collapseBar.getHeight();
					} else {
						grid.heightHint = GrabbyBar.SIZE;
					}
				} else {
					// Expanded, height is set to a longer various value.
					grid.heightHint = expandedHeight;
				}
			}
			setLayoutData(grid);
			
		} else if (o instanceof FormData){
			FormData formData = (FormData) o;
			if ((getStyle() & SWT.RIGHT) != 0){
				if (collapsed){
					formData.width = GrabbyBar.SIZE;
				} else {
					formData.width = expandedHeight;
				}
			} else if ((getStyle() & SWT.BOTTOM) != 0){
				if (collapsed){
					// Collapsed, height is set to a grabby bar.
					if (collapseBar.getHeight() != 0){
						formData.height = collapseBar.getHeight();
					} else {
						formData.height = GrabbyBar.SIZE;
					}
				}
				else {
					// Expanded, height is set to a longer various value.
					formData.height = expandedHeight;
				}
			}
			setLayoutData(formData);			
		}
			
		// Applies the new hints; without this the parent keeps the old size until its next layout.
		getParent().layout();
	}
	
	public void layout(boolean changed){
		// get the client area of this Composite.  If there is a border then this won't include the border.
		// The children of this control are laid out only in clientArea.
		// Any decoration of this control is the decoration of the parent.
		Rectangle clientRect = getClientArea();
		// Remembered so focus can be returned to the bar after bounds and parent layout change.
		boolean keepFocus = collapseBar.isFocusControl();
		
		// While collapsed no child is moved; getClientArea shrinks to the bar strip.
		if (! collapsed){
			if ((getStyle() & SWT.RIGHT) != 0){
				// Collapse bar takes up the height of the client area, and a fixed width set by GrabbyBar.SIZE.
				collapseBar.setBounds(clientRect.x, clientRect.y, GrabbyBar.SIZE, clientRect.height);
				
				// If this isn't collapsed then give the remaining clientArea to the second control.  
				Control[] children = getChildren();
				if ((children!=null) && (children.length > 1)){
					// Only children[1] is laid out; any further children are left untouched.
					// Example: client width 300 gives it 300 - GrabbyBar.SIZE pixels.
					children[1].setBounds((clientRect.x + GrabbyBar.SIZE), clientRect.y, clientRect.width-GrabbyBar.SIZE, clientRect.height);
					// only set expandedHeight if more then zero pixels is given to the second control.
					if (clientRect.width > GrabbyBar.SIZE){
						// The full width, bar included, is kept so expanding restores the same
						// total width.
						expandedHeight = clientRect.width;
					}
					// TODO is this always the correct thing?
					if (children[1] instanceof Composite)
						((Composite)children[1]).layout();
					else
						(children[1]).redraw();
				}
			} else {
				// Collapse bar takes up the width of the client area and the grabby bar height.
				int barHeight, barOffset = 0;
				// height is set to a grabby bar.
				if (collapseBar.getHeight() != 0){
					barHeight = collapseBar.getHeight();
				} else {
					barHeight = GrabbyBar.SIZE;
				}
				collapseBar.setBounds(clientRect.x, clientRect.y, clientRect.width, barHeight);
				
				// If this isn't collapsed then give the remaining clientArea to the second control.  
				Control[] children = getChildren();
				if ((children!=null) && (children.length > 1)){
					// Example: client height 200 and bar 20 place the child 20 below the top, 180
					// high, and set expandedHeight to 200.
					children[1].setBounds(clientRect.x, (clientRect.y + barHeight), clientRect.width, (clientRect.height - barHeight));
					// only set expandedHeight if more then zero pixels is given to the second control.
					if (clientRect.height > barHeight){
						expandedHeight = clientRect.height;
					}
					// TODO is this always the correct thing?
					if (children[1] instanceof Composite)
						((Composite)children[1]).layout();
					else
						(children[1]).redraw();
				}
			}
		}
		
		// Only layout(true) pushes hints to the parent.
		if(changed)
			layoutParent();
		
		if (keepFocus)
			collapseBar.setFocus();
	}
	
	/**
	 * The client area is the area that will be auto layout.  Since we are the layout manager
	 * this is the area we have available for laying out our children.
	 */
	public Rectangle getClientArea(){
		
		// Collapsed, the client area is a strip at the far edge. Example: client 0,0,300,200 with
		// bar height 20 gives 0,180,300,20.
		if (collapsed){
			if ((getStyle() & SWT.RIGHT) != 0){
				Rectangle clientRect = super.getClientArea();
				
				Rectangle rect = new Rectangle(0, 0, 0, 0);
				rect.x = (clientRect.x + clientRect.width) - GrabbyBar.SIZE;
				rect.y = clientRect.y;
				rect.width = GrabbyBar.SIZE;
				rect.height = clientRect.height;
				return rect;
			} else {
				// In the collapsed state the client area is only the collapse bar.
				int barHeight, barOffset = 0;
				// height is set to a grabby bar.
				if (collapseBar.getHeight() != 0){
					barHeight = collapseBar.getHeight();
				} else {
					barHeight = GrabbyBar.SIZE;
				}					
				Rectangle clientRect = super.getClientArea();
				
				Rectangle rect = new Rectangle(0, 0, 0, 0);				
				rect.x = clientRect.x;
				rect.y = (clientRect.y + clientRect.height) - barHeight;
				rect.width = clientRect.width;
				rect.height = barHeight;
				
				return rect;
			}
		} else {
			return super.getClientArea();
		}
	}
}
