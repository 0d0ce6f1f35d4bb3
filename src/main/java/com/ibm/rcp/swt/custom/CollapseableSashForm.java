/*
 * Lays out two sibling controls on either side of a GrabbyBar, or a bar above one control when the
 * style lacks SWT.RIGHT, and lets one side collapse so the other takes its space. Most of the work
 * is in layout(). In SWT.RIGHT style with three children it either places the kept sibling beside
 * the bar or splits the width by weights, drag delta or the remembered collapse size. The fields
 * collapsed, prevDir, sizeToRemove, expandedHeight and resized carry state from one layout to the
 * next. setCollapsed, setMaximizedControl and collapse change that state and then force a layout,
 * which may also rewrite the parent's layout hints and widen or narrow the shell.
 */
package com.ibm.rcp.swt.custom;

import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

// 
//  CollapseableSashForm is basically a Composite which includes a GrabbyBar
//  "sash" and two children. The children sit side by side or stacked.
public class CollapseableSashForm extends CollapseComposite {
	// default minimum size of each sibling
	private static int MINWIDTH = 20;

	GrabbyBar collapseBar;
	boolean collapsed = false;
	int expandedHeight = 150;
	private int minSibSize = MINWIDTH;
	private boolean atRight = false;

	/**
	 * Demo: a right-style form holding a text and a button, weighted 1:2, with the button
	 * maximized; pressing the button clears the maximized control again.
	 */
	public static void main(String args[]) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final CollapseableSashForm form = new CollapseableSashForm(shell, SWT.RIGHT);
		form.setWindowResizeOnCollapse(true);
		new Text(form, SWT.NONE).setText("whatever");
		Button button = new Button(form, SWT.NONE);
		button.setText("nope");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				form.setMaximizedControl(null);
			}
		});
		form.setWeights(new int[] { 1, 2 });
		form.setMaximizedControl(button);
		shell.setSize(300, 400);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Sets the bar colours from ColorCache keys when the workbench runs, and from system colours
	 * otherwise. Resize events re-run layout(false), which leaves the parent's layout data
	 * untouched.
	 */
	public CollapseableSashForm(Composite parent, int style) {
		super(parent, style);
		this.collapseBar = new GrabbyBar(this, style);

		if (PlatformUI.isWorkbenchRunning()) {
			collapseBar.setForeground(ColorCache
                    .getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setBackground(ColorCache
                    .getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientBeginColor(ColorCache
                    .getColor("WINDOW_STATUS_BACKGROUND"));
			collapseBar.setGradientEndColor(ColorCache
                    .getColor("TEXT_BACKGROUND"));
		} else {
			collapseBar.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			collapseBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			collapseBar.setGradientBeginColor(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			collapseBar.setGradientEndColor(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Resize:
					onResize();
					break;
				}
			}
		};
		int[] resizeEvents = new int[] { SWT.Dispose, SWT.Resize };
		for (int i = 0; i < resizeEvents.length; i++) {
			this.addListener(resizeEvents[i], listener);
		}
	}

	/**
	 * When true, collapsing shrinks the layout area by the removed side's width, and layout calls
	 * resizeShell to change the shell by sizeToRemove.
	 */
	boolean resize = false;

	public void setWindowResizeOnCollapse(boolean resize) {
		this.resize = resize;
	}

	public GrabbyBar getGrabbyBar() {
		return this.collapseBar;
	}

	public void setSiblingMinimumSize(int minSibSize) {
		this.minSibSize = minSibSize;
	}

	public int getSiblingMinimumSize() {
		return minSibSize;
	}

	public void onResize() {
		layout(false);
	}

	@Override
	public boolean getCollapsed() {
		return this.collapsed;
	}

	/**
	 * Before leaving the expanded state, it records the size to restore: in SWT.RIGHT style the
	 * last removed width, otherwise the current height. Clearing resized on a real state change
	 * lets resizeShell adjust the shell once for this transition.
	 */
	@Override
	public void setCollapsed(boolean collapsed) {
		if (!this.collapsed) {
			if ((getStyle() & SWT.RIGHT) != 0) {
				this.expandedHeight = this.sizeToRemove;
			} else {
				this.expandedHeight = this.getBounds().height;
			}
		}
		if (this.collapsed != collapsed) {
			this.resized = false;
		}
		this.collapsed = collapsed;

		CollapseableSashForm.this.layout(true);
	}

	/**
	 * Copies the collapse state into the parent's layout data. GridData takes widthHint or
	 * heightHint and FormData takes width or height, chosen by the RIGHT or BOTTOM style. Each
	 * gets GrabbyBar.SIZE when collapsed and expandedHeight otherwise. Other layout data is left
	 * as is, but the parent is always re-laid.
	 */
	private void layoutParent() {
		Object layoutData = this.getLayoutData();
		if (layoutData instanceof GridData) {
			GridData data = (GridData) layoutData;
			if ((getStyle() & SWT.RIGHT) != 0) {
				if (collapsed) {
					data.widthHint = GrabbyBar.SIZE;
				} else {
					data.widthHint = expandedHeight;
				}
			} else if ((getStyle() & SWT.BOTTOM) != 0) {
				if (collapsed) {
					data.heightHint = GrabbyBar.SIZE;
				} else {
					data.heightHint = expandedHeight;
				}
			}
			this.setLayoutData(data);
		} else if (layoutData instanceof FormData) {
			FormData data = (FormData) layoutData;
			if ((getStyle() & SWT.RIGHT) != 0) {
				if (collapsed) {
					data.width = GrabbyBar.SIZE;
				} else {
					data.width = expandedHeight;
				}
			} else if ((getStyle() & SWT.BOTTOM) != 0) {
				if (collapsed) {
					data.height = GrabbyBar.SIZE;
				} else {
					data.height = expandedHeight;
				}
			}
			this.setLayoutData(data);
		}
		getParent().layout();
	}

	@Override
	public void layout(boolean force) {
		// A zero-width area, for example before the first sizing, skips all placement.
		Rectangle area = getClientArea();
		if (area.width == 0)
			return;
		// Focus is read before the bounds change so that it can be handed back to the bar at the
		// end.
		boolean hasFocus = collapseBar.isFocusControl();
		if ((getStyle() & SWT.RIGHT) != 0) {
			// In this branch children[1] and children[2] are treated as the left and right
			// siblings; any other child count places nothing.
			Control[] children = this.getChildren();
			if (children != null && children.length == 3) {
				Rectangle leftRect = children[1].getBounds();
				Rectangle rightRect = children[2].getBounds();
				// Both sides start from the drag delta. prevDir2 keeps the direction from before
				// this call, because the branches below overwrite prevDir.
				int leftAdd = this.delta;
				int rightAdd = this.delta;
				int prevDir2 = this.prevDir;
				if (collapsed) {
					if (collapseBar.getCollapsedDir() == SWT.RIGHT) {
						//collapse the right side
						this.sizeToRemove = rightRect.width;
						if (this.sizeToRemove != 0)
							expandedHeight = this.sizeToRemove;
						//the window is not shrunk on Mac with the OneUI theme
						if (!ColorCache.isOneUITheme() ||
                                !OSUtils.isMac()) {
							// The resized flag limits the shrink to once per collapse change;
							// otherwise each resize event would shrink the area again.
							if (resize && !this.resized) {
								area.width -= this.sizeToRemove;
							}
						}
						// With the bar shown, it sits at the right edge and the left sibling fills
						// the rest; the hidden sibling gets zero width at the far edge.
						if (sashVisible) {
							children[1].setBounds(area.x, area.y, area.width-GrabbyBar.SIZE, area.height);
							collapseBar.setBounds(area.x + area.width - GrabbyBar.SIZE, area.y, GrabbyBar.SIZE, area.height);
							children[2].setBounds(area.x + area.width, area.y, 0, area.height);
						} else {
							children[1].setBounds(area.x, area.y, area.width, area.height);
							children[2].setBounds(area.x + area.width, area.y, 0, area.height);
						}
						children[1].setVisible(true);
						children[2].setVisible(false);
						children[1].redraw();
						setTabList(new Control[] { children[1], collapseBar });
						if (resize)
							resizeShell();
						this.prevDir = SWT.RIGHT;
						// Example: with weights {200, 120} from an earlier drag and 80 px removed,
						// expandedHeight is raised to 120 unless atRight is set.
						if (this.weights != null) {
							if (this.expandedHeight < this.weights[1]) {
								if (!this.atRight)
									this.expandedHeight = this.weights[1];
							}
						}
						// Returning here skips the shared sizing below, the forced parent update
						// and the focus restore.
						return;
					} else if (collapseBar.getCollapsedDir() == SWT.LEFT) {
						//collapse the left side
						this.sizeToRemove = leftRect.width;
						if (this.sizeToRemove != 0)
							expandedHeight = this.sizeToRemove;
						if (resize && !this.resized) {
							area.width -= this.sizeToRemove;
						}
						if (sashVisible) {
							collapseBar.setBounds(area.x, area.y, GrabbyBar.SIZE, area.height);
							children[2].setBounds(area.x + GrabbyBar.SIZE, area.y, area.width - GrabbyBar.SIZE, area.height);
							children[1].setBounds(area.x, area.y, 0, area.height);
						} else {
							children[2].setBounds(area.x, area.y, area.width, area.height);
							children[1].setBounds(area.x, area.y, 0, area.height);
						}
						children[2].setVisible(true);
						children[1].setVisible(false);
						children[2].redraw();
						setTabList(new Control[] { collapseBar, children[2] });
						if (resize)
							resizeShell();
						this.prevDir = SWT.LEFT;
						return;
					}
				} else {
					// Negated so that resizeShell, which subtracts sizeToRemove, widens the shell
					// by the width that comes back, for example 80 becomes -80 and the shell grows
					// by 80.
					this.sizeToRemove = -this.sizeToRemove;
					int widthHint = 0;
					// Expanding after a left collapse. With no remembered size, the left width is
					// its weight share, for example a third of area.width - GrabbyBar.SIZE for
					// weights {1,2}.
					if (this.prevDir == SWT.LEFT) {
						if (this.expandedHeight == 0) {
							if (this.weights != null) {
								double ratio = (double) this.weights[0] / ((double) this.weights[0] + this.weights[1]);
								widthHint = (int) ((area.width - GrabbyBar.SIZE)* ratio);							
								this.sizeToRemove = -widthHint;
								// When the chat window preference "useTabs" is set, the shell
								// width is left unchanged on expand (preferences exist only inside
								// the platform, not in main).
								if (Platform.isRunning() && Platform.getPreferencesService().getBoolean(
										"com.ibm.collaboration.realtime.chatwindow", "useTabs", false, null)) {
									this.sizeToRemove = 0;
								}
							}
						} else {
							widthHint = this.expandedHeight;
							this.sizeToRemove = -this.expandedHeight;
						}
						leftRect.width = widthHint;
						// The right side keeps at least the remaining width. If it still spans the
						// whole area, it is cut to what is left beside the left side and the bar.
						if (rightRect.width < ((area.width - GrabbyBar.SIZE) - widthHint)) {
							rightRect.width = (area.width - GrabbyBar.SIZE) - widthHint;
						}
						if (rightRect.width == area.width) {
							rightRect.width = area.width - leftRect.width - GrabbyBar.SIZE;
						}
						rightRect.x = area.x + widthHint + GrabbyBar.SIZE;
					} else if (this.prevDir == SWT.RIGHT) {
						// Mirror of the left case, with weights[1] giving the restored right-side
						// share.
						if (this.expandedHeight == 0) {
							if (this.weights != null) {
								double ratio = (double) this.weights[1] / ((double) this.weights[0] + this.weights[1]);
								widthHint = (int) ((area.width - GrabbyBar.SIZE)* ratio);
								this.sizeToRemove = -widthHint;
								if (Platform.isRunning() && Platform.getPreferencesService().getBoolean(
										"com.ibm.collaboration.realtime.chatwindow", "useTabs", false, null)) {
									this.sizeToRemove = 0;
								}
							}
						} else {
							widthHint = this.expandedHeight;
							this.sizeToRemove = -this.expandedHeight;
						}
						if (leftRect.width < ((area.width - GrabbyBar.SIZE) - widthHint)) {
							leftRect.width = (area.width - GrabbyBar.SIZE) - widthHint;
						}
						rightRect.width = widthHint;
						rightRect.x = area.x + area.width - GrabbyBar.SIZE;
					} else {
						// No collapse before this layout. A nonzero drag delta stores the current
						// pixel widths into the weights array, which is the same array passed to
						// setWeights.
						int[] weights = this.weights;
						if (weights != null) {
							if (this.delta != 0 ) { 
								//a drag delta is set, so keep the current widths as the weights
								weights[0] = leftRect.width;
								weights[1] = rightRect.width;
							} else {								// distribute the free space by the weights
								// Example: area 400 wide, both sides 100, weights {1,2}. Then
								// space is 200 - GrabbyBar.SIZE, the left gains a third of it, and
								// rightAdd is minus the remainder.
								double space = area.width  - GrabbyBar.SIZE - (leftRect.width + rightRect.width);
								double ratio = (double) weights[0] / ((double) weights[0] + weights[1]);
								if (leftRect.width != 0) {
									leftAdd = (int) (space * ratio);
									// On a forced layout with atRight set, 40 px of the left's
									// gain goes to the right side instead.
									if (force && atRight && leftAdd!=0) {
										leftAdd -= 40;
									}
									rightAdd = -((int) space - leftAdd);
								} else {								
									leftRect.width = (int)(space * ratio);
									rightRect.width = (int)space - leftRect.width;				
								}
							}
						}
					}
					// Ensures a negative value, so that any following shell resize widens rather
					// than narrows.
					if (this.sizeToRemove > 0)
						this.sizeToRemove = -this.sizeToRemove;
					// -1 marks the expanded state for later layouts and for prevDir2.
					this.prevDir = -1;
					if (!children[1].isVisible())
						children[1].setVisible(true);
					if (!children[2].isVisible())
						children[2].setVisible(true);
				}
				// A side with no width yet, such as on the first layout, gets half the space
				// beside the bar.
				if (leftRect.width == 0) {
					leftRect.width = (area.width - GrabbyBar.SIZE) / 2;
				}
				if (rightRect.width == 0) {
					rightRect.width = (area.width - GrabbyBar.SIZE) / 2;
				}
				int barPosition = leftRect.width+leftAdd;
				//special case on Mac with the OneUI theme
				if (ColorCache.isOneUITheme() &&
                        OSUtils.isMac()) {
					if (barPosition > area.width/2) {
						if (leftAdd < 0) {
							barPosition = -leftAdd;
						}
					}
				}
				// Clamping applies only when the form was expanded before and after this call.
				// Example: with minSibSize 20 and area 300 wide, the bar stays between 20 and 280
				// - GrabbyBar.SIZE.
				if (prevDir == -1 && prevDir2 == -1) {
					if (barPosition < this.minSibSize) {
						barPosition = this.minSibSize;
					}
					if (barPosition > area.width - (this.minSibSize + GrabbyBar.SIZE)) {
						barPosition = area.width - (this.minSibSize + GrabbyBar.SIZE);
					}
				}
				int right = area.width - (barPosition + GrabbyBar.SIZE);
				// Right after a collapse is undone, the right side keeps its computed width
				// instead of filling the remainder.
				if (this.prevDir == -1 && prevDir2 != -1) {
					right = rightRect.width - rightAdd;
				}
				children[1].setBounds(area.x, area.y, barPosition, area.height);
				collapseBar.setBounds(area.x + barPosition, area.y, GrabbyBar.SIZE, area.height);
				children[2].setBounds(area.x + barPosition + GrabbyBar.SIZE, area.y, right, area.height);
				if (children[1] instanceof Composite)
					((Composite) children[1]).layout(true);
				children[1].redraw();
				if (children[2] instanceof Composite)
					((Composite) children[2]).layout(true);
				children[2].redraw();
				setTabList(new Control[] { children[1], collapseBar, children[2] });
			}
		} else {
			// Non-right style: a full-width bar on top and children[1] below it; further children
			// are not placed.
			collapseBar.setBounds(area.x, area.y, area.width, GrabbyBar.SIZE);
			Control[] children = this.getChildren();
			if (children != null && children.length > 1) {
				children[1].setBounds(area.x, area.y+GrabbyBar.SIZE, area.width, 
                        area.height-GrabbyBar.SIZE);
				if (children[1] instanceof Composite)
					((Composite) children[1]).layout();
				else
					children[1].redraw();
			}
		}
		// Only forced layouts push the new size into the parent's layout data.
		if (force) {
			layoutParent();
		}
		// A pending click-collapse resizes the shell even when window resizing is off.
		if (resize || this.resizedByClicking) {
			resizeShell();
		}
		if (hasFocus) {
			collapseBar.setFocus();
		}
	}

	/**
	 * Set by collapse; cleared by setMaximizedControl and by the first resizeShell call after it.
	 */
	protected boolean resizedByClicking = false;
	/**
	 * Positive width removed on collapse, negative width added back on expand; resizeShell
	 * subtracts it from the shell width.
	 */
	private int sizeToRemove = 0;
	private boolean resized = false;
	/**
	 * SWT.LEFT or SWT.RIGHT after a collapse in that direction, -1 while expanded.
	 */
	private int prevDir = -1;

	public void setAtRight(boolean atRight) {
		this.atRight = atRight;
	}

	/**
	 * Runs at most once per collapse change, guarded by resized. Under the Mac OneUI check it
	 * returns after clearing resizedByClicking but before setting resized.
	 */
	private void resizeShell() {
		if (this.resized) {
			return;
		}
		if (this.resizedByClicking) {
			this.resizedByClicking = false;
		}
		//the shell is not resized on Mac with the OneUI theme
		if (ColorCache.isOneUITheme() &&
                OSUtils.isMac()) {
			return;
		}
		this.resized = true;
		Shell shell = this.getShell();
		Rectangle bounds = shell.getBounds();
		bounds.width -= this.sizeToRemove;
		shell.setBounds(bounds);
		shell.layout(true);
	}

	@Override
	public Rectangle getClientArea() {
		// When collapsed without SWT.RIGHT, only a strip GrabbyBar.SIZE high along the bottom of
		// the real area is reported, so layout places the bar there.
		if (this.collapsed && (this.getStyle() & SWT.RIGHT) == 0) {
			if ((getStyle()&SWT.RIGHT) !=0) {
				Rectangle area = super.getClientArea();
				Rectangle newRect = new Rectangle(0, 0, 0, 0);
				newRect.x = area.x + area.width - GrabbyBar.SIZE;
				newRect.y = area.y;
				newRect.width = GrabbyBar.SIZE;
				newRect.height = area.height;
				return newRect;
			} else {
				Rectangle area = super.getClientArea();
				Rectangle newRect = new Rectangle(0, 0, 0, 0);
				newRect.x = area.x;
				newRect.y = area.y + area.height - GrabbyBar.SIZE;
				newRect.width = area.width;
				newRect.height = GrabbyBar.SIZE;
				return newRect;
			}
		}
		return super.getClientArea();
	}

	/**
	 * Relative shares such as {1, 2}, or pixel widths once a drag has stored them; held by
	 * reference, not copied.
	 */
	private int[] weights = null;

	public void setWeights(int[] weights) {
		this.weights = weights;
	}

	public int[] getWeights() {
		return this.weights;
	}

	/**
	 * Null clears the bar's collapse direction and re-lays this form and its parent. Child 1 maps
	 * to SWT.RIGHT and child 2 to SWT.LEFT, setting prevDir to match; any other control is
	 * ignored.
	 */
	public void setMaximizedControl(Control maxControl) {
		this.resizedByClicking = false;
		if (maxControl == null) {
			collapseBar.setCollapsedDir(-1);
			layout(true);
			getParent().layout();
			return;
		}
		Control[] children = this.getChildren();
		if (children != null && children.length == 3) {
			if (children[1].equals(maxControl)) {
				this.collapseBar.setCollapsedDir(SWT.RIGHT);
				this.prevDir = SWT.RIGHT;
				this.layout(true);
			} else if (children[2].equals(maxControl)) {
				this.collapseBar.setCollapsedDir(SWT.LEFT);
				this.prevDir = SWT.LEFT;
				this.layout(true);
			}
		}
	}

	/**
	 * Marks the collapse as click-driven, so layout resizes the shell even when
	 * setWindowResizeOnCollapse is off.
	 */
	public void collapse(int dir) {
		this.resizedByClicking = true;
		collapseBar.setCollapsedDir(dir);
		layout(true);
		getParent().layout();
	}

	/**
	 * No direction gives null, SWT.RIGHT gives child 1, and any other direction gives child 2.
	 */
	public Control getMaximizedControl() {
		if (this.collapseBar.getCollapsedDir() == -1)
			return null;
		if (this.collapseBar.getCollapsedDir() == SWT.RIGHT) {
			return getChildren()[1];
		}
		return getChildren()[2];
	}

	// Whether the bar stays visible while a side is collapsed.
	private boolean sashVisible = true;

	public void setSashVisibleOnCollapse(boolean visible) {
		this.sashVisible = visible;
	}
	Rectangle newBounds=null;

	public void setNewBounds(Rectangle newBounds) {
		this.newBounds = newBounds;
	}
	/**
	 * Drag offset in pixels. layout adds it to the left width to place the bar, and while it is
	 * nonzero the current widths replace the weights.
	 */
	int delta=0;

	public void setDelta(int delta) {
		this.delta = delta;
	}
}
