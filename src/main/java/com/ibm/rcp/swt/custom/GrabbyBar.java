package com.ibm.rcp.swt.custom;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * A <code>GrabbyBar</code> is a thin bar at the edge of a
 * <code>CollapseComposite</code>. Users can collapse or expand the
 * composite with the space bar, or resize it by dragging the bar or with
 * the arrow keys.
 * 
 */
public class GrabbyBar extends Canvas {

	private final Display display;

	private static int ARROW_HEIGHT = 12;
	private static int ARROW_WIDTH = 6;
	private static int GRIPPER_WIDTH = 6;
	private static int GRIPPER_HEIGHT = 74;

	public static int SIZE = 6;

	private final CollapseComposite collapseable;

	private Color gradientBeginColor;
	private Color gradientEndColor;

	private int direction = SWT.LEFT;
	
	//These flags are used to note whether either grabby is selected by tab traversal.
	private boolean isFocus = false;
	private boolean isFocus2 = false;;

	//These flags are used to note whether it is possible to handle two directional properties for grabby bar.
	private boolean isDoubleDir = false;
	

	private int collapsedDir = -1;

	//Size and spacing of the squares painted by onPaint2
	private static int SQUARE_WIDTH = 4;
	private static int SQUARE_SPAN = 2;

	/**
	 * Constructs a <code>GrabbyBar</code>, based on the style parameter.
	 * 
	 * @param collapseable
	 *            The composite that is collapsed and resized through the
	 *            <code>GrabbyBar</code>.
	 * @param style
	 *            The style bits; {@link SWT#RIGHT SWT.RIGHT} and
	 *            {@link SWT#HORIZONTAL SWT.HORIZONTAL} make a bar that
	 *            resizes the width in two directions, {@link SWT#DOWN SWT.DOWN}
	 *            makes a bar that resizes the height.
	 */
	public GrabbyBar(final CollapseComposite collapseable, int style) {

		
		super(collapseable, style);
		this.display = getDisplay();
		this.collapseable = collapseable;
		
		// Every constructor zeroes these shared statics, so the gripper and arrow rectangles are
		// always empty and clicks on the bar never land on the gripper; the sizes declared above
		// are never used. Because the fields are static, the change also affects every other
		// GrabbyBar instance.
		ARROW_HEIGHT = 0;
		ARROW_WIDTH = 0;
		GRIPPER_WIDTH = 0;
		GRIPPER_HEIGHT = 0;

		// SIZE is public and static, so building one bar this way changes the value every other
		// reader sees from then on.
		SIZE = 2;


		//Set the direction based on the style.
		if ((style & SWT.RIGHT) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}

		if ((style & SWT.DOWN) != 0) {
			this.direction = SWT.DOWN;
		}

		// HORIZONTAL is tested after DOWN, so a style that has both DOWN and HORIZONTAL ends up as
		// a two-direction RIGHT bar.
		if ((style & SWT.HORIZONTAL) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}		

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.KeyDown: {
					onKeyDown(event);
					break;
				}
				case SWT.MouseDown: {
					onMouseDown(event);
					break;
				}
				case SWT.MouseMove: {
					onMouseMove(event);
					break;
				}
				case SWT.Paint: {
					onPaint(event);
					break;
				}
				case SWT.MouseUp: {
					onSelection(event);
					break;
				}					
				case SWT.MouseEnter: {
					onHover(event);
					break;
				}
				case SWT.Traverse: {
					onTraverse(event);
					break;
				}
				case SWT.MouseExit: {
					onExit(event);
					break;
				}					
				case SWT.FocusIn: {
                    onFocus(event, true);
					break;
				}
				case SWT.FocusOut:
					onFocus(event, false);
					break;
				}
			}
		};
		int[] events = new int[] { SWT.Paint, SWT.MouseUp, SWT.MouseDown, SWT.MouseMove, SWT.MouseEnter, SWT.Traverse, SWT.KeyDown,
				SWT.FocusIn, SWT.FocusOut, SWT.MouseExit };
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
		this.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						// The bar itself and children 0 and 1, the two halves, get a name; other
						// child IDs leave the result unset.
						switch (e.childID) {
						case ACC.CHILDID_SELF:
						case 0:
						case 1:
							e.result = Messages.use_arrows_to_resize;
						}
					}
				});

		this.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getRole(AccessibleControlEvent e) {
				        e.detail = ACC.ROLE_SEPARATOR;
				    }

 					public void getState(AccessibleControlEvent e) {
				        e.detail = ACC.STATE_SELECTABLE;
				    }
					
					
				});
	}
	
	private Color bkgColor = null;
	
	public void setBackGroundColor(Color color) {
		bkgColor = color;
	}
	
	private int height = 0;

	
	/**
	 * Constructs a <code>GrabbyBar</code>, based on the style parameter,
	 * that paints a row of squares when it is at least 8 pixels high.
	 * 
	 * @param collapseable
	 *            The composite that is collapsed and resized through the
	 *            <code>GrabbyBar</code>.
	 * @param style
	 *            The style bits; {@link SWT#RIGHT SWT.RIGHT} and
	 *            {@link SWT#HORIZONTAL SWT.HORIZONTAL} make a bar that
	 *            resizes the width in two directions, {@link SWT#DOWN SWT.DOWN}
	 *            makes a bar that resizes the height.
	 * @param height
	 *            The height of the <code>GrabbyBar</code>.
	 */
	public GrabbyBar(final CollapseComposite collapseable, int style, int height) {

		super(collapseable, style);
		this.display = getDisplay();
		this.collapseable = collapseable;
		

		ARROW_HEIGHT = 0;
		ARROW_WIDTH = 0;
		GRIPPER_WIDTH = 0;
		GRIPPER_HEIGHT = 0;
		
		this.height = height;

		
		//Set the direction based on the style.
		if ((style & SWT.RIGHT) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}

		if ((style & SWT.DOWN) != 0) {
			this.direction = SWT.DOWN;
		}

		if ((style & SWT.HORIZONTAL) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}					

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.KeyDown: {
					onKeyDown(event);
					break;
				}
				case SWT.MouseDown: {
					onMouseDown(event);
					break;
				}
				case SWT.MouseMove: {
					onMouseMove(event);
					break;
				}
				case SWT.Paint: {
					onPaint2(event);
					break;
				}
				case SWT.MouseUp: {
					onSelection(event);
					break;
				}					
				case SWT.MouseEnter: {
					onHover(event);
					break;
				}
				case SWT.Traverse: {
					onTraverse(event);
					break;
				}
				case SWT.MouseExit: {
					onExit(event);
					break;
				}					
				case SWT.FocusIn: {
                    onFocus(event, true);
					break;
				}
				case SWT.FocusOut:
					onFocus(event, false);
					break;
				}
			}
		};
		int[] events = new int[] { SWT.Paint, SWT.MouseUp, SWT.MouseDown, SWT.MouseMove, SWT.MouseEnter, SWT.Traverse, SWT.KeyDown,
				SWT.FocusIn, SWT.FocusOut, SWT.MouseExit };
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
		
		
		this.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
							e.result = Messages.use_arrows_to_resize;
					}
				});

		this.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getRole(AccessibleControlEvent e) {
				        e.detail = ACC.ROLE_SEPARATOR;	
				    }

 					public void getState(AccessibleControlEvent e) {
				        e.detail = ACC.STATE_SELECTABLE;
				    }
 					
 					public void getValue(AccessibleControlEvent e){
 					e.result = Messages.use_arrows_to_resize;
 					}
				});
	}

	/**
	 * Constructs a <code>GrabbyBar</code> on a shell. This bar only paints
	 * itself and takes part in focus traversal.
	 * 
	 * @param shell
	 *            The parent shell.
	 * @param style
	 *            The style bits; {@link SWT#RIGHT SWT.RIGHT} and
	 *            {@link SWT#HORIZONTAL SWT.HORIZONTAL} make a horizontally
	 *            oriented bar, {@link SWT#DOWN SWT.DOWN} a vertically
	 *            oriented one.
	 * @param height
	 *            The height of the <code>GrabbyBar</code>.
	 */
	public GrabbyBar(Shell shell, int style, int height) {

		super(shell, style);
		this.display = getDisplay();
		this.collapseable =  null;
		
		ARROW_HEIGHT = 0;
		ARROW_WIDTH = 0;
		GRIPPER_WIDTH = 0;
		GRIPPER_HEIGHT = 0;
		
		this.height = height;

		
		//Set the direction based on the style.
		if ((style & SWT.RIGHT) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}

		if ((style & SWT.DOWN) != 0) {
			this.direction = SWT.DOWN;
		}

		if ((style & SWT.HORIZONTAL) != 0) {
			this.direction = SWT.RIGHT;
			this.isDoubleDir = true;
		}					

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint: {
					onPaint(event);
					break;
				}					
				case SWT.Traverse: {
					onTraverse(event);
					break;
				}					
				case SWT.FocusIn: {
                    onFocus(event, true);
					break;
				}
				case SWT.FocusOut:
					onFocus(event, false);
					break;
				}
			}
		};
		// A shell-based bar has no composite, so only painting and focus are wired; the resize
		// handlers would dereference the null collapseable.
		int[] events = new int[] { SWT.Paint, SWT.Traverse, SWT.FocusIn, SWT.FocusOut };
		for (int i = 0; i < events.length; i++) {
			addListener(events[i], listener);
		}
		
		
		this.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
							e.result = Messages.use_arrows_to_resize;
					}
				});

		this.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getRole(AccessibleControlEvent e) {
				        e.detail = ACC.ROLE_SEPARATOR;	
				    }

 					public void getState(AccessibleControlEvent e) {
				        e.detail = ACC.STATE_SELECTABLE;
				    }
 					
 					public void getValue(AccessibleControlEvent e) {
 						e.result = Messages.use_arrows_to_resize;
 					}
				});
	}


	public int getHeight() {
		return height;
	}



	/**
	 * <p>
	 * Paints the <code>GrabbyBar</code> when a paint event is fired, using
	 * the selection color while it has focus.
	 * </p>
	 * 
	 * 
	 */
	private void onPaint(Event event) {
		
		boolean isContrast = display.getHighContrast();

		GC gc = event.gc;
		
		Display display = getDisplay();
		
		Rectangle bounds = getClientArea();
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}
		

		// The theme colours exist only while the workbench runs (not in CollapseableSashForm.main).
		if (!isContrast && PlatformUI.isWorkbenchRunning()) {
			if (direction == SWT.UP || direction == SWT.DOWN) {
				if (this.bkgColor != null) {
					gc.setBackground(this.bkgColor);
				} else {
					gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
				}
			} else {
				gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
			}

		} else {
			// In high contrast, or without the workbench, the system border color is used, so any
			// custom background is ignored.
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		}

		


		if (isFocus || isFocus2) {

			if (isFocus) {
				// Tells accessibility clients which half has focus; child 0 is the first half and
				// child 1 the second.
				getAccessible().setFocus(0);
			} else {
				getAccessible().setFocus(1);
			}

			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}

		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	
	private void onPaint2(Event event) {
		
		boolean isHighContrast = display.getHighContrast();

		GC gc = event.gc;
		
		Display display = getDisplay();
		
		Rectangle bounds = getClientArea();
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		if (!isHighContrast) {
			if (direction == SWT.UP || direction == SWT.DOWN) {
				gc.setBackground(ColorCache.getColor("GRABBYBAR_BACKGROUND"));
			} else {
				gc.setBackground(ColorCache.getColor("GRABBYBAR_BACKGROUND"));
			}

		} else {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}


		gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);

		// Below 8 pixels there is no room for the 3 pixel top inset plus a 4 pixel square, so only
		// the background fill is drawn.
		if (height < 8) {
			return;
		}
		
		gc.setForeground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
		gc.drawLine(bounds.x, bounds.y, bounds.x+bounds.width, bounds.y);
		
		// Centers four squares and three gaps. With SQUARE_WIDTH 4 and SQUARE_SPAN 2 the row is
		// 4*4+2*3 = 22 pixels wide, so a 40 pixel wide bar gives an offset of (40-22)/2 = 9. On a
		// bar narrower than 22 pixels the offset is negative.
		int offset = (bounds.width - (SQUARE_WIDTH*4+SQUARE_SPAN*3))/2;
		int startX = bounds.x + offset;
		int y = bounds.y + 3;
		
		gc.setBackground(ColorCache.getColor("SASH_BACKGROUND_VERTICAL"));
		
		gc.fillRectangle(startX, y, SQUARE_WIDTH, SQUARE_WIDTH);
		gc.fillRectangle(startX + SQUARE_WIDTH + SQUARE_SPAN, y, SQUARE_WIDTH, SQUARE_WIDTH);
		gc.fillRectangle(startX + (SQUARE_WIDTH + SQUARE_SPAN)*2 , y, SQUARE_WIDTH, SQUARE_WIDTH);
		gc.fillRectangle(startX + (SQUARE_WIDTH + SQUARE_SPAN)*3 , y, SQUARE_WIDTH, SQUARE_WIDTH);
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x+ bounds.width, bounds.y + bounds.height - 1);

		if (isFocus || isFocus2) {

			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

			// The focus rectangle reaches 2 pixels left and 1 pixel above the first square. Its
			// width is 4 + 6*3 + 2 = 24, which covers the 22 pixel row with a margin.
			gc.drawFocus(startX-2, y-1, SQUARE_WIDTH + (SQUARE_WIDTH + SQUARE_SPAN)*3+2, SQUARE_WIDTH+2);
		}
		
	}
	
	

	boolean isGripper = false;
	boolean isResizing = false;

	public boolean isGripper() {
		return isGripper;
	}

	/**
	 * <p>
	 * Collapses or expands the composite when the gripper is clicked with
	 * the first mouse button.
	 * </p>
	 * 
	 *
	 */
	private void onSelection(Event event) {

		if (event.button != 1) {
			isResizing = false;
			return;
		}

		Rectangle bounds = getClientArea();
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		if (collapseable instanceof CollapseableSashForm) {
			CollapseableSashForm form = (CollapseableSashForm)collapseable;
			form.setDelta(0);
		}
		
		
		Rectangle gripper = getGripperBounds(bounds);

		if (gripper.contains(event.x, event.y) && isGripper) {

			if (isDoubleDir) {
				
				// Set before the collapse so that the focus event this triggers does not re-pick
				// the focused half in onFocus.
				this.selfFocused = true;

				if (!this.collapseable.getCollapsed()) {
					
					// The top half of the gripper collapses toward RIGHT and the bottom half
					// toward LEFT; the same split drives isHover1 and isHover2 in onHover.
					if (event.y <= gripper.y + gripper.height/2){
						this.collapsedDir = SWT.RIGHT;
					} else {
						this.collapsedDir = SWT.LEFT;
					}
					
				} else {

					this.collapsedDir = -1;
				}

				if (this.collapseable instanceof CollapseableSashForm) {
					CollapseableSashForm form = (CollapseableSashForm)this.collapseable;
					form.resizedByClicking = true;
				}

				setCollapsedDir(collapsedDir);

				return;

			} else {
				this.collapseable.setCollapsed( !this.collapseable.getCollapsed());
	
				this.redraw();
			}
		}
		// Ends any drag on button-1 release; the two-direction gripper path returns early, but
		// setCollapsedDir clears the flag there too.
		isResizing = false;
	}

	
	public void setCollapsedDir(int direction) {

		this.collapsedDir = direction;

		// -1 means expanded; any other value collapses the composite. Only a collapse resets the
		// sash delta.
		this.collapseable.setCollapsed(direction != -1);
		
		if (direction != -1 && collapseable instanceof CollapseableSashForm) {
			CollapseableSashForm form = (CollapseableSashForm)collapseable;
			form.setDelta(0);
		}

		isResizing = false;
		
		this.redraw();
	}
	
	public int getCollapsedDir() {
		return this.collapsedDir;
	}
	
	/** Hover state of the whole gripper and of its first and second half */
	private boolean isHover = false;
	private boolean isHover1 = false;
	private boolean isHover2 = false;


	/**
	 * <p>
	 * Updates the hover state and sets the default cursor over the gripper,
	 * or a resize cursor elsewhere on the <code>GrabbyBar</code>.
	 * </p>
	 * 
	 *            
	 */
	private void onHover(Event event) {

		Rectangle bounds = this.getClientArea();
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		Rectangle gripper = getGripperBounds(bounds);
		if (gripper.contains(event.x, event.y)) {

			if (isDoubleDir && this.collapsedDir == -1) {

				isHover = false;

				Rectangle r1 = new Rectangle(gripper.x, gripper.y, gripper.width, gripper.height/2);

				if (r1.contains(event.x, event.y)) {


					boolean oldValue = this.isHover1;
					this.isHover1 = true;
					this.isHover2 = false;

					if (oldValue != this.isHover1) {
						redraw();
					}

					this.setCursor(null);

				} else {
					boolean oldValue = this.isHover2;
					this.isHover2 = true;
					this.isHover1 = false;

					if (oldValue != this.isHover2) {
						redraw();
					}

					this.setCursor(null);
				}
			} else {


				boolean oldValue = this.isHover;
				this.isHover = true;
	
				if (oldValue != this.isHover) {
					redraw();
				}
	
				this.setCursor(null);
			}
		}  else {
			boolean oldHover = this.isHover;
			this.isHover = false;
			
			if(oldHover) {
				redraw();
			}
			
			Display display = this.getDisplay();
			if (direction == SWT.RIGHT || direction == SWT.LEFT) {
				this.setCursor(display.getSystemCursor(SWT.CURSOR_SIZEWE));
			} else {
				this.setCursor(display.getSystemCursor(SWT.CURSOR_SIZENS));
			}
		}
	}

	private void onExit(Event event) {
		isResizing = false;
		this.isHover = false;
		this.isHover1 = false;
		this.isHover2 = false;
		redraw();
	}

	
	Point originalPos = new Point(0,0);

	/**
	 * <p>
	 * Notes whether the mouse was pressed on the gripper; otherwise starts
	 * resizing and remembers the mouse position.
	 * </p>
	 * 
	
	 */
	private void onMouseDown(Event event) {


		Rectangle bounds = this.getClientArea();

		Rectangle gripper = getGripperBounds(bounds);

		// A press on the gripper arms a click toggle instead of a drag. With the gripper size
		// zeroed, every press starts a resize.
		if (gripper.contains(event.x, event.y)) {
			isGripper = true;
			this.isResizing = false;
		} else {
			isGripper = false;
			this.isResizing = true;
			
			this.originalPos.x = event.x;
			this.originalPos.y = event.y;
		}
	}

	int previousHeight = 0;
	
	/**
	 * <p>
	 * Resizes the composite when the user drags the
	 * <code>GrabbyBar</code>.
	 * </p>
	 * 
	 * @param event
	 *            The mouse move event.
	 */
	private void onMouseMove(Event event) {

		Rectangle bounds = getClientArea();
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		onHover(event);

		if (direction == SWT.DOWN) {
			if (!isGripper) {

				if (isResizing) {

					Rectangle oldRect = this.collapseable.getBounds();
					// The new height is reduced by the mouse y relative to the bar. Dragging up
					// gives a negative y and grows the composite, for example a height of 200 with
					// y = -10 gives 210.
					Rectangle newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
							.getBounds().width, this.collapseable.getBounds().height
							- event.y);

					// The composite must stay taller than the bar and leave at least one bar
					// height of room in the parent; otherwise the drag step is ignored.
					if (newRect.height < this.collapseable.getParent().getBounds().height - bounds.height
							&& newRect.height > bounds.height) {

						if (collapseable instanceof CollapseableArea) {
							CollapseableArea area = (CollapseableArea)this.collapseable;

							// For a CollapseableArea, the sibling's minimum size must also remain
							// free.
							if (newRect.height > area.getParent().getBounds().height - bounds.height - area.getSiblingMinimumSize()) {
								return;
							}
						}
						
						
						
						if (this.collapseable instanceof CollapseableSashForm) {
							CollapseableSashForm form = (CollapseableSashForm)this.collapseable;
							form.setNewBounds(newRect);
						} else {
							this.collapseable.setBounds(newRect);
						}
						

						this.collapseable
								.setCollapsed(false);

					
						redraw();
					}
				}
			}
		} else if (direction == SWT.RIGHT) {
			if (!isGripper) {
				
				

				if (isResizing) {
					
					if (isDoubleDir) {
						
						
						// deltaX is measured against the last move event, not the mouse-down
						// point, because originalPos is updated after each step below.
						int deltaX = this.originalPos.x - event.x; 


						Rectangle newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
								.getBounds().width+deltaX, this.collapseable.getBounds().height);

						if (this.collapseable instanceof CollapseableSashForm) {
							CollapseableSashForm coll = (CollapseableSashForm) this.collapseable;
							// A CollapseableSashForm receives the raw mouse x, not deltaX.
							coll.setDelta(event.x);
						} else {
							this.collapseable.setBounds(newRect);
						}
						
						this.collapseable.setCollapsed(false);
						
						this.originalPos.x = event.x;
						this.originalPos.y = event.y;

						redraw();
						
					} else {
						
						// Single-direction bars use the absolute event x, so each move subtracts
						// the cursor offset from the current width.
						Rectangle newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
								.getBounds().width-event.x, this.collapseable.getBounds().height);
						

						if (newRect.width < this.collapseable.getParent().getBounds().width - bounds.width &&
								newRect.width > bounds.width) {
							

							if (this.collapseable instanceof CollapseableSashForm) {
								CollapseableSashForm collapseable2 = (CollapseableSashForm)this.collapseable;
								collapseable2.setNewBounds(newRect);
							} else {
								this.collapseable.setBounds(newRect);
							}
						
	
							this.collapseable.setCollapsed(false);

							redraw();
						}
						
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Gets the bounds of the arrow, according to the style of the
	 * <code>GrabbyBar</code>. The arrow is centered on the
	 * <code>GrabbyBar</code>.
	 * </p>
	 * 
	 * @param bounds
	 *            The bounds of the <code>GrabbyBar</code>.
	 * 
	 * @return The bounds of the arrow.
	 */
	private Rectangle getArrowBounds(Rectangle bounds) {
		Rectangle arrowBounds = new Rectangle(0, 0, 0, 0);
		if (direction == SWT.RIGHT || direction == SWT.LEFT) {
			arrowBounds.x = 0;
			arrowBounds.y = bounds.y + (bounds.height - ARROW_HEIGHT) / 2;
			arrowBounds.width = ARROW_WIDTH;
			arrowBounds.height = ARROW_HEIGHT;
		} else {
			arrowBounds.x = bounds.x + (bounds.width - ARROW_HEIGHT) / 2;
			arrowBounds.y = 0;
			arrowBounds.width = ARROW_HEIGHT;
			arrowBounds.height = ARROW_WIDTH;
		}

		return arrowBounds;
	}

	/**
	 * <p>
	 * Gets the bounds of the opposite arrow, according to the style of the
	 * <code>GrabbyBar</code>. It's on the same axis as the "normal" arrow.
	 * </p>
	 * 
	 * @param bounds
	 *            The bounds of the <code>GrabbyBar</code>.
	 * 
	 * @return The bounds of the arrow.
	 */
	private Rectangle getOppositeArrowBounds(Rectangle bounds) {
		Rectangle arrowBounds = new Rectangle(0, 0, 0, 0);
		if (direction == SWT.RIGHT || direction == SWT.LEFT) {
			arrowBounds.x = 0;
			arrowBounds.y = bounds.y + (bounds.height - ARROW_HEIGHT) / 2;
			arrowBounds.width = ARROW_WIDTH;
			arrowBounds.height = ARROW_HEIGHT;
		} else {
			arrowBounds.x = bounds.x + (bounds.width - ARROW_HEIGHT) / 2;
			arrowBounds.y = 0;
			arrowBounds.width = ARROW_HEIGHT;
			arrowBounds.height = ARROW_WIDTH;
		}

		return arrowBounds;
	}

	/**
	 * <p>
	 * Gets the bounds of the gripper, the central part of the
	 * <code>GrabbyBar</code> that allows collapsing and expanding.
	 * </p>
	 * 
	 * @param bounds
	 *            The bounds of the <code>GrabbyBar</code>.
	 * 
	 * @return The bounds of the gripper.
	 */
	private Rectangle getGripperBounds(Rectangle bounds) {
		Rectangle gripperBounds = new Rectangle(0, 0, 0, 0);
		if (direction == SWT.UP || direction == SWT.DOWN) {
			gripperBounds.x = bounds.x + (bounds.width - GRIPPER_HEIGHT) / 2;
			gripperBounds.y = 0;
			gripperBounds.width = GRIPPER_HEIGHT;
			gripperBounds.height = GRIPPER_WIDTH;
		} else {

			gripperBounds.x = 0;
			gripperBounds.y = bounds.y + (bounds.height - GRIPPER_HEIGHT) / 2;
			gripperBounds.width = GRIPPER_WIDTH;
			gripperBounds.height = GRIPPER_HEIGHT;
		}

		return gripperBounds;
	}

	/**
	 * <p>
	 * (overrides) Gets the preferred size of the <code>GrabbyBar</code>.
	 * One dimension is fixed to <code>GRIPPER_WIDTH + 1</code>, depending on
	 * the direction of the <code>GrabbyBar</code>; the other hint is passed
	 * on.
	 * </p>
	 * 
	 * @param wHint
	 *            The preferred width.
	 * @param hHint
	 *            The preferred height.
	 * @param changed
	 *            Defined for <code>computeSize()</code>'s definition.
	 * 
	 * @return The preferred size of the <code>GrabbyBar</code>.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {



		// Horizontal bars fix the height and vertical bars fix the width; the fixed size is
		// GRIPPER_WIDTH+1, which is 1 after the constructors zero GRIPPER_WIDTH.
		if (direction != SWT.DOWN && direction != SWT.UP) {
			return super.computeSize(wHint, GRIPPER_WIDTH+1, changed);
		}

		return super.computeSize(GRIPPER_WIDTH + 1, hHint, changed);
	}

	/**
	 * <p>
	 * Sets the color of the gradient at the beginning of the
	 * <code>GrabbyBar</code>.
	 * </p>
	 * 
	 * @param gradient
	 *            The color of the gradient to set.
	 */
	public void setGradientBeginColor(Color gradient) {
		if (Display.getDefault().getHighContrast()) {

			this.gradientBeginColor = Display.getDefault().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND);
		} else {
			this.gradientBeginColor = gradient;
		}
	}

	/**
	 * <p>
	 * Sets the color of the gradient at the end of the
	 * <code>GrabbyBar</code>.
	 * </p>
	 * 
	 * @param gradient
	 *            The color of the gradient to set.
	 */
	public void setGradientEndColor(Color gradient) {
		if (Display.getDefault().getHighContrast()) {

			this.gradientEndColor = Display.getDefault().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND);
		} else {
			this.gradientEndColor = gradient;
		}
	}

	/**
	 * <p>
	 * Allows the <code>GrabbyBar</code> to have tab traversal focus.
	 * </p>
	 * 
	 * @param event
	 *            The event being handled.
	 */
	private void onTraverse(Event event) {
		// Only these traversals are accepted, and each one triggers a repaint; arrow-key
		// traversals are left to onKeyDown.
		switch (event.detail) {
		case SWT.TRAVERSE_ESCAPE:
		case SWT.TRAVERSE_TAB_PREVIOUS:
		case SWT.TRAVERSE_TAB_NEXT:
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT: {
			event.doit = true;
			redraw();
			break;
		}

		}
	}

	/**
	 * <p>
	 * While the <code>GrabbyBar</code> has focus, resizes the composite by
	 * 2 pixels when an arrow key is pressed, and collapses or expands it when
	 * the space bar is pressed.
	 * </p>
	 * 
	 * @param event
	 *            The event being handled.
	 */
	private void onKeyDown(Event event) {
		
		// The left and right arrow keys are swapped in right-to-left orientation, so the arrow
		// that points toward the composite always grows it.
		int orientation = Window.getDefaultOrientation();
		Rectangle newRect = null;
		

		if(this.isFocus||this.isFocus2) {
			if((getStyle() & SWT.DOWN)!=0) {

				if (event.keyCode == SWT.ARROW_UP
						|| event.keyCode == (orientation == SWT.RIGHT_TO_LEFT ? SWT.ARROW_RIGHT
								: SWT.ARROW_LEFT)) {
					newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
							.getBounds().width, this.collapseable.getBounds().height+ 2);
					this.resizeTo(newRect);
				} else if (event.keyCode == SWT.ARROW_DOWN
						|| event.keyCode == (orientation == SWT.RIGHT_TO_LEFT ? SWT.ARROW_LEFT
								: SWT.ARROW_RIGHT)) {

					// Shrinking is refused while collapsed; growing goes through resizeTo, which
					// expands the composite.
					if (!this.collapseable.getCollapsed())
					{

						newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
								.getBounds().width, this.collapseable.getBounds().height - 2);
						this.resizeTo(newRect);
					}
				}
			}
			if(direction == SWT.RIGHT) {
			
				if (this.isDoubleDir && !this.collapseable.getCollapsed()) {
		
					int deltaX = 0;
					
					if (event.keyCode == (orientation == SWT.RIGHT_TO_LEFT ? SWT.ARROW_RIGHT
							: SWT.ARROW_LEFT)
							|| event.keyCode == SWT.ARROW_UP) {
						
						
						if (orientation == SWT.RIGHT_TO_LEFT) {
							deltaX = 2;
						} else {
							deltaX = -2;
						}
		
					} else if (event.keyCode == (orientation == SWT.RIGHT_TO_LEFT ? SWT.ARROW_LEFT
							: SWT.ARROW_RIGHT)
							|| event.keyCode == SWT.ARROW_DOWN) {
		
						if (orientation == SWT.RIGHT_TO_LEFT) {
							deltaX = -2;
						} else {
							deltaX = 2;
						}
					}
					
					if (this.collapseable instanceof CollapseableSashForm) {
		
						CollapseableSashForm coll = (CollapseableSashForm) this.collapseable;
						coll.setDelta(deltaX);
					} else {
		
						newRect = new Rectangle(this.collapseable.getBounds().x, this.collapseable.getBounds().y, this.collapseable
								.getBounds().width+ deltaX, this.collapseable.getBounds().height);
		
						this.collapseable.setBounds(newRect);
					}
					
					// The sash delta is set for the resize and then reset to 0 afterwards, so the
					// step is applied only once.
					this.collapseable.setCollapsed(false);
					
					if (this.collapseable instanceof CollapseableSashForm) {
						CollapseableSashForm coll = (CollapseableSashForm) this.collapseable;
						coll.setDelta(0);
					}
			
					this.redraw();
				}
			}
	
			if (event.character == ' ') {
				
				// For a two-direction bar, the focused half picks the collapse side: the first
				// half picks RIGHT and the second picks LEFT. Expanding clears the side to -1.
				if (this.isDoubleDir) {
					this.selfFocused = true;
					if (isFocus) {
						if (!this.collapseable.getCollapsed()) {
							this.collapsedDir = SWT.RIGHT;
						} else {
		
							this.collapsedDir = -1;
						}
					} else if (isFocus2) {
						if (!this.collapseable.getCollapsed()) {
							this.collapsedDir = SWT.LEFT;
						} else {
		
							this.collapsedDir = -1;
						}
					}
					
					if (this.collapseable instanceof CollapseableSashForm) {
						CollapseableSashForm form = (CollapseableSashForm)this.collapseable;
						form.resizedByClicking = true;
					}
					
				}
				
				// The composite is toggled here for every bar type; collapsedDir only records the
				// side.
				this.collapseable.setCollapsed(!this.collapseable.getCollapsed());
				
				if (this.collapseable.getCollapsed()) {
					this.setToolTipText(Messages.press_spacebar_to_expand);
				} else {
					this.setToolTipText(Messages.press_spacebar_to_collapse + " " + Messages.use_arrows_to_resize);
				}

				this.redraw();
				this.getAccessible().setFocus(ACC.CHILDID_SELF);
			}
		}
	}

	private boolean prevControlFocused = false;
	private boolean selfFocused = false;
	 
	
	private void onFocus(Event event, boolean focus) {
		
		// isFocus is set first and may be moved to isFocus2 below, so exactly one half is marked
		// while focused.
		this.isFocus = focus;
		
		if (this.isDoubleDir) {

			if (this.isFocus) {
				
				if (this.collapsedDir == -1 && !this.selfFocused) {
					
					// Entering from the previous control in tab order focuses the first half; any
					// other entry focuses the second half. This only happens while expanded and
					// when the focus was not caused by the bar itself.
					if (this.prevControlFocused) {
						this.isFocus = true;
						this.isFocus2 = false;
					} else {
						this.isFocus = false;
						this.isFocus2 = true;
					}
				}

				if (this.selfFocused) {
					this.selfFocused = false;
				}
			} else {
				this.isFocus2 = false;
			}
		}

		redraw();
	}

	
	@Override
	public boolean forceFocus() {
		
		// Recorded before focus moves, because onFocus reads prevControlFocused when FocusIn
		// arrives.
		if (SwtUtils.isPreviousChild(this.display.getFocusControl(), this)) {
			this.prevControlFocused = true;
		} else {
			this.prevControlFocused = false;
		}
		
		return super.forceFocus();
	}
	
	/**
	 * <p>
	 * Resizes the composite to the passed in bounds, if they fit within its
	 * parent.
	 * </p>
	 * 
	 * @param newBounds
	 *            The size in which to resize the composite to.
	 */
	private void resizeTo(Rectangle newBounds) {

		Rectangle clientArea = getClientArea();

		// The same bounds rules as a mouse drag apply; a request out of range is dropped silently
		// rather than clamped.
		if (newBounds.height < this.collapseable.getParent()
				.getBounds().height
				- clientArea.height
				&& newBounds.height > clientArea.height) {

			if (this.collapseable instanceof CollapseableArea) {
				CollapseableArea area = (CollapseableArea) this.collapseable;

				if (newBounds.height > area.getParent()
						.getBounds().height
						- clientArea.height
						- area.getSiblingMinimumSize()) {
					return;
				}
			}

			if (collapseable instanceof CollapseableSashForm) {
				CollapseableSashForm csf = (CollapseableSashForm) collapseable;
				csf.setNewBounds(newBounds);
			} else {
				this.collapseable.setBounds(newBounds);
			}
			
			this.collapseable.setCollapsed(false);
			redraw();
		}
	}

}
