/*
 * Shows an SWT dialog with an icon, a read-only wrapped message, an optional check box, an OK/Yes
 * button and an optional No/Cancel button, then reports which button closed it. Callers fill the
 * fields through the constructors and setters and then call open(). open() builds fresh widgets
 * from those fields and runs its own event loop until the shell is disposed. The button handlers
 * write result (OK also writes checkBoxResult) and dispose the shell, and open() returns result as
 * an SWT bit mask.
 */
package com.ibm.collaboration.realtime.ui;

import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageBoxWithCheckbox extends Dialog  {

	private Shell dialog = null;
	private Button ok = null;
	private Button cancel = null;
	private Button check = null;
	
	private Shell pShell;
	private String title;
	private String message;
	private String checkText;
	
	private int style;
	private Image image;
	
	private Vector listeners;
	private Vector cancelListeners;
	private boolean enabledIfChecked = false;
	private Image titleBarIcon;
	private boolean checkBoxResult = false;
	/**
	 * This is what open() returns when no button handler overwrites it, for example when the shell
	 * is closed from its title bar and there is no No/Cancel button.
	 */
	private int result = SWT.NO;

	public static void main(String[] args) {

	}

	public MessageBoxWithCheckbox( Shell shell)
	{
		super(shell);
	}

	/**
	 * A null checkText means open() adds no check box.
	 */
	public MessageBoxWithCheckbox( Shell pShell, int style, String title, String message, String checkText)
	{
		super(pShell);
		this.pShell = pShell;
		this.style = style;
		this.title = title;
		this.message = message;
		this.checkText = checkText;
	}

	public MessageBoxWithCheckbox( Shell pShell, int style, String title, String message, String checkText, boolean checkBoxResult)
	{
		this(pShell, style, title, message, checkText);
		this.checkBoxResult = checkBoxResult;
	}

	public MessageBoxWithCheckbox( Shell pShell, int style)
	{
		super(pShell);
		this.pShell = pShell;
		this.style = style;
	}
	
	public void	setText( String title)
	{
		this.title = title;
	}
	
	public void setTitlebarIcon( Image icon)
	{
		this.titleBarIcon = icon;		
	}
	
	public void setMessage( String message)
	{
		this.message = message;
	}
	
	public void setCheckText( String checkText)
	{
		this.checkText = checkText;
	}
	
	public void setImage( Image image)
	{
		this.image = image;
	}
	
	/**
	 * The listeners are only stored here; open() attaches them to the OK button ahead of its own
	 * handler.
	 */
	public void setOKAction( SelectionListener listener)
	{
		if ( listeners == null)
		{
			listeners = new Vector();
		}
		listeners.add( listener);
	}
	
	/**
	 * Before open() creates the OK button, ok is null and the call has no effect.
	 */
	public void setData(String key, Object data) {
		if (ok != null) {
			ok.setData(key, data);
		}
	}
	
	public void setCancelAction( SelectionListener listener)
	{
		if ( cancelListeners == null)
		{
			cancelListeners = new Vector();
		}
		cancelListeners.add( listener);
	}
	
	public void setData(Object data) {
		if (ok != null) {
			ok.setData(data);
		}
	}
	
	/**
	 * Takes effect at the next open(); OK is then enabled only while the box is ticked.
	 */
	public void setEnabledOnlyWhenChecked( boolean enabledIfChecked)
	{
		this.enabledIfChecked = enabledIfChecked;
	}
	
	public int open()
	{		
		dialog = new Shell(pShell, SWT.DIALOG_TRIM);
		dialog.setText(title);
	    if(this.titleBarIcon!=null){
	    	dialog.setImage(titleBarIcon);
	    }
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 15;
		layout.verticalSpacing = 15;
		dialog.setLayout(layout);
		
		Label label = new Label(dialog, SWT.NONE);
		// An explicit image wins; otherwise the first icon bit set, checked in the order error,
		// information, question, warning, working, picks the system image, and with none set the
		// label stays empty.
		if ( image != null)
		{
			label.setImage( image);
		}
		else
		{
			if ( (this.style & SWT.ICON_ERROR) != 0)
			{
			    label.setImage( label.getDisplay().getSystemImage(SWT.ICON_ERROR));
			}
			else if ((this.style & SWT.ICON_INFORMATION) != 0)
			{
			    label.setImage( label.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			}
			else if ((this.style & SWT.ICON_QUESTION) != 0)
			{
			    label.setImage( label.getDisplay().getSystemImage(SWT.ICON_QUESTION));
			}
			else if ((this.style & SWT.ICON_WARNING) != 0)
			{
			    label.setImage( label.getDisplay().getSystemImage(SWT.ICON_WARNING));
			}
			else if ((this.style & SWT.ICON_WORKING) != 0)
			{
			    label.setImage( label.getDisplay().getSystemImage(SWT.ICON_WORKING));
			}
		}
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.verticalAlignment = GridData.BEGINNING;
		label.setLayoutData( data);
		
		StyledText text = new StyledText(dialog, SWT.WRAP);
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.grabExcessVerticalSpace = true;
		data1.horizontalAlignment = GridData.FILL;
		data1.verticalAlignment = GridData.CENTER;
		text.setLayoutData( data1);
		
		text.setText(message);
		text.setEditable( false);
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		if ( checkText != null)
		{
			check = new Button( dialog, SWT.CHECK);
			check.setText( checkText);
			
			GridData data2 = new GridData();
			data2.horizontalSpan = 2;
			check.setLayoutData( data2);
			
			// The initial tick comes from checkBoxResult, so the six-argument constructor can
			// preset it.
			check.setSelection( checkBoxResult);
			
			// OK starts as the box is ticked (see below) and then follows the check box state, so
			// the user must tick the box to confirm.
			if ( enabledIfChecked)
			{
				check.addSelectionListener( new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event)
					{
						ok.setEnabled( check.getSelection());
					}
				});
			}
		}
		
		Composite composite = new Composite( dialog, SWT.NONE);
		composite.setLayout(new RowLayout());
		GridData data2 = new GridData();
		data2.horizontalAlignment = GridData.CENTER;
		data2.horizontalSpan = 2;
		composite.setLayoutData( data2);

		ok = new Button(composite, SWT.PUSH);
		if ( (this.style & SWT.YES) != 0)
		{
			ok.setText(IDialogConstants.YES_LABEL);
		} 
		else
		{
			ok.setText(IDialogConstants.OK_LABEL);
		}
		RowData data3 = new RowData();
		data3.width = 75;
		ok.setLayoutData( data3);
		// SWT notifies listeners in the order they were added, so these caller listeners run
		// before the handler below disposes the shell.
		if ( listeners != null)
		{
			for ( int i = 0; i < listeners.size(); i++)
            {
	            ok.addSelectionListener( (SelectionListener)listeners.elementAt( i));
            }
		}
		
		ok.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Builds the return mask: style SWT.YES|SWT.NO with the box ticked gives
				// SWT.YES|SWT.CHECK, so callers test the CHECK bit separately.
				if ( (style & SWT.YES) != 0)
				{
					result = SWT.YES;
				}
				else
				{
					result = SWT.OK;
				}
				if ( check != null)
				{
					// Only OK stores the box state, so after No/Cancel getCheckboxResult still
					// holds the value given at construction.
					checkBoxResult = check.getSelection(); 
					if ( check.getSelection())
					{
						result |= SWT.CHECK;
					}
				}
				dialog.dispose();
			}
		});
		// If enabledIfChecked is false, OK is enabled. If it is true and the box is ticked, OK is
		// enabled. If it is true and there is no check box, OK never becomes enabled.
		ok.setEnabled( !enabledIfChecked || ( check != null && check.getSelection()));
		ok.setFocus();
		
		// The second button appears only for SWT.NO or SWT.CANCEL, and NO takes precedence when
		// both are set.
		if ( ((this.style & SWT.NO) != 0) || ((this.style & SWT.CANCEL) != 0))
		{
			cancel = new Button(composite, SWT.PUSH);
			if ( (this.style & SWT.NO) != 0)
			{
				cancel.setText(IDialogConstants.NO_LABEL);
				// Presetting the result here means closing the shell from its title bar reports No
				// or Cancel.
				result = SWT.NO;
			}
			else
			{
				cancel.setText(IDialogConstants.CANCEL_LABEL);
				result = SWT.CANCEL;
			}
			
			if ( cancelListeners != null)
			{
				for ( int i = 0; i < cancelListeners.size(); i++)
	            {
		            cancel.addSelectionListener( (SelectionListener)cancelListeners.elementAt( i));
	            }
			}
			
			cancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if ( (style & SWT.NO) != 0)
					{
						result = SWT.NO;
					}
					else
					{
						result = SWT.CANCEL;
					}
					// Adds SWT.CHECK to the mask when the box is ticked, but does not write
					// checkBoxResult.
					if ( ( check != null) &&  ( check.getSelection()))
					{
						result |= SWT.CHECK;
					}
					dialog.dispose();
				}
			});
			if ( this.enabledIfChecked)
			{
				cancel.setFocus();
			}
			RowData data4 = new RowData();
			data4.width = 75;
			cancel.setLayoutData(data4);
			// Runs after ok.setFocus, so focus starts on No/Cancel whenever that button exists.
			cancel.setFocus();
		}
		
		dialog.pack();
		// Centers on the whole display rather than the parent: a dialog 400 pixels wide on a
		// display 1920 pixels wide gets x = 760.
		dialog.setLocation((dialog.getDisplay().getBounds().width - dialog.getSize().x) / 2, (dialog.getDisplay().getBounds().height - dialog.getSize().y) / 2);
		dialog.open();
		dialog.forceActive();
		
		// Blocks the caller and dispatches events until a button handler or close() disposes the
		// shell.
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch())
			{
				dialog.getDisplay().sleep();
			}
		}
		
		return result;
	}

	/**
	 * Disposing the shell ends the loop in open(), which then returns whatever result holds.
	 */
	public void close() {
		dialog.dispose();
	}

	/**
	 * @return Returns the checkBoxResult.
	 */
	public boolean getCheckboxResult() {
		return checkBoxResult;
	}
}
