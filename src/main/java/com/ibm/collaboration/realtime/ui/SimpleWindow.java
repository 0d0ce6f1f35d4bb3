package com.ibm.collaboration.realtime.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * A minimal window that wraps an SWT shell.
 */

public class SimpleWindow {
	
	public static final int OK=0x0;
	public static final int CANCEL=0x1;

	/**
	 * The wrapped shell.
	 */
	private Shell shell;

	/**
	 * Parent shell. May not need to be set.
	 */
	private Shell parentShell;

	/**
	 * The contents control of the shell.
	 */
	private Control contents;

	private boolean block;
	private int returnCode=OK;
	private int shellStyle = SWT.SHELL_TRIM;	

	private static final Logger logger = Logger.getLogger(SimpleWindow.class.getName());

	public SimpleWindow () {
		super();
	}

	public SimpleWindow (Shell s) {
		super();

		parentShell = s;
	}

	protected Control getContents() {
		return contents;
	}

	public Shell getShell() {
		return shell;
	}

	protected int getShellStyle() {
		return shellStyle;
	}

	protected void setShellStyle(int style) {
		shellStyle = style;
	}
	
	public void setBlockOnOpen(boolean block) {
		this.block = block;
	}

	/**
	 * Recreates the shell when it was never built or was disposed by close, so one instance can be
	 * opened again.
	 */
	public int open() {
		if (shell == null || shell.isDisposed()) {
			shell = null;
			create();
		}
		shell.open();

		// When blocking, this call returns only after the shell is disposed, with the return code
		// set by then.
		if (block) {
			runEventLoop(shell);
		}

		return returnCode;
	}

	public void create() {
		shell = createShell();

		contents = createContents(shell);

		initializeBounds();
	}

	protected final Shell createShell() {
		Shell shell = new Shell(parentShell, getShellStyle());

		// Stores this window on the shell so code that holds only the shell can reach it.
		shell.setData(this);
		shell.addShellListener(getShellListener());

		configureShell(shell);

		return shell;
	}

	/**
	 * Exceptions from dispatched events are logged and the loop continues, so one failing handler
	 * does not end the modal loop.
	 */
	private void runEventLoop(Shell loopShell) {
		
		Display display;
		if (shell == null) {
			display = Display.getCurrent();
		} else {
			display = loopShell.getDisplay();
		}

		while (loopShell != null && !loopShell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Throwable e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		display.update();
	}

	protected Control createContents(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	protected void configureShell(Shell newShell) {
		Layout layout = getLayout();

		if (layout!=null)
			newShell.setLayout(layout);
	}

	protected Layout getLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		return layout;
	}

	/**
	 * Called after createContents, so the size reflects the controls already added.
	 */
	protected Point getInitialSize() {
		return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	protected Point getInitialLocation(Point initialSize) {
		return null;
	}

	protected void initializeBounds() {
		Point size = getInitialSize();
		if (size != null)
			shell.setSize(size.x, size.y);

		Point location = getInitialLocation(size);
		if (location != null) {
			// Ensure that the off screen location is not selected
			int pointX = location.x;
			int pointY = location.y;

			Display display = shell.getDisplay();

			// Only the top-left corner is checked against the client area; a location past its
			// width or height is dropped and the platform default is kept.
			if (pointX <= (display.getClientArea().width)
					&& (pointY <= display.getClientArea().height))
				shell.setLocation(pointX, pointY);
		}
	}

	/**
	 * Specifies whether this dialog can handle shell close events or not.
	 * 
	 * If <code>true</code> is returned by this method, then
	 * <code>handleShellCloseEvent()</code> will be sent to this dialog
	 * when this this dialog's shell is closed by the user. If <code>false</code>
	 * is returned, then no such operation will be performed.
	 * 
	 * @return <code>true</code> by default. Subclasses may override.
	 */
	protected boolean canHandleShellCloseEvent() {
		return true;
	}

	/**
	 * Returns a <code>ShellListener</code> that will listen to events
	 * coming from this dialog's shell.
	 * 
	 * @return the shell listener
	 */
	protected ShellListener getShellListener() {
		return new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				// The platform close is always vetoed; the shell goes away only through close,
				// which lets subclasses save position and set the return code first.
				event.doit = false;

				if (canHandleShellCloseEvent()) {
					handleShellCloseEvent();
				}
			}
		};
	}

	/**
	 * Handles a close event for this dialog's shell.
	 * By default, the return code is set to <code>CANCEL</code> and the dialog is closed.
	 */
	protected void handleShellCloseEvent() {
		setReturnCode(CANCEL);
		close();
	}

	protected void setReturnCode(int code) {
		this.returnCode = code;
	}

	protected void saveShellPositionInformation(Shell s) {
		// Do nothing by default
	}
	
	/**
	 * Closes this dialog and disposes the shell.
	 * 
	 * @return <code>true</code> to indicate the dialog was closed
	 */
	public boolean close() {
		// Safe to call twice; a second call finds the shell null and just returns true.
		if (shell == null || shell.isDisposed())
			return true;

		// Save shell position information
		saveShellPositionInformation(getShell());

		shell.dispose();
		shell = null;
		contents = null;

		return true;
	}
}
