/*
 * Shows a warning dialog before an executable file is opened, offering Save, Run or Cancel. The
 * constructor keeps the raw message, which createDialogArea later splits into a file name and a
 * source folder for a read-only wrapped text area. configureShell sets the title, and
 * createButtonsForButtonBar replaces MessageDialog's own labels with three custom buttons. Each
 * widget gets accessible name or value listeners so screen readers announce the visible text.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog displayed for an executable file.
 * Allows the user to save or run the executable, or cancel the operation.
 */
public class ExecutableFileDialog extends MessageDialog {

	String message;	
	
	public ExecutableFileDialog(Shell shell, String message) {
		// The empty label array means MessageDialog builds no buttons of its own;
		// createButtonsForButtonBar supplies them.
		super(shell, "", null, //$NON-NLS-1$
				message, MessageDialog.QUESTION_WITH_CANCEL, new String[] {}, 10);
		
		// Kept so createDialogArea can parse it as a path or file URL.
		this.message = message;
	}
	
	protected Control createDialogArea(Composite parent) {
		// create outer composite (container for the warning text)
		Composite outerContainer = new Composite(parent, SWT.WRAP);
		GridLayout layout = new GridLayout();
		outerContainer.setLayout(layout);
	
		// extract file name and file source
		String fileName = "";  //$NON-NLS-1$
		String fileExtension = ""; //$NON-NLS-1$
		int fileSourceStartIndex = 0;
		int fileTypeStartIndex = message.length() - 1;
		if (message.startsWith("file:///")) { //$NON-NLS-1$
			fileSourceStartIndex = 8;
		}
		int fileSourceEndIndex = message.lastIndexOf(File.separator);
		if (fileSourceEndIndex == -1) {
			fileSourceEndIndex = message.lastIndexOf("/"); //$NON-NLS-1$
		}
		// With no separator at all, lastIndexOf gives -1, so the whole message becomes the file
		// name.
		fileName = message.substring(fileSourceEndIndex + 1);
		if (fileSourceEndIndex < fileSourceStartIndex) {
			fileSourceEndIndex = fileSourceStartIndex;
		}
		String fileSource = message.substring(fileSourceStartIndex, fileSourceEndIndex);
		
		// create message
		final String warning = Messages.executable_file_warning + "\n\n" + //$NON-NLS-1$
				Messages.executable_file_confirm + "\n\n" + //$NON-NLS-1$
				Messages.executable_file_name + " " + //$NON-NLS-1$
				fileName + "\n\n" + //$NON-NLS-1$
				Messages.executable_file_from + " " + //$NON-NLS-1$
                fileSource + "\n\n"; //$NON-NLS-1$
		final StyledText warningLabel = new StyledText(outerContainer, SWT.WRAP | SWT.BORDER);
		warningLabel.setText(warning);
		warningLabel.setLeftMargin(10);
		warningLabel.setTopMargin(10);
		warningLabel.setEditable(false);
		
		// The text is read-only, so it is reported to assistive tools as a label whose value is
		// the full warning.
		warningLabel.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = warning;
			}
			public void getRole(AccessibleControlEvent e) {
			    e.detail = ACC.ROLE_LABEL;
			}
		});
		
		warningLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
			    e.result = Messages.executable_file_title;
			}	    
		});
	
		GridData data = new GridData();
		// Without a width hint the wrapping text would not be held to a fixed width.
		data.widthHint = 600;
		warningLabel.setLayoutData(data);
	
		return warningLabel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.executable_file_title);
        // Turn off the icon for this shell
        shell.setImage(null);   
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
	    // MessageDialog's buttonPressed sets the return code to the button id, so open() gives
	    // OK_ID for Save, PROCEED_ID for Run and CANCEL_ID for Cancel. None of the three is the
	    // default button.
	    Button button = createButton(parent, IDialogConstants.OK_ID, Messages.executable_file_save, false);
	    button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getValue(AccessibleControlEvent e) {
                e.result = Messages.executable_file_save;
            }
        });
		
	    button = createButton(parent, IDialogConstants.PROCEED_ID, Messages.executable_file_run, false);
	    button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getValue(AccessibleControlEvent e) {
                e.result = Messages.executable_file_run;
            }
        });

	    button = createButton(parent, IDialogConstants.CANCEL_ID, Messages.executable_file_cancel, false);
	    button.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getValue(AccessibleControlEvent e) {
                e.result = Messages.executable_file_cancel;
            }
        });
	}
}
