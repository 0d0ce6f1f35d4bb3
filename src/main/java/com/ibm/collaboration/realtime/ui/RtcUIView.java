package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

public abstract class RtcUIView implements IPerspectiveListener
{
	protected static final Logger logger = Logger.getLogger(RtcUIView.class.getPackage().getName());

	private Shell _shell;
	private Composite _composite;
	private boolean _isAlive;

	protected abstract RtcUIPlugin getPlugin();
	
	public void createPartControl(Composite parent)
	{
		// Controls are built only once; later calls are ignored while the view is alive.
		if (!_isAlive)
		{
			_composite = parent;
			initWindow();
			_isAlive = true;
		}
	}
	
	protected Shell getShell()
	{
		// Priority: the view's own shell, then the active shell, then the composite's shell.
		// Returns null when the composite is gone.
		Shell shell = null;
		if (_shell != null)
		{
			shell = _shell;
		}
		else if (_composite != null && !_composite.isDisposed())
		{
			shell = _composite.getDisplay().getActiveShell();
			if (shell == null)
			{
				shell = _composite.getShell();
			}
		}
		return shell;
	}

	protected Composite getComposite()
	{
		return _composite;
	}
	
	protected boolean isStandalone()
	{
		return WorkbenchAdapter.isStandalone();
	}
	
	/**
	 * In standalone mode this shows a shell, creating one when needed. Minimized windows are
	 * restored before activating.
	 */
	public void showWindow()
	{
		initShell();
		initWindow();
		updateShellImage();
		
		Shell shell = getShell();
		
		if (shell.getMinimized()) shell.setMinimized(false);
		
		if (!shell.isVisible())
		{
			shell.setVisible(true);
		}

		shell.setActive();
		shell.forceActive();
		
		_isAlive = true;
	}

	/**
	 * Creates a new shell when running standalone and no usable shell exists.
	 */
	protected void initShell()
	{
		Shell shell = getShell();
		// A new shell is made only in standalone mode and only when no live shell exists. The
		// shell then also serves as the composite.
		if (isStandalone() && (shell == null || shell.isDisposed()))
		{
			_shell = new Shell(getDisplay());
			_composite = _shell;
			
			Image img = getPlugin().getImageIcon();
			if (img != null)
			{
				_shell.setImage(img);
			}
	
			String alias = getPlugin().getAlias();
			if (alias != null)
			{
				_shell.setText(alias);
			}
			
			loadShellPositionInformation();
			
			_shell.addShellListener(new ShellAdapter()
			{
				@Override
				public void shellClosed(ShellEvent e)
				{
					// Closing is vetoed so that closeWindow can save state and dispose the shell
					// itself.
					e.doit = false;
					closeWindow();
				}
			});
		}

	}
	
	protected void initWindow()
	{
	}
	
	/**
	 * To be overwritten by children if they support setting shell icon
	 */
	protected void updateShellImage()
	{
	}
	
	/**
	 * To be called internally.
	 * Close & Destroy the Shell associated with the View type
	 */
	protected void closeWindow()
	{
		// The position must be saved while the shell is still undisposed. _shell must be non-null
		// here, so this applies only to standalone shells.
		saveShellPositionInformation();
		getPlugin().setProperty("openState", Boolean.FALSE.toString());
		getPlugin().saveConfig();
		
		// Now start destroying the window
		_shell.setVisible(false);
		destroyWindow();
		_shell.dispose();
		_shell = null;
		_isAlive = false;
		System.gc();
		
	}
	
	protected Display getDisplay()
	{
		Display display = null;
		
		if (_shell != null && !_shell.isDisposed())
		{
			display = _shell.getDisplay();
		}
		else
		{
			display = DisplayLoop.getDisplay();
		}
		
		return display;
	}

	/**
	 * Retrieve a property from the view's preference store.
	 */
	protected String getProperty(String key)
	{
		return getPlugin().getProperty(key);
	}

	/**
	 * Set a property on the view's preference store.
	 */
	protected void setProperty(String key, String value)
	{
		getPlugin().setProperty(key, value);
	}

	/**
	 * Loads the previous position and shape of the shell from the plugin's settings.
	 */
	public void loadShellPositionInformation()
	{
		if (_composite != null && !_composite.isDisposed())
		{
			String xpos = getProperty("xpos");
			String ypos = getProperty("ypos");
			if (xpos != null && ypos != null)
			{
				try
				{
					int x = Integer.parseInt(xpos);
					int y = Integer.parseInt(ypos);
				    // A saved position is applied only if it lies within the display's client
				    // area. Unparsable values are ignored.
				    if (x <= getDisplay().getClientArea().width && y <= getDisplay().getClientArea().height)
					{
						_composite.setLocation(x,y);
					}
				}
				catch (NumberFormatException e)
				{
					// Do nothing for now
				}
			}

			String xsize = getProperty("xsize");
			String ysize = getProperty("ysize");
			if (xsize != null && ysize != null)
			{
				try
				{
					int x = Integer.parseInt(xsize);
					int y = Integer.parseInt(ysize);
					_composite.setSize(x,y);
				}
				catch (NumberFormatException e)
				{
					// Do nothing for now
				}
			}
		}
	}

	/**
	 * Saves the position and shape of the shell to the plugin's settings.
	 */
	protected void saveShellPositionInformation()
	{
		// Nothing is saved when the composite has no children.
		if (_composite != null && _composite.getChildren().length > 0)
		{
			setProperty("xpos",Integer.toString(_composite.getLocation().x));
			setProperty("ypos",Integer.toString(_composite.getLocation().y));
			
			setProperty("xsize",Integer.toString(_composite.getSize().x));
			setProperty("ysize",Integer.toString(_composite.getSize().y));
		}
	}

	
	/**
	 * To be overridden by the children
	 */
	protected void destroyWindow()
	{
	}

	public Point getShellLocation()
	{
		Point point = null;
		if (_shell != null)
		{
			point = _shell.getLocation();
		}
		return point;
	}
	
	public void openMessageBoxError(String title, String message)
	{
		MessageDialog.openError(_shell, title, message);
	}

	/**
	 * Post a MessageEvent to be processed by the MessageProcessor
	 */
	protected void postMessageEvent(MessageEvent messageEvent)
	{
		MessageProcessor.getInstance().postMessageEvent(messageEvent);
	}

	protected boolean isAlive()
	{
		return _isAlive;
	}

	protected void setIsAlive(boolean alive)
	{
		_isAlive = alive;
	}

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
	{
		
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
	{
		// Only an editor-close change tears down the view, and only once: after the first teardown
		// the composite is null and later editor closes are ignored.
		if (changeId.equals(IWorkbenchPage.CHANGE_EDITOR_CLOSE) && _composite != null)
		{
			getPlugin().setProperty("openState", Boolean.FALSE.toString());
			getPlugin().saveConfig();
			
			destroyWindow();
			_isAlive = false;
			
			_composite.dispose();
			_composite = null;
		}
	}

}
