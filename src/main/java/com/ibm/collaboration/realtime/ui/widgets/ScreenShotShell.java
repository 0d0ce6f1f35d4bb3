/*
 * Captures a screen region the user selects and shows it in a window where freehand strokes,
 * straight lines, arrows, rectangles and ellipses can be drawn over it, then copied, saved or
 * printed. open shows a tiny cursor-following shell; a left click or Shift plus an arrow key
 * starts an SWT Tracker, and the rectangle it returns goes to openShell, which captures the pixels
 * through doScreenshot and builds the window around the body canvas and three toolbars. Mouse and
 * key handlers on the canvas drive startDrawingAnnotation, drawAnnotation and
 * endDrawingAnnotation, which grow currAnnotation and then move it into the pts list. onPaint and
 * getScreenshot replay that list over screenshotImage. Colors, images and toolbar managers live in
 * fields that persist across reopenings and are released by the shell's dispose listener and by
 * dispose.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.progress.UIJob;

/**
 * One instance can open the capture window many times. Its toolbar managers, chosen color, current
 * tool and line width carry over from one opening to the next, while the shell, canvas and
 * captured image are rebuilt on each openShell.
 */
public class ScreenShotShell {
	/**
	 * True between the start and the end of one shape. startDrawingAnnotation checks it so that a
	 * second mouse press, or a Shift press, during a drag does not begin another annotation.
	 */
	private boolean isDrawing = false;
	/**
	 * Finished annotations in the order they were drawn, which is also the paint order, so later
	 * shapes cover earlier ones. Ctrl+Z pops the last element and clearAnnotations empties the
	 * list. endDrawingAnnotation adds Annotation objects; the paint loops also accept raw int[]
	 * and Rectangle elements.
	 */
	private ArrayList pts = new ArrayList();
	/**
	 * The shape still being dragged. It is painted after everything in pts so it shows on top, and
	 * it is set back to null once endDrawingAnnotation has moved it into the list.
	 */
	private Annotation currAnnotation = null;
	/**
	 * Line width in pixels given to each new annotation. The line width menu sets it to a value
	 * from 1 to 4; finished annotations keep the width they were drawn with.
	 */
	private int currWidth = 2;

	private GC dgc = null;
	private Image dim = null;
	/**
	 * Offscreen GC and image that onPaint rebuilds on every paint at the canvas size. Drawing goes
	 * into them first, and the result is copied to the screen with one drawImage.
	 */
	private GC ggc = null;
	private Image gdim = null;

	/**
	 * Pixels captured by doScreenshot, and null until the first capture. startDrawingAnnotation
	 * will not begin a shape while it is null.
	 */
	private Image screenshotImage = null;
	/**
	 * The annotation window. Each openShell replaces it, and warnThenClose and dispose tear it
	 * down.
	 */
	private Shell s = null;
	/**
	 * Bounds of the body canvas recorded after the window is packed. performScreenshot(null) adds
	 * the shell's location to them to work out which screen area to capture again.
	 */
	private Rectangle sBounds = new Rectangle(0,0,0,0);

	/**
	 * Top-left toolbar with the take-screenshot button, contributed actions and anything added
	 * through addActionToActionBar.
	 */
	private SToolBarManager actionToolBar = null;
	/**
	 * Toolbar of drawing tools: the five shape radio buttons, the line width drop-down, the color
	 * button and Clear.
	 */
	private SToolBarManager drawingToolBar = null;
	/**
	 * Top-right toolbar holding the copy, save and print buttons that addMenu adds.
	 */
	private SToolBarManager actionRightToolBar = null;

	private Color whiteColor;

	private MenuManager fileMenuManager = null;
	
	/**
	 * Makes addMenu run only on the first openShell. The toolbar managers outlive each shell, so a
	 * second call would append the copy, save, print and clear buttons again.
	 */
	private boolean isToolbarInited = false;

	/**
	 * Light gray fill of the narrow strips to the left and right of the drawing toolbar.
	 */
	private Color drawMarginBG;
	/**
	 * Canvas showing the capture. It receives every mouse and key event that draws annotations,
	 * and its coordinates are the ones stored in each Annotation.
	 */
	private Canvas body;
	/**
	 * Window that owns the capture window. It may be minimized while the user picks a region and
	 * is restored when the capture finishes or is cancelled.
	 */
	private Shell parentShell;
	/**
	 * On the Mac the capture window opens at this point, and restoreParentShell moves the parent
	 * back to it after a cancel.
	 */
	private Point savedParentLocation;
    
    /**
     * True while Shift is held down on the sizer shell. With it set, an arrow key starts a
     * keyboard-driven tracker instead of moving the pointer.
     */
    private boolean shiftSelected = false;

	/**
	 * Hook that lets subclasses add items to the action tool bar.
	 */
	public void createButtonBar(SToolBar bar) {
		// Do nothing
	}
    
    /**
     * Routes Escape and the window's close button through warnThenClose. If the user declines the
     * confirmation, the close event is vetoed with doit = false and the window stays open; if the
     * user agrees, warnThenClose has already disposed everything.
     */
    protected void addShellListeners(Shell shell) {
        shell.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                	warnThenClose();
                }
            }
        });
    	shell.addShellListener(new ShellAdapter() {
    		public void shellClosed(ShellEvent e) {
    			if (!warnThenClose()) {
    				e.doit=false;
    			}
    		}
    	});
    }

	/**
	 * Handles the pulldown and delegation for fix annotation width
	 */
	protected class DropDownAction extends Action implements IMenuCreator {
		/**
		 * Delegate that builds and owns the drop-down menu; getMenu and dispose pass straight
		 * through to it.
		 */
		IWorkbenchWindowPulldownDelegate2 pulldown = null;
		/**
		 * Registering itself as the menu creator is what makes the toolbar draw a drop-down arrow
		 * and later ask getMenu for the menu.
		 */
		public DropDownAction(String text, IWorkbenchWindowPulldownDelegate2 pulldown) {
			super(text, IAction.AS_DROP_DOWN_MENU);
			setMenuCreator(this);
			this.pulldown = pulldown;
		}
		public Menu getMenu(Control control) {
			return pulldown.getMenu(control);
		}

		public Menu getMenu(Menu menu) {
			return pulldown.getMenu(menu);
		}
		/**
		 * Releases the delegate's menu. cleanupToolBar calls this when the capture window is
		 * disposed.
		 */
		public void dispose() {
			pulldown.dispose();
		}
		/**
		 * Looks for this action's button on the drawing toolbar first, then on the action toolbar,
		 * and returns its bounds in display coordinates, or null when neither bar has an item with
		 * this id. The line width button's run uses the result to drop its menu below the button.
		 */
		public Rectangle getToolBarBounds() {
			Rectangle rect = ScreenShotShell.getToolBarBounds(drawingToolBar, getId());
			if (rect == null) 
				rect = ScreenShotShell.getToolBarBounds(actionToolBar, getId());
			return rect;
		}
	}


	/**
	 * Interface used to associate a screen shot object to a tool
	 */
	public interface ScreenShotTool {
		/**
		 * Set the screen shot object which tool the tool should be associated with.
		 * @param ssShell
		 */
		public void setScreenShotShell (ScreenShotShell ssShell);

		/**
		 * @return the screen shot object which tool is associated with.
		 */
		public ScreenShotShell getScreenShotShell ();

	}

	/** Returns the display bounds of the toolbar item matching id (SActionContributionItem) */
	private static Rectangle getToolBarBounds (SToolBarManager toolbarMgr, String id) {
		// Returns null when there is no manager, when its control has not been created yet, or
		// when no item matches the id.
		if (toolbarMgr != null) {
			SToolBar bar = (SToolBar)toolbarMgr.getControl2();
			if (bar != null) {
				SToolItem[] items = bar.getItems();
				for (int i=0; i< items.length; i++ ) {
					// Each toolbar item holds its SActionContributionItem as data, and the match
					// is made on that item's id.
					if (items[i].getData() instanceof SActionContributionItem) {
						SActionContributionItem item = (SActionContributionItem)items[i].getData();
						if (item.getId() != null && item.getId().equals(id)) {
							// Item bounds are relative to the toolbar; converting the corner to
							// display coordinates lets a Menu, which is positioned in display
							// coordinates, be placed under the button. Example: an item at (40,0)
							// on a bar whose origin is at (300,120) on screen yields x = 340, y =
							// 120.
							Rectangle rect = items[i].getBounds();
							Point p = bar.toDisplay(rect.x, rect.y);
							rect.x = p.x;
							rect.y = p.y;
							return rect;
						}
					}
				}
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Turns the style attribute of a contributed action into an IAction style. A null, empty or
	 * unrecognised value gives a push button; for example "toggle" gives AS_CHECK_BOX and
	 * "pulldown" gives AS_DROP_DOWN_MENU.
	 */
	private static int getStyle (String style) {
		int iStyle = IAction.AS_PUSH_BUTTON;
		if (style == null || "".equals(style)) 
			return iStyle;
		else if ("push".equals(style))
			iStyle = IAction.AS_PUSH_BUTTON;
		else if ("radio".equals(style)) 
			iStyle = IAction.AS_RADIO_BUTTON;
		else if ("toggle".equals(style)) 
			iStyle = IAction.AS_CHECK_BOX;
		else if ("pulldown".equals(style)) 
			iStyle = IAction.AS_DROP_DOWN_MENU;
		return iStyle;
	}

	/**
	 * Adds actions contributed to the screen tool action set in the workbench's action set
	 * registry, reading each action element's id, toolbarPath, label, class, style and state
	 * attributes.
	 */
	private void addActions () {
		// The main program runs without the workbench, so it has no contributed actions.
		if (!PlatformUI.isWorkbenchRunning()) return;
		IActionSetDescriptor[] acs= WorkbenchAdapter.getInstance().getActionSetRegistry().getActionSetsFor("com.ibm.collaboration.realtime.screentool");

		// Each action set starts out targeting the action toolbar.
		for (int k=0; k<acs.length; k++) {
			IConfigurationElement actionSet = acs[k].getConfigurationElement();
			IConfigurationElement[] configElements = actionSet.getChildren();
			// toolbarMgr is set once per action set and only changed when an action's path
			// contains a slash, so an action without a bar prefix goes to whichever bar the
			// previous action in the same set chose.
			SToolBarManager toolbarMgr = actionToolBar;
			for (int i=0; i<configElements.length; i++ ) {
				IConfigurationElement configElement = configElements[i];
				if ("action".equals(configElement.getName())) {
					final String aid = configElement.getAttribute("id");
					// A path such as "drawing/additions" selects the drawing toolbar and the group
					// "additions"; "main/start" selects the action toolbar and the group "start".
					// A path without a slash is used whole as the group on the current bar, and a
					// missing path becomes "additions".
					String toolBarPath = configElement.getAttribute("toolbarPath");
					if (toolBarPath != null) {
						if (toolBarPath.indexOf('/')> -1) {
							if ("drawing".equals(toolBarPath.substring( 0, toolBarPath.indexOf('/')))) {
								toolbarMgr = drawingToolBar;
							} else {
								toolbarMgr = actionToolBar;
							}
							toolBarPath = toolBarPath.substring(toolBarPath.indexOf('/')+1);
						}
					} else
						toolBarPath = "additions";
					String label = configElement.getAttribute("label");
					try {
						// Actions without a class attribute are skipped. A failure to create the
						// class is caught below and logged at WARNING level, so one bad
						// contribution does not stop the others from loading.
						if ( configElement.getAttribute("class") != null) {
							Object o = configElement.createExecutableExtension("class");
							int style = getStyle (configElement.getAttribute("style"));
							// A pulldown is added only when its class implements
							// IWorkbenchWindowPulldownDelegate2; otherwise nothing is added for
							// that element.
							if (style == IAction.AS_DROP_DOWN_MENU) {
								if ( o instanceof IWorkbenchWindowPulldownDelegate2) {
									final Object handler = o;
									// Tools that implement ScreenShotTool get this instance, so
									// they can later reach methods such as getScreenshot and
									// getShell.
									if ( handler instanceof ScreenShotTool)
										((ScreenShotTool)handler).setScreenShotShell(ScreenShotShell.this);
									DropDownAction action = new DropDownAction(label, (IWorkbenchWindowPulldownDelegate2)handler) {
										// Overriding getId with the contributed id lets
										// getToolBarBounds find this button when the menu has to
										// be positioned.
										public String getId() { return aid;}
									};
									SActionContributionItem item = new SActionContributionItem(action);
									item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
									toolbarMgr.appendToGroup(toolBarPath, item);
								}
							} else {
								if ( o instanceof ScreenShotTool)
									((ScreenShotTool)o).setScreenShotShell(ScreenShotShell.this);		
								final Object handler = o;

								// Push, radio and check actions wrap the created object; run
								// forwards to it only when it is an
								// IWorkbenchWindowActionDelegate.
								Action action = new Action(configElement.getAttribute("label"), style) {
									public String getId() {return aid; }
									@Override
									public void run() {
										if (handler instanceof IWorkbenchWindowActionDelegate) {
											((IWorkbenchWindowActionDelegate)handler).run(this);
										}	
									}

								};
								// Check for initial state
								String state = configElement.getAttribute("state");
								// A check-box action starts checked only when the state attribute
								// is exactly "true"; any other value leaves it unchecked.
								boolean checked = "true".equals(state);
								if (style == IAction.AS_CHECK_BOX) {
									action.setChecked(checked); 
								}
							    
								SActionContributionItem item = new SActionContributionItem(action);
								// MODE_FORCE_TEXT makes the button show its label even when it
								// also has an image.
								item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
								toolbarMgr.appendToGroup(toolBarPath, item);
							}
						}
					} catch (Exception e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	/**
	 * One drawn shape. rect is used by rectangles and ellipses, while pts holds x,y pairs for
	 * freehand strokes and for the start and end of lines and arrows. Each annotation owns its own
	 * Color, which dispose releases.
	 */
	private class Annotation {
		Rectangle rect;			// Used for Rectangles, Ellipses
		int [] pts;				// Used for FreeHand, Line, Arrow
		int type;
		Color color;
		int linewidth;
		
		/**
		 * Takes the current width by default; startDrawingAnnotation sets it again explicitly.
		 */
		private Annotation(){
			linewidth = currWidth;
		}
	
		void dispose(){
			if(color != null && !color.isDisposed()){
				color.dispose();
				color = null;
			}				
		}
	}
    
    /**
     * Each toolbar gets the groups "start", "additions" and "end". setupActions, addActions,
     * addMenu and the addActionTo methods append into these groups, and the addActionTo methods
     * fall back to "additions" when the requested group does not exist.
     */
    public ScreenShotShell(){
    	// Create the toolbar managers
    	actionToolBar = new SToolBarManager(SWT.FLAT);
    	drawingToolBar = new SToolBarManager(SWT.FLAT);
    	actionRightToolBar = new SToolBarManager(SWT.FLAT);
    	actionToolBar.add(new Separator("start"));
    	actionToolBar.add(new Separator("additions"));
    	actionToolBar.add(new Separator("end"));
    	drawingToolBar.add(new Separator("start"));
    	drawingToolBar.add(new Separator("additions"));
    	drawingToolBar.add(new Separator("end"));
    	actionRightToolBar.add(new Separator("start"));
    	actionRightToolBar.add(new Separator("additions"));
    	actionRightToolBar.add(new Separator("end"));
    }
    
    public ScreenShotShell(Shell parent){
    	this(parent, false);
    }
    /**
     * When keepChatWindow is true, taking a new screenshot leaves the parent window on screen
     * instead of minimizing it.
     */
    public ScreenShotShell(Shell parent, boolean keepChatWindow){
    	this();
    	this.keepChatWindow = keepChatWindow;
    	parentShell = parent;
    }
    /**
     * Only read on the Mac, by restoreParentShell and by openShell when it positions the window.
     */
    public void setParentLocation(Point parentShellLocation){
    	this.savedParentLocation = parentShellLocation;
    } 
    /**
     * open(int, int) does not read its arguments; the sizer always starts at the current pointer
     * location.
     */
    public void open(){
    	open(-1,-1);
    }
    /**
     * Screen point where the tracker rectangle starts, set from the pointer location on a click or
     * on Shift plus an arrow key.
     */
    private Point initial = new Point(0, 0);
    /**
     * Pencil cursor built in openShell and disposed along with the body canvas.
     */
    Cursor pencil;
    /**
     * Shows a 5 by 5 borderless, always-on-top shell with a crosshair cursor that stays under the
     * pointer, so the click that starts a selection lands on this shell instead of on another
     * application. Mouse moves, mouse exits and the TrackerJob all keep moving it to the pointer.
     */
    public void open(int x, int y){
    	final Shell sizer = new Shell(Display.getDefault(), Window.getDefaultOrientation() | SWT.NO_TRIM | SWT.ON_TOP);
    	sizer.setSize(5,5);

    	// The job moves the sizer back under the pointer every 250 ms whenever the pointer has
    	// left it, which covers fast moves that produce no mouse event on the sizer.
    	startTrackerJob(sizer);
		// Fills the tiny shell with the list background and draws a one-pixel frame; width - 1 and
		// height - 1 are used because drawRectangle covers one pixel more than its width and
		// height.
		sizer.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle clientArea = sizer.getClientArea();
				e.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				e.gc.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				e.gc.drawRectangle(clientArea.x, clientArea.y, clientArea.width-1, clientArea.height-1);
			}
		});
		sizer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    	sizer.addMouseMoveListener(new MouseMoveListener() {
			// Offsetting by 2 puts the pointer in the middle of the 5 by 5 shell. Example: pointer
			// at (500,300) gives the shell location (498,298).
			public void mouseMove(MouseEvent e) {
				Point p = Display.getDefault().getCursorLocation();
				sizer.setLocation(p.x - 2, p.y - 2);
			}
    	});
    	sizer.addMouseTrackListener(new MouseTrackAdapter() {
    		public void mouseExit(MouseEvent e) {
    			Point p = Display.getDefault().getCursorLocation();
				sizer.setLocation(p.x - 2, p.y - 2);
				// forceActive keeps keyboard focus on the sizer, so Escape, Shift and the arrow
				// keys keep reaching its listeners.
				sizer.forceActive();
    		}	
		});
    	sizer.addMouseListener(new MouseAdapter() {
        	public void mouseDown(MouseEvent e) {
        		// Only the left button starts a selection.
        		if (e.button == 1) { // left click
            		// The display cursor location is used instead of e.x and e.y because the
            		// tracker works in screen coordinates and the event coordinates are relative
            		// to the tiny sizer.
            		initial = Display.getDefault().getCursorLocation();
                	// createTracker blocks until the user finishes or cancels the rectangle.
                	createTracker(sizer, false);
        		}
        	}
    	});
    	sizer.addKeyListener(new KeyAdapter() {
    		public void keyReleased(KeyEvent event) {
    			if (event.character == SWT.ESC) {
    				// The user aborted the selection, so set the
    				// app back to normal (i.e. not minimized)
    				restoreParentShell(sizer);
    			}
                else if (event.keyCode == SWT.SHIFT){
                    shiftSelected = false;
                }                    
          	}
    		public void keyPressed(KeyEvent event) {
                // Pressing Shift only sets the flag; the next arrow key while it is set starts a
                // keyboard selection from the current pointer position.
                if (event.keyCode == SWT.SHIFT) {
                    shiftSelected = true;
                }
                else if (shiftSelected
                        && (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP
                                || event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT)) {
                    initial = Display.getDefault().getCursorLocation();
                    createTracker(sizer,true);
                }
    			else if (event.keyCode == SWT.ARROW_DOWN) {
    				Point p = Display.getDefault().getCursorLocation();
					p.y+=10;
					Display.getDefault().setCursorLocation(p);
					sizer.setLocation(p);
    			}
    			else if (event.keyCode == SWT.ARROW_UP) {
    				Point p = Display.getDefault().getCursorLocation();
					p.y-=10;
					Display.getDefault().setCursorLocation(p);
					sizer.setLocation(p);
    			}
    			else if (event.keyCode == SWT.ARROW_LEFT) {
    				Point p = Display.getDefault().getCursorLocation();
					p.x-=10;
					Display.getDefault().setCursorLocation(p);
					sizer.setLocation(p);
    			}
    			else if (event.keyCode == SWT.ARROW_RIGHT) {
    				Point p = Display.getDefault().getCursorLocation();
					p.x+=10;
					Display.getDefault().setCursorLocation(p);
					sizer.setLocation(p);
    			}
    		}
    	});
    	// Escape can also arrive as a traversal; this path and the key listener both call
    	// restoreParentShell, which disposes the sizer.
    	sizer.addTraverseListener(new TraverseListener() {
    		public void keyTraversed(TraverseEvent event) {
   				if (event.detail == SWT.TRAVERSE_ESCAPE) {
   					// The user aborted the selection, so set the
   					// app back to normal (i.e. not minimized)
   					restoreParentShell(sizer);
   				}
          	}
    	});
		sizer.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
		Point p = Display.getDefault().getCursorLocation();
		sizer.setLocation(p.x - 2, p.y - 2);
		sizer.open();
		sizer.forceActive();
    }
    
    /**
     * Opens a resizable stippled Tracker starting as a 1 by 1 rectangle at initial; t.open blocks
     * until the user finishes or cancels. A result wider and taller than one pixel opens the
     * annotation window with a capture of that area, and anything else restores the parent.
     * Example: dragging from (100,100) to (400,300) yields (100,100,300,200), which is passed to
     * openShell.
     */
    private void createTracker(final Shell sizer, boolean startingComplete){
    	final Tracker t = new Tracker(Display.getDefault(), SWT.RESIZE);
		t.setStippled(true);
		Rectangle rect = new Rectangle(initial.x, initial.y, 1, 1);        
		t.setRectangles( new Rectangle[] { rect });
        
		// A tracker started from the keyboard has no mouse release to end it, so releasing Shift
		// is what ends it.
		if(startingComplete){
		    // On Windows, a job scheduled one second after Shift is released posts an Escape
		    // key-down to end the tracker. Pressing Shift again within that second cancels the
		    // job, so the user can keep adjusting the rectangle.
		    if(OSUtils.isWin32()){
		        // On win32 the tracker is closed by a job that posts ESC
		        // a moment after Shift has been released
		       final Job closeTrackerJob = new Job("Close Tracker Job")
		        {
		            @Override  
		            protected IStatus run(IProgressMonitor monitor)
		            { 
		                shiftSelected = false;
		                
		                Event event = new Event(); 
		                event.type = SWT.KeyDown;
		                event.keyCode = SWT.ESC;
		                // Display.post injects the synthetic key event into the system event
		                // queue, where the open tracker receives it.
		                t.getDisplay().post(event);
		                
		                return Status.OK_STATUS; 
		            } 
		        };
		        
		        t.addKeyListener(new KeyAdapter()
		        {
		            @Override  
                    public void keyPressed(KeyEvent event)
		            {
		                if (event.keyCode == SWT.SHIFT)
		                {
		                    closeTrackerJob.cancel();
		                }
		            }

		            
		            @Override  
		            public void keyReleased(KeyEvent event)
		            {                 
		                if (event.keyCode == SWT.SHIFT)
		                {
		                    closeTrackerJob.schedule(1000L);
		                }
		            }
		        });
		    }
		    else{
		        // On other platforms, releasing Shift closes the tracker at once.
		        t.addKeyListener(new KeyAdapter()
            {
                @Override  
                public void keyReleased(KeyEvent event)
                {                 
                    if (event.keyCode == SWT.SHIFT)
                    {
                        shiftSelected = false;
                        t.close();
                    }
                }
            });
		    }
		}
        
        t.open();

    	// The tracker's final rectangle, in screen coordinates.
    	Rectangle r = t.getRectangles()[0];
    	if (r.width > 1 && r.height > 1 ) {
    		// The sizer is shrunk to one pixel before the capture so that as little of it as
    		// possible lies within the captured area.
    		sizer.setSize(1,1);
    		try{
    			openShell(r, true);
    		} catch (Throwable e) {
    			e.printStackTrace();
    			if (logger.isLoggable(Level.INFO))
    			{
    				logger.log(Level.INFO, e.getMessage(), e);
    			}
    		}
        	sizer.dispose();    		
    	} else {
    		// Restore the state of the parent shell
    		restoreParentShell(sizer);
    	}    	
    }
    
    /**
     * Ends a cancelled selection: disposes the sizer, moves the parent back to its saved location
     * on the Mac, and un-minimizes and activates the parent when it is minimized.
     */
    private void restoreParentShell(Shell sizer) {
		sizer.dispose();
		// On the mac restore the saved location of the parent shell
		if(OSUtils.isMac() && savedParentLocation != null && parentShell != null){
			parentShell.setLocation(savedParentLocation);
		}			                
		// Restore the state of the parent window
		if (parentShell != null && parentShell.getMinimized()) {
			parentShell.setMinimized(false);
			// Set the focus to the parent shell.
			parentShell.forceActive();
		}    	
    }
    
    /**
     * Color given to new annotations; startDrawingAnnotation copies its RGB into each shape.
     * openShell creates it again on every opening.
     */
    private Color currColor = null;
    private Color drawBG;
    private Color toolbarBG;
    private Color itemHoverBG;
    private Color itemHoverFG;
    private Color colorPickerBorder;
    /**
     * Last chosen color. It survives reopenings, and the shell's dispose listener writes it to the
     * "screenShotColor" preference that getDefaultColor reads.
     */
    private RGB currRGB = null;
	private static final Logger logger = Logger.getLogger(ScreenShotShell.class.getName());

    /**
     * Builds and shows the annotation window for rect. Any previous window is torn down first,
     * then colors and the swatch are created, actions are added on the first call only, and the
     * shell is laid out as the action bar and right bar on top, an optional drawing bar with side
     * margins below them, and a scrolling image area. When performScreenshot is true the pixels of
     * rect are captured before the shell is packed, capped to the primary monitor, positioned and
     * opened with focus on the action bar.
     */
    public void openShell(Rectangle rect, boolean performScreenshot) {
    	if(s != null && !s.isDisposed())
    		dispose();
    	
    	 // Create the annotation color
        if(currRGB != null)
        	currColor = new Color(Display.getDefault(), currRGB);
        else{
            // With no saved choice, high contrast mode uses the widget foreground color so
            // annotations match the theme; otherwise the stored preference or red comes from
            // getDefaultColor.
            if(Display.getDefault().getHighContrast()){
                currColor = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND).getRGB());
            }else{
                currColor = new Color(Display.getDefault(), getDefaultColor());             
            }
        }
        
        // Create the colors and swatch used by the shell
        if(drawBG == null)
        	drawBG = new Color(Display.getDefault(), 54,54,54);
        // These backgrounds are created only when null; the dispose listener releases them and
        // sets them back to null, so each opening recreates them.
        if(toolbarBG == null)
        	toolbarBG = new Color(Display.getDefault(), 34,34,34);
        // The hover colors are created only when PlatformUtil.isNotes() is true, since only that
        // branch's toolbar styling below uses them.
        if(PlatformUtil.isNotes()){
	        if(itemHoverBG == null)
	        	itemHoverBG = new Color(Display.getDefault(), 80,80,80);
	        if(itemHoverFG == null)
	        	itemHoverFG = new Color(Display.getDefault(), 220,220,220);
        }
        if(drawMarginBG == null)
	        drawMarginBG = new Color(null, 220, 220, 220);
        if(colorPickerBorder == null)
	        colorPickerBorder = new Color(null, 85, 85, 85);
        // Builds the 18 by 18 swatch of the current color that the color button shows as its
        // image.
        if(swatchImage == null){
        	swatchImage = createSwatchImage();
            colorImageDesc = ImageDescriptor.createFromImage(swatchImage);
        }
        
    	// On the first opening the built-in and contributed actions are created. On later openings
    	// the existing items stay in the managers and only the start, additions and end separators
    	// are appended again.
    	if (firstTimeOpen) {
    		setupActions();
    		addActions();
    		firstTimeOpen = false;
    	} else {
    		actionToolBar.add(new Separator("start"));
	    	actionToolBar.add(new Separator("additions"));
	    	actionToolBar.add(new Separator("end"));
	    	drawingToolBar.add(new Separator("start"));
	    	drawingToolBar.add(new Separator("additions"));
	    	drawingToolBar.add(new Separator("end"));
	    	actionRightToolBar.add(new Separator("start"));
	    	actionRightToolBar.add(new Separator("additions"));
	    	actionRightToolBar.add(new Separator("end"));
    	}
    	
		// Copied into finals so the resize listener below can use the capture size.
		final int height = rect.height;
		final int width = rect.width;
          	
    	// With a parent the shell is its child, and in the standalone application it is also
    	// application-modal; with no parent it is a top-level shell on the default display.
    	if (parentShell != null) {
    		if (PlatformUtil.isStandalone()) {
    			s = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL | Window.getDefaultOrientation());
    		} else {
    			s = new Shell(parentShell, SWT.SHELL_TRIM | Window.getDefaultOrientation());
    		}
    	} else {
    		s = new Shell(Display.getDefault(), SWT.SHELL_TRIM | Window.getDefaultOrientation());
    	}
    	// addMenu appends to managers that outlive the shell, so it runs only once per instance.
    	if(!isToolbarInited){
    		addMenu(s);
    		isToolbarInited = true;
    	}
         
        // The dark background is skipped in high contrast mode so the system colors stay in
        // effect.
        if(!SwtUtils.usingHighContrast())
        	s.setBackground(drawBG);
        
        addShellListeners(s);
        // Kept hidden until layout, sizing and positioning are done and s.open runs at the end.
        s.setVisible(false);      
    	s.setImages(new Image[]{ImageCache.getImage("images/ST_Screen_Capture.png")});
    	s.setText(Messages.screenshotTitle);
    	s.setLayout(new FormLayout());
		// Runs whenever the capture window closes: saves the chosen color for the next session,
		// releases the GCs, offscreen images, colors, swatch, drop-down menus and annotation
		// colors, and gives focus back to the parent window.
		s.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
		    	//Save Color for Default	
		        if(currRGB != null && UiPlugin.getDefault() != null)
		        	PreferenceConverter.setValue(UiPlugin.getDefault().getManagedPreferenceStore(), "screenShotColor", currRGB);
				if (dgc != null && !dgc.isDisposed()){
					dgc.dispose();
					dgc = null;
				}
				if (ggc != null && !ggc.isDisposed()){
					ggc.dispose();
					ggc = null;
				}
				if (dim != null && !dim.isDisposed()){
					dim.dispose();
					dim = null;
				}
				if (gdim != null && !gdim.isDisposed()){
					gdim.dispose();
					gdim = null;
				}
				if (drawingToolBar != null) {
					cleanupToolBar(drawingToolBar);
				}
				if(currColor != null && !currColor.isDisposed()){
		        	currColor.dispose();
		        	currColor = null;
		        }
				if(drawBG != null && !drawBG.isDisposed()){
		        	drawBG.dispose();
		        	drawBG = null;
		        }
				if(toolbarBG != null && !toolbarBG.isDisposed()){
		        	toolbarBG.dispose();
		        	toolbarBG = null;
		        }
				if(PlatformUtil.isNotes()){
					if(itemHoverBG != null){
			        	itemHoverBG.dispose();
			        	itemHoverBG = null;
			        }
					if(itemHoverFG != null){
			        	itemHoverFG.dispose();
			        	itemHoverFG = null;
			        }
				}
				if(swatchImage != null && !swatchImage.isDisposed()){
					swatchImage.dispose();
					swatchImage = null;
				}
				if(baseImage != null && !baseImage.isDisposed()){
					baseImage.dispose();
					baseImage = null;
				}

				if (fileMenuManager != null) {
					fileMenuManager.dispose();
					fileMenuManager = null;
				}
				clearAnnotations();
	    		if(parentShell != null){
	    			parentShell.setFocus();
	    		}
			}
			
		});

		FormData formData = new FormData();
    	
		// This composite surrounds the scroll pane with FILL_MARGIN pixels, 10 on each side, of
		// the dark background.
		final Composite comp = new Composite(s, SWT.NONE);
		// Fill layout with a margin around the scrolled image
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = FILL_MARGIN;
		fillLayout.marginWidth = FILL_MARGIN;
		comp.setLayout(fillLayout);
		
		// The scroll pane lets a capture larger than the window be viewed in full; adjustShellSize
		// can make the window smaller than the image.
		final ScrolledComposite sc = new ScrolledComposite(comp, SWT.H_SCROLL | SWT.V_SCROLL);
		// Put a border around the image composite
		final Composite border = new Composite(sc, SWT.NONE);
		// The border composite's margin shows as a frame of widget-foreground color around the
		// canvas, 1 pixel normally and 2 in high contrast.
		GridLayout gridLayout = new GridLayout();
		if(Display.getDefault().getHighContrast()){
			gridLayout.marginHeight = BORDER_WIDTH_HIGHCONTRAST;
			gridLayout.marginWidth = BORDER_WIDTH_HIGHCONTRAST;
		}
		else{
			gridLayout.marginHeight = BORDER_WIDTH;
			gridLayout.marginWidth = BORDER_WIDTH;
			//Set comp and sc bg to draw area bg
			comp.setBackground(drawBG);
			sc.setBackground(drawBG);
		}
				
		border.setLayout(gridLayout);
		border.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		
		//body is a canvas that serves as the screenshot image holder
		body = new Canvas(border,SWT.NO_BACKGROUND);
		
		// Put the border composite into the scroll pane
		sc.setContent(border);

		// The border is the image size plus twice the frame width. Example: a 300 by 200 capture
		// gives a 302 by 202 border, or 304 by 204 in high contrast.
		if(Display.getDefault().getHighContrast())
			border.setSize(width + 4, height + 4);
		else
			border.setSize(width + 2, height + 2);
		
		body.setSize(width, height);
		// The canvas is created with NO_BACKGROUND, so onPaint must cover every pixel itself.
		body.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
		body.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			// Press starts a shape and release ends it; the drag in between goes through the mouse
			// move listener, which has no effect unless a shape is being drawn.
			public void mouseDown(MouseEvent e) {
				startDrawingAnnotation(new Point(e.x, e.y));
			}
			public void mouseUp(MouseEvent e) {
				endDrawingAnnotation(new Point(e.x, e.y));
			}
		});
		
		// Programatically create the pencil cursor
		Image cursor = ImageCache.getImage("images/Freehand_cursor_transparent.png");
		// The hotspot (1, height - 1) puts the active point of the pencil cursor at the image's
		// lower-left corner.
		pencil = new Cursor(body.getDisplay(), cursor.getImageData(), 1, cursor.getBounds().height-1);
		cursor.dispose();

		// Entering the canvas sets the cursor for the current tool, and leaving it restores the
		// default cursor.
		body.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				setCursorState();
			}
			public void mouseExit(MouseEvent e) {
				body.setCursor(null);
			}
		});
		body.addMouseMoveListener(new MouseMoveListener(){
			
			public void mouseMove(MouseEvent e) {
				drawAnnotation(new Point(e.x, e.y));
			}
		});
		body.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				pencil.dispose();
				pencil = null;
			}			
		});
		
		// Keyboard drawing: pressing Shift starts a shape at the pointer, arrow keys move the
		// pointer 10 pixels and extend the shape, and releasing Shift ends it. Pointer positions
		// are converted from display to canvas coordinates with toControl.
		body.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.SHIFT) {
					Point p = getCursorLocation();
					endDrawingAnnotation(body.toControl(p));
				}
            }
        	public void keyPressed(KeyEvent e) {
        		// Ctrl+Z removes the last annotation
        		if (((e.stateMask & SWT.CTRL) != 0) && (e.keyCode == 'z')) {
					// Undo also disposes the removed annotation's own color and drops any shape in
					// progress before repainting.
					if (pts.size() > 0) {
						Object obj = pts.remove(pts.size()-1);
						if (obj instanceof Annotation)
							((Annotation)obj).dispose();
					}
					currAnnotation = null;
					body.redraw();
				}
				if (e.keyCode == SWT.SHIFT) {
					Point p = getCursorLocation();
					startDrawingAnnotation(body.toControl(p));
				}					
				// Every key press ends here: arrow keys move the pointer first, and then the shape
				// in progress, if any, is extended to wherever the pointer now is.
				moveCursorByArrowKeys(e.keyCode);
				Point p = getCursorLocation();
				drawAnnotation(body.toControl(p));
			}
        });
		// Escape on the canvas asks for confirmation before closing the whole window.
		body.addTraverseListener(new TraverseListener() {
    		public void keyTraversed(TraverseEvent e) {
   				if (e.detail == SWT.TRAVERSE_ESCAPE) {
   					warnThenClose();
   				}
          	}
    	});
		
		// While the canvas has focus, a focus rectangle is drawn FOCUS_MARGIN (6) pixels outside
		// the scroll pane, sized to the smaller of the pane and the image. Example: pane 500 by
		// 400 at (10,10) with a 302 by 202 border gives drawFocus(4, 4, 314, 214).
		comp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (body.isFocusControl()) {
					Rectangle scRect = sc.getBounds();
					Rectangle bodyRect = border.getBounds();
					int w = Math.min(scRect.width, bodyRect.width);
					int h = Math.min(scRect.height, bodyRect.height);
					e.gc.drawFocus(scRect.x-FOCUS_MARGIN, scRect.y-FOCUS_MARGIN, w+(2*FOCUS_MARGIN), h+(2*FOCUS_MARGIN));
				}
			}
		});
		// The scroll pane draws the same ring relative to the border's position, so it also shows
		// on the part of the ring that lies inside the pane.
		sc.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (body.isFocusControl()) {
					Rectangle scRect = sc.getBounds();
					Rectangle bodyRect = border.getBounds();
					int w = Math.min(scRect.width, bodyRect.width);
					int h = Math.min(scRect.height, bodyRect.height);
					e.gc.drawFocus(bodyRect.x-FOCUS_MARGIN, bodyRect.y-FOCUS_MARGIN, w+(2*FOCUS_MARGIN), h+(2*FOCUS_MARGIN));
				}
			}
		});
		// Both containers repaint on focus changes so the ring appears and disappears.
		body.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				sc.redraw();
				comp.redraw();
			}
			public void focusLost(FocusEvent e) {
				sc.redraw();
				comp.redraw();
			}			
		});
    	// An existing live toolbar control is reused; a new one is created on the shell only when
    	// none exists or the old one was disposed with a previous shell.
    	SToolBar bar = (SToolBar)actionToolBar.getControl2();
    	if (bar == null || bar.isDisposed())
    		bar = (SToolBar)actionToolBar.createControl2(s);
    	
    	// When PlatformUtil.isNotes() is true, each styled element gets an explicit style map:
    	// tool items get hover, pressed, selected and hover:selected colors with one-pixel borders
    	// and radius 3, and the toolbar itself gets one-pixel borders with 5 pixels of left
    	// padding on the first element. Other platforms only tag the bar with a style class name.
    	if(PlatformUtil.isNotes()){
	        StyledElement element[] = bar.getStyledElements();
	        // Single-element arrays holding 50, passed as the gradient percentage for each state.
	        Float hfloat[] = new Float[1];
	        hfloat[0] = new Float(50);
			Float hhfloat[] = new Float[1];
	        hhfloat[0] = new Float(50);
				Float pfloat[] = new Float[1];
	        pfloat[0] = new Float(50);
				Float selfloat[] = new Float[1];
				selfloat[0] = new Float(50);
	        for(int i = 0; i < element.length; i++)
	        {
	           HashMap styleMap = new HashMap();
	           if("toolitem".equals(element[i].getElementName()))
	           {
	              styleMap.put("COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
	              if("hover".equals(element[i].getPseudoClassName())){
	              	  styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
	              	  styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", hhfloat);
	              	  styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	              	  styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	              	styleMap.put("COLOR_PROPERTY", itemHoverFG);
	              }
	              else if("pressed".equals(element[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", pfloat);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	                 styleMap.put("COLOR_PROPERTY", itemHoverFG);
	                 styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	              }
	              else if("selected".equals(element[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", selfloat);
	                 styleMap.put("COLOR_PROPERTY", itemHoverFG);
	                 styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	              }
	              else if("hover:selected".equals(element[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", selfloat);
	                 styleMap.put("COLOR_PROPERTY", itemHoverFG);
	                 styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
				       styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	              }
	              
	          }
	          else if("toolbar".equals(element[i].getElementName()))
	          {
	        	  styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_STATUS_FOREGROUND"), ColorCache.getColor("TAB_STATUS_FOREGROUND")});
	              styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", hfloat);
	              styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_RADIUS_PROPERTY", new Point(1, 1));
	              if(i == 0)
	              {
	            	  styleMap.put("PADDING_LEFT_PROPERTY", new Point(5, 5));
	              }
	          }
	          element[i].setStyles(styleMap);
	        }
    	}
    	else
    		bar.setData("class", "screenCaptureActionBar");
    	// Lets subclasses add their own items to the action bar before mnemonics are fixed.
    	createButtonBar(bar);
    	// Restores mnemonic markers on items whose visible text lost them; see fixMnemonics.
    	fixMnemonics( bar );
    	
    	// The right bar is reused or created and styled the same way as the action bar.
    	SToolBar rightActionBar = (SToolBar)actionRightToolBar.getControl2();
    	if (rightActionBar == null || rightActionBar.isDisposed())
    		rightActionBar = (SToolBar)actionRightToolBar.createControl2(s);
    	
    	if(PlatformUtil.isNotes()){
	        StyledElement rightElement[] = rightActionBar.getStyledElements();
	        Float hfloat[] = new Float[1];
	        hfloat[0] = new Float(50);
			Float hhfloat[] = new Float[1];
	        hhfloat[0] = new Float(50);
				Float pfloat[] = new Float[1];
	        pfloat[0] = new Float(50);
				Float selfloat[] = new Float[1];
				selfloat[0] = new Float(50);
	        for(int i = 0; i < rightElement.length; i++)
	        {
	           HashMap styleMap = new HashMap();
	           if("toolitem".equals(rightElement[i].getElementName()))
	           {
	              styleMap.put("COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"));
	              if("hover".equals(rightElement[i].getPseudoClassName())){
	              	  styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
	              	  styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", hhfloat);
	              	  styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	  styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	              	styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
	              	styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	              	styleMap.put("COLOR_PROPERTY", itemHoverFG);
	              	styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	              }
	              else if("pressed".equals(rightElement[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVER_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", pfloat);
	                 styleMap.put("COLOR_PROPERTY", itemHoverFG);
	                 styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVER_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
				     styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	              }
	              else if("selected".equals(rightElement[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_SELECTED_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", selfloat);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_SELECTED_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
					 styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	                 styleMap.put("COLOR_PROPERTY", itemHoverFG);
		             styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	              }
	              else if("hover:selected".equals(rightElement[i].getPseudoClassName()))
	              {
	                 styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND"), ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_BACKGROUND")});
	                 styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", selfloat);
	                 styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_TOOLBAR_HOVERSELECTED_EDGE"));
	                 styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	                 styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
				       styleMap.put("BORDER_RADIUS_PROPERTY", new Point(3, 3));
	                  styleMap.put("COLOR_PROPERTY", itemHoverFG);
		             styleMap.put("BACKGROUND_COLOR_PROPERTY",itemHoverBG);
	              }
	              
	          }
	          else if("toolbar".equals(rightElement[i].getElementName()))
	          {
	        	  styleMap.put("BACKGROUND_GRADIENT_COLOR_PROPERTY", new Color[] {ColorCache.getColor("TAB_STATUS_FOREGROUND"), ColorCache.getColor("TAB_STATUS_FOREGROUND")});
	              styleMap.put("BACKGROUND_GRADIENT_PERCENT_PROPERTY", hfloat);
	              styleMap.put("BOTTOM_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("TOP_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("LEFT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("RIGHT_BORDER_COLOR_PROPERTY", ColorCache.getColor("TAB_STATUS_FOREGROUND"));
	              styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_TOP_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(1, 1));
	              styleMap.put("BORDER_RADIUS_PROPERTY", new Point(1, 1));
	              if(i == 0)
	              {
	            	  styleMap.put("PADDING_LEFT_PROPERTY", new Point(5, 5));
	              }
	          }
	          rightElement[i].setStyles(styleMap);
	        }
    	} 
    	else
    		rightActionBar.setData("class", "screenCaptureRightActionBar");
		fixMnemonicsIcons( rightActionBar );
    	
		// The action bar runs from one pixel inside the left edge up to one pixel before the right
		// bar; the right bar is pinned one pixel inside the right edge and its bottom is aligned
		// with the action bar's bottom.
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0,1);
		formData.right = new FormAttachment(rightActionBar, -1, SWT.LEFT);
		bar.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, -1);
		formData.bottom = new FormAttachment(bar, 0, SWT.BOTTOM);
		rightActionBar.setLayoutData(formData);
		
		// A 3-pixel strip between the two bars with the toolbar background and a 2-pixel line in
		// the drawing background color.
		final Composite toolbarDivider = new Composite(s, SWT.NONE);
		if(!SwtUtils.usingHighContrast()){
			toolbarDivider.setBackground(toolbarBG);
			toolbarDivider.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Color prev = e.gc.getForeground();
					e.gc.setLineWidth(2);
					e.gc.setForeground(drawBG);
					e.gc.drawLine(e.width, e.x, e.width, e.height);
					e.gc.setForeground(prev);
				}
			});
		}
		formData = new FormData();
		formData.top = new FormAttachment(bar, 0, SWT.TOP);
		formData.bottom = new FormAttachment(bar, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(bar, 0, SWT.RIGHT);
		formData.right = new FormAttachment(rightActionBar, 0, SWT.LEFT);
		formData.width = 3;
		toolbarDivider.setLayoutData(formData);

		// One-pixel line across the full width under the top toolbars.
		final Composite topSeparator = new Composite(s, SWT.NONE);
		topSeparator.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		formData = new FormData();
		formData.top = new FormAttachment(bar, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.height = 1;
		topSeparator.setLayoutData(formData);

		// 12-pixel strips on each side of the drawing toolbar; they only get layout data when that
		// toolbar has items.
		final Composite midLeft = new Composite(s, SWT.NONE);
		final Composite midRight = new Composite(s, SWT.NONE);
		midLeft.setBackground(drawMarginBG);
		midRight.setBackground(drawMarginBG);
		// The image area is attached below this control; it becomes the line under the drawing bar
		// once that bar is laid out.
		Composite separator = topSeparator;
		
		// Add the drawing toolbar
    	SToolBar dbar = (SToolBar)drawingToolBar.getControl2();
    	if (dbar == null || dbar.isDisposed())
    		dbar = (SToolBar)drawingToolBar.createControl2(s);
		// The drawing bar is always tagged with its style class name, on every platform.
		dbar.setData("class", "screenCaptureDrawBar");
		final SToolBar accessibleBar = dbar;
		// Screen readers get the text of the toolbar's items as both the accessible name and the
		// value.
		dbar.getAccessible().addAccessibleListener(new AccessibleAdapter() {		
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.getAccessibleTextFromSToolBar(accessibleBar);
			}
    	});
    	dbar.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getValue(AccessibleControlEvent e) {
            	e.result = SwtUtils.getAccessibleTextFromSToolBar(accessibleBar);
            }    		
    	});
		// The drawing bar, its margins and the line under it are placed only when the bar has
		// items; otherwise the image area sits directly under the top line.
		if (drawingToolBar.getItemCount() > 0) {
			formData = new FormData();
			formData.top = new FormAttachment(topSeparator, 0);
			formData.left = new FormAttachment(midLeft, 0, SWT.RIGHT);
			formData.right = new FormAttachment(midRight, 0, SWT.LEFT);
			dbar.setLayoutData(formData);

			Composite bottomShadow = new Composite(s, SWT.NONE);
			bottomShadow.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			formData = new FormData();
			formData.top = new FormAttachment(dbar, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.height = 1;
			bottomShadow.setLayoutData(formData);
			separator = bottomShadow;

			formData = new FormData();
			formData.top = new FormAttachment(topSeparator, 0);
			formData.left = new FormAttachment(0, 1);
			formData.width = 12;
			formData.bottom = new FormAttachment(bottomShadow, 0, SWT.TOP);
			midLeft.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(topSeparator, 0);
			formData.width = 12;
			formData.right = new FormAttachment(100, 0);
			formData.bottom = new FormAttachment(bottomShadow, 0, SWT.TOP);
			midRight.setLayoutData(formData);
		}
    	
		// The image area's left edge is at the shell's center minus half of the image width plus 2
		// * FILL_MARGIN. Example: a 300-pixel capture gives an offset of -160, so the 320-pixel
		// block is centered.
		formData = new FormData();
		formData.top = new FormAttachment(separator, 0);
		formData.left = new FormAttachment(50, -((width+20)/2));
		formData.bottom = new FormAttachment(100, 0);
		formData.right = new FormAttachment(100, 0);
		
		comp.setLayoutData(formData);
		// The canvas is centered in the border with size hints equal to the capture size.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		gridData.widthHint = width;
		gridData.heightHint = height;
		body.setLayoutData(gridData);
		body.setLayout(new FormLayout());
		
		// Synch the UI to the current annotation drawing state
		String item = null;
		// annotationState survives reopenings, so the matching radio button is checked again; NONE
		// matches no case, leaving item null and no button checked.
		switch(annotationState){
			case FREEHAND: item = "freehand"; break;
			case LINE: item = "straight"; break;
			case RECTANGLE: item = "rectangle"; break;
			case ELLIPSE: item = "ellipse"; break;
			case ARROW: item = "arrow"; break;
		}
		if (item != null) {
			IContributionItem ci = drawingToolBar.find(item);
			if (ci != null && ci instanceof SActionContributionItem) {
				((SActionContributionItem)ci).getAction().setChecked(true);
				((SActionContributionItem)ci).update("checked");
			}
		}
    	// The shell is still hidden at this point, so it does not appear in the captured pixels.
    	if (performScreenshot) {
    		doScreenshot(rect);
    	}

    	// When the client area becomes narrower than the image plus margins, the image area is
    	// pinned to the left edge so scrolling starts at the image's left side; otherwise it is
    	// centered again. Example: width 300 and a 280-pixel client area gives 320 > 280, so left
    	// is attached at 0.
    	s.addControlListener(new ControlAdapter() {
    		public void controlResized(ControlEvent e) {
    			// If the scroll composite is wider than the shell, then 
    			// ignore the centering of the shell.
    			if(width + 20 > s.getClientArea().width){
        			FormData fData = (FormData)comp.getLayoutData();
        			fData.left = new FormAttachment(0,0);
    			}
    			else{
        			FormData fData = (FormData)comp.getLayoutData();
        			fData.left = new FormAttachment(50, -((width+20)/2));
    			}
    			s.layout();
    		}

    	});
    	// pack sizes the shell to fit the full capture, and adjustShellSize then caps that size to
    	// the primary monitor.
    	s.pack();
    	adjustShellSize(s);
    	// Recorded after packing, when the canvas has its final position.
    	sBounds = body.getBounds();
    	// The parent is un-minimized and activated before the capture window is placed over it.
    	if(parentShell != null){
    		// Make sure the parent shell is de-minimized
    		parentShell.setMinimized(false);
    		parentShell.forceActive();
    	}
		// On the Mac the window opens at the parent's saved location; elsewhere it is centered
		// over the parent.
		if(OSUtils.isMac() && savedParentLocation != null){
			// Place the shell at the saved location of the parent shell
			s.setLocation(savedParentLocation);
		}
		else{
		    SwtUtils.centerShell(parentShell, s);
		}
		
		s.open();
		s.forceFocus();
    	// Give the action bar the initial focus
		if(bar.getItemCount() > 0) { 
			// The action bar gets focus only when it has buttons, so keyboard users start on the
			// toolbar.
			bar.forceFocus();
		}

		// Setting doit to true lets Tab and Shift+Tab move focus out of the canvas.
		body.addTraverseListener(new TraverseListener() {
    		public void keyTraversed(TraverseEvent event) {
				if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					event.doit = true;
				}
          	}
    	});
		// Tab order runs action bar, right bar, drawing bar, image area.
		s.setTabList(new Control[] { bar, rightActionBar, dbar, comp });
    }
	/**
	 * Caps the shell to the primary monitor's size minus twice the area the client area leaves
	 * out. Example: bounds 1920 by 1080 with client area 1920 by 1040 gives a maximum of 1920 by
	 * 1000, so a 1200 by 1100 shell becomes 1200 by 1000.
	 */
	private void adjustShellSize(Shell s) {
		Display d = s.getDisplay();
		Monitor primary = d.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = primary.getClientArea();
		Rectangle shell = s.getBounds();
		int maxWidth = bounds.width - ((bounds.width-rect.width) * 2);
		int maxHeight = bounds.height - ((bounds.height-rect.height) * 2);
		if (shell.height > maxHeight) {
			shell.height = maxHeight;
		}
		if (shell.width > maxWidth) {
			shell.width = maxWidth;
		}
		s.setSize(shell.width, shell.height);
	}

	/**
	 * Extends the shape being drawn to p and repaints; outside a drag it does nothing. A freehand
	 * stroke grows its array by one x,y pair per call; a line or arrow gets its end point appended
	 * the first time and overwritten after that; a rectangle or ellipse takes its size from its
	 * start corner, which can be negative. Example: start (50,40) and p (20,70) give width -30 and
	 * height 30.
	 */
	private void drawAnnotation(Point p) {
		if (isDrawing && currAnnotation != null) {
			switch (annotationState) {
				case FREEHAND:
					if (currAnnotation.pts != null) {
						// Copying into a new array two entries longer keeps all earlier points of
						// the stroke.
						int [] pts = new int[currAnnotation.pts.length+2];
						System.arraycopy(currAnnotation.pts, 0, pts, 0, currAnnotation.pts.length);
						pts[pts.length-2] = p.x;
						pts[pts.length-1] = p.y;
						currAnnotation.pts = pts;
					}
					else {
						currAnnotation.pts = new int[] {p.x, p.y};
					}
					break;
				case LINE:
				case ARROW:
					if(currAnnotation.pts.length == 2){
						int [] pts = new int[currAnnotation.pts.length+2];
						System.arraycopy(currAnnotation.pts, 0, pts, 0, currAnnotation.pts.length);
						pts[pts.length-2] = p.x;
						pts[pts.length-1] = p.y;
						currAnnotation.pts = pts;
					}
					else if(currAnnotation.pts.length == 4){
						currAnnotation.pts[2] = p.x;
						currAnnotation.pts[3] = p.y;
					}
					break;
				case ELLIPSE:
				case RECTANGLE:
					if (currAnnotation.rect != null) {
						currAnnotation.rect.width = p.x - currAnnotation.rect.x;
						currAnnotation.rect.height = p.y - currAnnotation.rect.y;
					}
					break;
			}
			body.redraw();
		}
	}

	/**
	 * Moves the system pointer 10 pixels in the arrow's direction and leaves other keys alone; the
	 * canvas key handler then reads the new position.
	 */
	private void moveCursorByArrowKeys(int keyCode){
		if (keyCode == SWT.ARROW_DOWN) {
			Point p = Display.getDefault().getCursorLocation();
			p.y+=10;
			Display.getDefault().setCursorLocation(p);
		}
		else if (keyCode == SWT.ARROW_UP) {
			Point p = Display.getDefault().getCursorLocation();
			p.y-=10;
			Display.getDefault().setCursorLocation(p);
		}
		else if (keyCode == SWT.ARROW_LEFT) {
			Point p = Display.getDefault().getCursorLocation();
			p.x-=10;
			Display.getDefault().setCursorLocation(p);
		}
		else if (keyCode == SWT.ARROW_RIGHT) {
			Point p = Display.getDefault().getCursorLocation();
			p.x+=10;
			Display.getDefault().setCursorLocation(p);
		}
	}
	
    /**
     * Finishes the shape at p and stores it in pts. A line or arrow always ends with four entries,
     * so a press and release at the same point gives a zero-length segment; a freehand stroke
     * keeps the points gathered during the drag.
     */
    private void endDrawingAnnotation(Point p) {
    	if (isDrawing) {
    		isDrawing = false;
    		if (currAnnotation != null) {
    			switch (annotationState) {
					case LINE:
					case ARROW:
						if(currAnnotation.pts.length == 2){
							int [] pts = new int[currAnnotation.pts.length+2];
							System.arraycopy(currAnnotation.pts, 0, pts, 0, currAnnotation.pts.length);
							pts[pts.length-2] = p.x;
							pts[pts.length-1] = p.y;
							currAnnotation.pts = pts;
						}
						else if(currAnnotation.pts.length == 4){
							currAnnotation.pts[2] = p.x;
							currAnnotation.pts[3] = p.y;
						}
						break;
    				case ELLIPSE:
					case RECTANGLE:
						currAnnotation.rect.width = p.x - currAnnotation.rect.x;
						currAnnotation.rect.height = p.y - currAnnotation.rect.y;
						break;
    			}
				// Only shapes added here are replayed by onPaint and getScreenshot and can be
				// undone with Ctrl+Z.
				pts.add(currAnnotation);
				currAnnotation = null;
    		}
    	}
    }
    
    /**
     * Starts a shape at p only when none is in progress and a capture exists. The annotation takes
     * its type from the current tool and gets its own Color copied from currColor, so later color
     * changes do not recolor it. With NONE selected it is created with no points or rectangle, and
     * the paint switch draws nothing for its type.
     */
    private void startDrawingAnnotation(Point p){
    	if(!isDrawing && screenshotImage != null) {
    		isDrawing = true;
    		currAnnotation = new Annotation();
    		currAnnotation.type = annotationState;
			currAnnotation.color = new Color(Display.getDefault(), currColor.getRGB());
			currAnnotation.linewidth = currWidth;
    		switch (annotationState) {
				case FREEHAND:
					currAnnotation.pts = new int[] {p.x, p.y};
					break;
				case LINE:
				case ARROW:
					currAnnotation.pts = new int[] {p.x, p.y};
					break;
				case ELLIPSE:
				case RECTANGLE:
					currAnnotation.rect = new Rectangle(p.x, p.y, 0, 0);
					break;
    		}
    	}
    }

    /**
     * Display coordinates; callers convert with body.toControl.
     */
    private Point getCursorLocation() {
    	return Display.getDefault().getCursorLocation();
    }
    
    /**
     * Captures the screen area under the canvas again, discarding all annotations.
     */
    public void performScreenshot(){
    	performScreenshot(null);
    }

	/**
	 * Replaces screenshotImage with a new image of rect's size filled with the screen pixels at
	 * rect, copied through a GC on the display; the previous capture is disposed first.
	 */
	private void doScreenshot(Rectangle rect) {
		GC gc = new GC(Display.getDefault());
		if (screenshotImage != null && !screenshotImage.isDisposed()) {
			screenshotImage.dispose();
			screenshotImage = null;
		}
		screenshotImage = new Image(Display.getDefault(), rect);
		gc.copyArea(screenshotImage, rect.x, rect.y);
		gc.dispose();
	}
		    
    /**
     * A null rect means the area under the canvas: the shell's location plus sBounds' offset,
     * sized as sBounds. Example: shell at (200,100) and sBounds (12,60,300,200) give
     * (212,160,300,200).
     */
    private void performScreenshot(Rectangle rect){
    	clearAnnotations();
    	currAnnotation = null;
    	Rectangle r = rect;
    	if (r == null) {
        	r = new Rectangle(s.getLocation().x+10, s.getLocation().y+10, s.getSize().x-20, s.getSize().y-20);
	    	r.x = s.getLocation().x + sBounds.x;
	    	r.y = s.getLocation().y + sBounds.y;
	    	r.width = sBounds.width;
	    	r.height = sBounds.height;
    	}

		doScreenshot(r);
    	// Relayout so the window reflects the new capture.
    	s.layout();
    }
     
    /**
     * Disposes each annotation's color, empties the list, and repaints the canvas when it still
     * exists.
     */
    public void clearAnnotations(){
    	for (Iterator iter = pts.iterator(); iter.hasNext();) {
			Annotation annotation = (Annotation) iter.next();
			annotation.dispose();
		}
    	pts.clear();
    	if (body != null && !body.isDisposed()) {
    		body.redraw();
    	}
    }

    /**
     * Reused by getScreenshot, which disposes the previous image on each call, so callers copy
     * what they need, as copy, save and print do with getImageData, before calling again.
     */
    private Image finalImage;
    /**
     * Composes the capture and all annotations, plus any shape still in progress, into a new image
     * the size of the capture; returns null when nothing has been captured. The GC uses
     * right-to-left orientation when the UI runs bidi.
     */
    public Image getScreenshot(){
    	if (screenshotImage == null) return null;
    	if (finalImage != null) {
    		finalImage.dispose();
    	}
    	Rectangle rect = screenshotImage.getBounds();
		finalImage = new Image(Display.getDefault(), rect.width, rect.height);
		int flags = SWT.LEFT_TO_RIGHT;
		if (SwtUtils.isRunningBidiUI())
			flags = SWT.RIGHT_TO_LEFT;
		GC gc = new GC(finalImage, flags);
		gc.drawImage(screenshotImage, 0, 0);
		// Add the annotations to the image
    	if (pts != null) {
    		// Each Annotation sets its own color in drawAnnotation; this foreground only applies
    		// to raw int[] or Rectangle elements.
    		gc.setForeground(currColor);
	    	for(int i = 0; i<pts.size(); i++){
				Object obj = pts.get(i);
		    	if (obj instanceof int[]) {
		    		gc.drawPolyline((int[])obj);
		    	}
		    	else if (obj instanceof Rectangle) {
		    		gc.drawRectangle((Rectangle)obj);
		    	}
		    	else if (obj instanceof Annotation) {
		    		drawAnnotation(gc,(Annotation)obj);
		    	}
	    	}
	    	if( currAnnotation != null){
	    		drawAnnotation(gc, currAnnotation);
	    	}
		}
    	gc.dispose();
    	return finalImage;
    }
    
    /**
     * Draws one annotation with its own color and line width. Lines and arrows are drawn only with
     * exactly four entries, and shapes missing their points or rectangle are skipped.
     */
    private void drawAnnotation(GC gc, Annotation annot){
		gc.setForeground(annot.color);
		gc.setLineWidth(annot.linewidth);
		switch (annot.type) {
		case FREEHAND:
			if(annot.pts != null)
				gc.drawPolyline(annot.pts);
			break;
		case LINE:
			if(annot.pts != null && annot.pts.length == 4)
				gc.drawLine(annot.pts[0], annot.pts[1], annot.pts[2], annot.pts[3]);
			break;
		case RECTANGLE:
			if(annot.rect != null)
				gc.drawRectangle(annot.rect);
			break;
		case ELLIPSE:
				if(annot.rect != null)
					gc.drawOval(annot.rect.x, annot.rect.y, annot.rect.width, annot.rect.height);
				break;
	    case ARROW:
			if(annot.pts != null && annot.pts.length == 4)
				drawArrowHead(gc, annot.linewidth, annot.pts[0], annot.pts[1], annot.pts[2], annot.pts[3]);
	    	break;
    }
    }
	/**
	 * Draws an arrow whose tip is at (x2,y2). theta is the direction measured from the y axis; the
	 * shaft stops 2w short of the tip and a filled triangle forms the head, with corners 8w back
	 * at plus and minus 0.5 radians. Example: w = 2 from (0,0) to (0,100) gives a shaft to (0,96)
	 * and the triangle (0,100), (-7,86), (7,86).
	 */
	private void drawArrowHead(GC gc, int w, int x1, int y1, int x2, int y2) {
		double theta = Math.atan2(x2 - x1, y2 - y1);
        gc.drawLine(x1, y1, x2 - (int) (2 * w * Math.sin(theta)), y2 - (int) (2 * w * Math.cos(theta)));

        int[] polygon = new int[6];
        polygon[0] = x2;
        polygon[1] = y2;
        polygon[2] = x2 - (int) (8 * w * Math.sin(theta + 0.5));
        polygon[3] = y2 - (int) (8 * w * Math.cos(theta + 0.5));
        polygon[4] = x2 - (int) (8 * w * Math.sin(theta - 0.5));
        polygon[5] = y2 - (int) (8 * w * Math.cos(theta - 0.5));
        // fillPolygon uses the background color, so it is set to the line color for the head and
        // then restored.
        Color oldbg = gc.getBackground();
        gc.setBackground(gc.getForeground());
        gc.fillPolygon(polygon);
        gc.setBackground(oldbg);
	}

	/**
	 * Disposes the window, which runs its dispose listener, then the capture, the action and
	 * drawing toolbar managers and a few colors, setting the shell, capture and those managers to
	 * null.
	 */
	public void dispose() {
		if (s != null && !s.isDisposed()) {
			s.dispose();
			s = null;
		}
		if(screenshotImage != null && !screenshotImage.isDisposed()){
			screenshotImage.dispose();
			screenshotImage = null;
		}
		if (actionToolBar != null){
			actionToolBar.dispose();
			actionToolBar = null;
		}
		if (drawingToolBar != null) {
			drawingToolBar.dispose();
			drawingToolBar = null;
		}
		if(PlatformUtil.isNotes() && whiteColor != null)
			whiteColor.dispose();
		if (drawMarginBG != null)
			drawMarginBG.dispose();
		if (colorPickerBorder != null)
			colorPickerBorder.dispose();
	}
	
	public Shell getShell() {
		return s;
	}
	/**
	 * Makes openShell create the built-in and contributed actions only once per instance.
	 */
	private boolean firstTimeOpen = true;
	
	/**
	 * Runs the selection tool on its own Display and event loop; addActions returns early here
	 * because no workbench is running.
	 */
	public static void main (String[] args) {
	    Display display = new Display ();
	    new ScreenShotShell().open();
	    while(!display.isDisposed()) {
	        if(!display.readAndDispatch()) {
	            display.sleep();
	    }
	    }
	}	
	/**
	 * Current drawing tool. It starts as FREEHAND, matching the freehand button that setupActions
	 * checks, and becomes NONE when a tool action's run finds itself unchecked.
	 */
	private int annotationState = FREEHAND;
	private static final int FREEHAND = 0;
	private static final int LINE = 1;
	private static final int RECTANGLE = 2;
	private static final int ELLIPSE = 3;
	private static final int ARROW = 4;
	private static final int NONE = -1;
	/**
	 * Space on each side of the scroll pane; the width + 20 used in openShell is the image width
	 * plus twice this value.
	 */
	private final static int FILL_MARGIN = 10;
	private final static int BORDER_WIDTH = 1;
	private final static int BORDER_WIDTH_HIGHCONTRAST = 2;
	/**
	 * Gap between the scroll pane and the focus rectangle drawn around it.
	 */
	private final static int FOCUS_MARGIN = 6;
	
	/**
	 * Size of the offscreen buffer, updated on every paint.
	 */
	private final Point offscreenImageSize = new Point(0, 0);

    /**
     * Descriptor for the color button image, built from swatchImage and rebuilt whenever the color
     * changes.
     */
    private ImageDescriptor colorImageDesc;
    private Image swatchImage;
    private Image baseImage;

	/**
	 * Paints the canvas through an offscreen buffer: a 32-bit image the size of the client area,
	 * created from a direct palette with red, green and blue masks, is rebuilt on every paint,
	 * filled with the background, then receives the capture at (0,0), every stored annotation in
	 * order and the shape in progress, and is copied to the screen with one drawImage.
	 */
	private void onPaint (PaintEvent pe) {
		GC gc = null;
		Rectangle r = body.getClientArea();
		gc = pe.gc;
		try{

			if (gdim != null) {
				gdim.dispose();
				gdim = null;
			}
			
			if (ggc != null) {
				ggc.dispose();
				ggc = null;
			}

			PaletteData pd = new PaletteData(0x0000FF00, 0x00FF0000, 0xFF000000);
			final ImageData hidpiImage = new ImageData(r.width, r.height, 32, pd);
			hidpiImage.type = SWT.IMAGE_BMP;
			gdim = new Image(null, hidpiImage);
			ggc = new GC(gdim, Window.getDefaultOrientation());

			offscreenImageSize.x = r.width;
			offscreenImageSize.y = r.height;
		}
		finally{
			// When the buffer exists, all drawing below goes to it instead of the screen GC.
			if (ggc != null) {
				ggc.setForeground(pe.gc.getForeground());					
				ggc.setBackground(pe.gc.getBackground());
				ggc.fillRectangle(0, 0, r.width, r.height);
				gc = ggc;
			}
		}
		// Outside high contrast the area is filled again with the background; in high contrast the
		// foreground becomes the dark shadow system color instead.
		if(!Display.getDefault().getHighContrast()) gc.fillRectangle(0, 0, r.width, r.height);
		else gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
					
		if (screenshotImage != null) {
			gc.drawImage(screenshotImage, 0, 0);
			
	    	if (pts != null) {
	    		if(currColor != null)
	    			gc.setForeground(currColor);
		    	for(int i = 0; i<pts.size(); i++){
					Object obj = pts.get(i);
			    	if (obj instanceof int[]) {
			    		gc.drawPolyline((int[])obj);
			    	}
			    	else if (obj instanceof Rectangle) {
			    		gc.drawRectangle((Rectangle)obj);
			    	}
			    	else if (obj instanceof Annotation) {
			    		drawAnnotation(gc,(Annotation)obj);
			    	}
		    	}
		    	if( currAnnotation != null)
		    		drawAnnotation(gc,currAnnotation);
			}
		}
		// Only when drawing went to the buffer is it copied to the screen.
		if(gc == ggc)
		{
			pe.gc.drawImage(gdim, 0, 0);
		}
	}
	
    private void startTrackerJob(Shell shell) {
    	new TrackerJob(shell).schedule();
    }
    
    /**
     * UI job that keeps the sizer under the pointer. Each run moves it when the pointer is outside
     * its bounds and reschedules itself 250 ms later, and it stops once the sizer is null or
     * disposed. As a system job it is not shown in progress views.
     */
    private class TrackerJob extends UIJob {
    	Shell shell;
    	TrackerJob(Shell shell) {
    		super("trackshelljob");
    		this.shell = shell;
    		setSystem(true);    		
    	}
    	public IStatus runInUIThread(IProgressMonitor monitor) {
    		try {
    			Point p = Display.getDefault().getCursorLocation();
    			if (shell == null || shell.isDisposed()) 
    				return Status.OK_STATUS;
    			if (!shell.getBounds().contains(p)) {
    				shell.setLocation(p.x - 2, p.y - 2);
    				shell.forceActive();
    			}
    			schedule(250);
    		} catch (Throwable e) {
    			// ignore failure and swallow exception
    		}
    		return Status.OK_STATUS;
    	}
    }
    
    /**
	 * Creates the actions and contribution managers required by the 
	 * screenshot tool bar.
	 */
	private void setupActions() {
		// The take-screenshot button saves the current color, then on a later event-loop pass
		// closes this window, minimizes the parent unless keepChatWindow is set, clears
		// annotations and starts a new selection with open.
		SActionContributionItem sci = new SActionContributionItem(new Action(Messages.takeScreenshot,IAction.AS_PUSH_BUTTON) {
			public void run() {
				// Save the currently selected color so that we can 
				// re-create it later on when the screen shot window re-opens
				if(currColor != null)
					currRGB = currColor.getRGB();
				// Run it all in an asyncExec so that the button click finishes
				// before the shell that's currently opened is closed
				Display.getDefault().asyncExec(new Runnable(){
					// Disposing the shell runs its dispose listener, which stores the color saved
					// just above as the preference for the next window.
					public void run(){
						// Reset the screenshot window
						s.dispose();
						// but only minimize the parent if we're not keeping the window
						if (parentShell != null && !keepChatWindow) 
							parentShell.setMinimized(true);
	
						currAnnotation = null;
						clearAnnotations();
						open();
					}
				});
			}
		});
		sci.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		actionToolBar.appendToGroup("start",sci);
    	
		// Each shape tool is a radio action. Its getId values "straight", "freehand", "arrow",
		// "ellipse" and "rectangle" are the ids openShell looks up to check the button for the
		// current tool, so the two places have to stay in step.
		Action lineAction = new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}
			public void run() {
				if (isChecked()) {
					setAnnotationState(LINE);
				}
				else {
					setAnnotationState(NONE);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				return ImageCache.getImageDescriptor(UiPlugin.getDefault() , "images/Straight_Line_Tool_18x18.png");
			}
			public String getToolTipText(){
				return Messages.drawStraightLineTooltip;
			}
			public String getId() { return "straight"; }
		};
		SActionContributionItem aci = new SActionContributionItem(lineAction);
		drawingToolBar.appendToGroup("start",aci);

		Action freehandAction = new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}
			public void run() {
				if(isChecked()) {
					setAnnotationState(FREEHAND);
				}
				else {
					setAnnotationState(NONE);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				return ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/Freehand_Line_Tool_18x18.png");
			}
			public String getToolTipText(){
				return Messages.drawFreehandLineTooltip;
			}
			public String getId() { return "freehand"; }
		};
		// Checked at creation to match annotationState's initial FREEHAND value.
		freehandAction.setChecked(true);
		aci = new SActionContributionItem(freehandAction);
		drawingToolBar.appendToGroup("start",aci);

		Action arrowAction = new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}
			public void run() {
				if (isChecked()) {
					setAnnotationState(ARROW);
				}
				else {
					setAnnotationState(NONE);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				// Under a bidi UI a mirrored arrow icon is used.
				if(SwtUtils.isBidiCapable() && SwtUtils.isRunningBidiUI()) {
					return  ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/Create_Arrow_18x18_right.png");
				} else {
					return ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/Create_Arrow_18x18.png");
				}
			}
			public String getToolTipText(){
				return Messages.drawArrowTooltip;
			}
			public String getId() { return "arrow"; }
		};
		aci = new SActionContributionItem(arrowAction);
		drawingToolBar.appendToGroup("start",aci);

		Action ellipseAction = new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}
			public void run() {
				if(isChecked()) {
					setAnnotationState(ELLIPSE);
				}
				else {
					setAnnotationState(NONE);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				return ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/Create_Ellipse_Outline_18x18.png");
			}
			public String getToolTipText(){
				return Messages.drawEllipseTooltip;
			}
			public String getId() { return "ellipse"; }
		};
		aci = new SActionContributionItem(ellipseAction);
		drawingToolBar.appendToGroup("start",aci);
		
		Action rectangleAction = new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}
			public void run() {
				if (isChecked()) {
					setAnnotationState(RECTANGLE);
				}
				else {
					setAnnotationState(NONE);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				return ImageCache.getImageDescriptor(UiPlugin.getDefault() ,"images/Rect_18x18.png");
			}
			public String getToolTipText() {
				return Messages.drawRectangleTooltip;
			}
			public String getId() { return "rectangle"; }
		};
		aci = new SActionContributionItem(rectangleAction);
		drawingToolBar.appendToGroup("start",aci);
		
		// The line width drop-down builds its menu once, with the choices 1 to 4. Picking one sets
		// currWidth for new annotations and puts the chosen number on the button by finding it
		// under the id "line.width".
		DropDownAction lineWidthAction = new DropDownAction(Messages.lineWidth, new IWorkbenchWindowPulldownDelegate2() {
			Menu menu;
			public void init(IWorkbenchWindow window) {
			}

			public void dispose() {
				if (menu != null) { menu.dispose(); menu = null; }
			}

			public Menu getMenu(Menu parent) {
				return null;
			}

			public Menu getMenu(Control parent) {
				if (menu == null) {
					menu = new Menu(parent);
					MenuItem item = new MenuItem(menu, SWT.NONE);
					item.setText("1");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							currWidth = 1;
							IContributionItem item = drawingToolBar.find("line.width");
							if (item instanceof SActionContributionItem) {
								((SActionContributionItem)item).getAction().setText("1");
								item.update("text");
							}
						}
					});
					item = new MenuItem(menu, SWT.NONE);
					item.setText("2");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							currWidth = 2;
							IContributionItem item = drawingToolBar.find("line.width");
							if (item instanceof SActionContributionItem) {
								((SActionContributionItem)item).getAction().setText("2");
								item.update("text");
							}
						}
					});
					item = new MenuItem(menu, SWT.NONE);
					item.setText("3");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							currWidth = 3;
							IContributionItem item = drawingToolBar.find("line.width");
							if (item instanceof SActionContributionItem) {
								((SActionContributionItem)item).getAction().setText("3");
								item.update("text");
							}
						}
					});
					item = new MenuItem(menu, SWT.NONE);
					item.setText("4");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							currWidth = 4;
							IContributionItem item = drawingToolBar.find("line.width");
							if (item instanceof SActionContributionItem) {
								((SActionContributionItem)item).getAction().setText("4");
								item.update("text");
							}
						}
					});
				}
				return menu;
			}

			public void run(IAction action) { // Not used
			}

			public void selectionChanged(IAction action, ISelection selection) {
				// Not used
			}}) {
				public String getId() { return "line.width"; }
				public String getToolTipText(){
					return Messages.setLineWidth;
				}
				// Clicking the button itself, not its arrow, shows the same menu directly below
				// it; nothing happens when the button cannot be located.
				public void run() {
					Rectangle rect = getToolBarBounds();
					if (rect != null) {
						Menu menu = getMenu(ScreenShotShell.this.getShell());
						menu.setLocation(rect.x, rect.y + rect.height);
						menu.setVisible(true);
					}
				}

			};
		sci = new SActionContributionItem(lineWidthAction);
		drawingToolBar.appendToGroup("additions", sci);
		
		// Opens a color dialog; cancelling returns null and changes nothing. On OK the new color
		// and swatch are created first, the old ones are disposed, and the "image" property change
		// makes the toolbar fetch the new image descriptor. Annotations already drawn keep their
		// own colors.
		Action colorAction = new Action() {
			public int getStyle() {
				return IAction.AS_PUSH_BUTTON;
			}
			public void run() {
				RGB selected = new ColorDialog(getShell()).open();
				if (selected != null) {
					Image oldImage = swatchImage;
					Color oldColor = currColor;
					currColor = new Color(Display.getDefault(), selected);
					currRGB = selected;
					
					swatchImage = createSwatchImage();
					colorImageDesc = ImageDescriptor.createFromImage(swatchImage);
					
					oldImage.dispose();
					oldColor.dispose();
					firePropertyChange("image", null, null);
				}
			}
			public ImageDescriptor getImageDescriptor() {
				return getColorImageDescriptor();
			}
			public String getToolTipText(){
				return Messages.changeColorTooltip;
			}
		};
		sci = new SActionContributionItem(colorAction);
		drawingToolBar.appendToGroup("additions",sci);
		
	}
	
	/**
	 * Builds the swatch and descriptor when they do not exist yet.
	 */
	private ImageDescriptor getColorImageDescriptor() {
		if (colorImageDesc == null) {
			swatchImage = createSwatchImage();
			colorImageDesc = ImageDescriptor.createFromImage(swatchImage);
		}
		return colorImageDesc;
	}
	
	/**
	 * Returns an 18 by 18 image filled with currColor and framed by a 2-pixel border, in
	 * colorPickerBorder except in high contrast. currColor must already exist, which openShell
	 * ensures by creating it before the swatch.
	 */
	private Image createSwatchImage(){
		Image img = new Image(Display.getDefault(), 18, 18);
		GC gc = new GC(img);
        if(baseImage == null || baseImage.isDisposed()) baseImage = ImageCache.getImage("images/Color_Picker_18x18.png");
		gc.setBackground(currColor);
		gc.fillRectangle(0, 0, 19, 19);
		gc.setLineWidth(2);
		if (!SwtUtils.usingHighContrast())
			gc.setForeground(colorPickerBorder);
		gc.drawRectangle(0, 0, 18, 18);
		gc.dispose();
		return img;
	}

	/**
	 * Stores the tool and updates the canvas cursor to match.
	 */
	private void setAnnotationState(int state) {
			annotationState = state;
			setCursorState();
	}
	
	/**
	 * Every drawing tool shows the crosshair and NONE shows the default cursor. It writes to body,
	 * so it needs the canvas to exist.
	 */
	private void setCursorState() {
		switch (annotationState) {
		case FREEHAND:
			body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;
		case LINE:
		case RECTANGLE:
		case ELLIPSE:
		case ARROW:
			body.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_CROSS));
			break;
		default:
			body.setCursor(null);
		}
	}

	/**
	 * Adds a caller's action to the action bar with its label forced visible. Labels longer than
	 * six characters get two trailing spaces appended on the caller's action; for example "Send
	 * to" becomes "Send to  ". A null or unknown group falls back to "additions".
	 */
	public void addActionToActionBar(String group, IAction action) {
		if (action != null && action.getText() != null && action.getText().length() > 6) {
			action.setText(action.getText() + "  ");
		}
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || actionToolBar.find(group) == null)
			group = "additions";
		actionToolBar.appendToGroup(group, item);
	}	

	/**
	 * Same as addActionToActionBar for the right bar, without changing the label.
	 */
	public void addActionToRightActionBar(String group, IAction action) {
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || actionRightToolBar.find(group) == null)
			group = "additions";
		actionRightToolBar.appendToGroup(group, item);
	}	

	/**
	 * Same for the drawing bar; addMenu uses it for the Clear button.
	 */
	public void addActionToDrawingBar(String group, IAction action) {
		SActionContributionItem item = new SActionContributionItem(action);
		item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
		if (group == null || drawingToolBar.find(group) == null)
			group = "additions";
		drawingToolBar.appendToGroup(group, item);
	}	
	
	/**
	 * For each button on the bar whose text equals a right-bar action's label with its mnemonic
	 * removed, sets the button text back to the full label so the mnemonic shows. Example: an
	 * action "&Save" and a button showing "Save" gives "&Save". Every button is compared with
	 * every action.
	 */
	private void fixMnemonicsIcons( SToolBar bar )
	{
		SToolItem[] left = bar.getItems();
		IContributionItem[] right = actionRightToolBar.getItems();
		for ( int i=0; i < left.length; i++ )
		{
			for ( int k=0; k < right.length; k++ )
			{
				if ( right[k] instanceof SActionContributionItem )
				{
					SActionContributionItem item = (SActionContributionItem) right[k];
					if ( left[i].getText().equals( SwtUtils.removeMnemonic( item.getAction().getText() ) ) )
					{
						left[i].setText( item.getAction().getText() );
					}
				}
			}
		}
	}
	
	/**
	 * Same as fixMnemonicsIcons, matched against the action bar's actions.
	 */
	private void fixMnemonics( SToolBar bar )
	{
		SToolItem[] left = bar.getItems();
		IContributionItem[] right = actionToolBar.getItems();
		for ( int i=0; i < left.length; i++ )
		{
			for ( int k=0; k < right.length; k++ )
			{
				if ( right[k] instanceof SActionContributionItem )
				{
					SActionContributionItem item = (SActionContributionItem) right[k];
					if ( left[i].getText().equals( SwtUtils.removeMnemonic( item.getAction().getText() ) ) )
					{
						left[i].setText( item.getAction().getText() );
					}
				}
			}
		}
	}

	/**
	 * Adds the copy, save and print buttons to the right bar's "end" group and Clear to the
	 * drawing bar's "end" group.
	 */
	private void addMenu( Shell shell )
	{
			// Copies the capture with its annotations to the system clipboard as image data; the
			// clipboard object is disposed right after the contents are set.
			addActionToRightActionBar( "end", new Action() {
				public void run() {
					Clipboard cb = new Clipboard(Display.getDefault());
					ImageTransfer transfer = ImageTransfer.getInstance();
					cb.setContents(new Object[]{(getScreenshot().getImageData())}, new Transfer[]{transfer});
					cb.dispose();
				}
				@Override
				public int getStyle() {return IAction.AS_RADIO_BUTTON;}
				public ImageDescriptor getImageDescriptor() {
					return ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/ST9_screencapture_copy.png");
				}
				public String getToolTipText() {
					// Without a running plugin the tooltip falls back to the resource key itself.
					return UiPlugin.getDefault() != null ? UiPlugin.getDefault().getResourceString("tool_copy") : "tool_copy";
				}
			} );
		addActionToRightActionBar( "end",  new Action() {
				@Override
				public int getStyle() {return IAction.AS_RADIO_BUTTON;}
				public ImageDescriptor getImageDescriptor() {
					return ImageCache.getImageDescriptor(UiPlugin.getDefault(),"images/ST9_screencapture_save_no-button.png");
				}
				public String getToolTipText() {
					return UiPlugin.getDefault() != null ? UiPlugin.getDefault().getResourceString("tool_save") : "tool_save";
				}
				// Asks for a file, suggesting a unique name with ".jpg" appended except on
				// Windows, confirms before overwriting an existing file, and writes the composed
				// image in a format chosen by extension. Any failure while writing is ignored.
				public void run() {
					FileDialog selector = new FileDialog( getShell(), SWT.SAVE );
					selector.setText(Messages.save_image);
					String[] filters = new String[]{"*.bmp","*.jpg","*.png"};
					selector.setFilterExtensions(filters);
					if ( OSUtils.isWin32() )
						selector.setFileName( MessageProcessor.generateUniqueID() );
					else
						selector.setFileName( MessageProcessor.generateUniqueID()+".jpg" );
					String path = selector.open();
					if ( path == null )
						return;
					// The path is rebuilt from the dialog's folder and file name.
					String filename = selector.getFilterPath()+File.separator+selector.getFileName();
					try{
						File file = new File( filename );
						if ( file.exists() )
						{
							boolean ok = MessageDialog.openConfirm( getShell(), 
																	Messages.dialog_file_exists, 
																	Messages.dialog_file_overwrite );
							if ( !ok )
								return;
						}
						ImageLoader loader = new ImageLoader();
						ImageData idata = getScreenshot().getImageData();
						ImageData[] images = new ImageData[1];
						images[0] = idata;
						loader.data = images;
						FileOutputStream out = new FileOutputStream( file );
						// The format comes from the extension: ".bmp" gives BMP, ".png" gives PNG
						// and anything else JPEG. Example: "shot.png" is written as PNG and "shot"
						// as JPEG.
						int type = SWT.IMAGE_JPEG;
						if ( filename.endsWith(".bmp") ) type = SWT.IMAGE_BMP;
						if ( filename.endsWith(".png") ) type = SWT.IMAGE_PNG;
						loader.save( out, type );
						out.close();
					}catch(Throwable t){
					}
				}
		});
		
		addActionToRightActionBar("end", new Action() {
			public int getStyle() {
				return IAction.AS_RADIO_BUTTON;
			}

			public ImageDescriptor getImageDescriptor() {
				return ImageCache.getImageDescriptor(UiPlugin.getDefault(),
						"images/ST9_screencapture_print_no_button.png");
			}

			public String getToolTipText() {
				return UiPlugin.getDefault() != null ? UiPlugin.getDefault().getResourceString("tool_print") : "tool_print";
			}

			// Writes the composed image as a BMP under a unique name in the temporary directory,
			// loads it in an embedded browser and calls window.print() once the page finishes
			// loading. Any failure is ignored.
			public void run() {
				try {
					StringBuffer path = new StringBuffer();
					path.append(System.getProperty("java.io.tmpdir"));
					path.append("/");
					path.append(MessageProcessor.generateUniqueID());
					ImageLoader loader = new ImageLoader();
					ImageData idata = getScreenshot().getImageData();
					ImageData[] images = new ImageData[1];
					images[0] = idata;
					loader.data = images;
					File file = new File(path.toString());
					FileOutputStream out = new FileOutputStream(file);
					loader.save(out, SWT.IMAGE_BMP);
					out.close();

					// The browser and its progress listener are created once per instance, so
					// later prints reuse them without adding another listener.
					if (printBrowser == null) {
						printBrowser = new Browser(getShell(), SWT.NONE);

						printBrowser
								.addProgressListener(new ProgressListener() {

									public void changed(ProgressEvent event) {
									}

									public void completed(ProgressEvent event) {
										printBrowser.execute("window.print();");
									}
								});
					}

					printBrowser.setUrl(FileUtils.getLocalUrl(file.getAbsolutePath()));
				} catch (Throwable e) {
				}
			}
		});
		
	    addActionToDrawingBar("end", new Action(Messages.clearAnnotations) {
	    	public void run() {
	    		clearAnnotations();
	    	}
	    });
    }
	
	/**
	 * Embedded browser used only for printing, created on the first print.
	 */
	private Browser printBrowser = null;

	/**
	 * Set by the two-argument constructor; read by the take-screenshot action.
	 */
	boolean keepChatWindow = false;
	
	/**
	 * The color saved in the "screenShotColor" preference when the plugin is running and the key
	 * exists; otherwise red.
	 */
	private RGB getDefaultColor() {
		if(UiPlugin.getDefault() != null && UiPlugin.getDefault().getPluginPreferences().contains("screenShotColor"))
			return PreferenceConverter.getColor(UiPlugin.getDefault().getManagedPreferenceStore(), "screenShotColor");
		else
			return new RGB(255, 0, 0);
		
	}
		
	/**
	 * Disposes the delegates of every drop-down action on the given toolbar so their menus are
	 * released with the shell; the line width menu is set to null and built again on next use.
	 */
	private void cleanupToolBar(SToolBarManager bar) {
		// Dispose any dropdown actions in the drawing toolbar that need it
		IContributionItem[] items = bar.getItems();
		for (int i=0;i<items.length; i++) {
			if (items[i] instanceof SActionContributionItem) {
				IAction action = ((SActionContributionItem)items[i]).getAction();
				if (action instanceof DropDownAction)
					((DropDownAction)action).dispose();
			}
		}
	}
	
	/**
	 * Asks the user to confirm closing. On yes it disposes the window, the capture and the toolbar
	 * managers and returns true; on no it returns false, which shellClosed uses to veto the close.
	 */
	private boolean warnThenClose() {
		if (MessageDialog.openConfirm(s, Messages.screenshotTitle, Messages.closeScreenshotConfirm)) {
			dispose();
			return true;
		}
		return false;
	}

}
