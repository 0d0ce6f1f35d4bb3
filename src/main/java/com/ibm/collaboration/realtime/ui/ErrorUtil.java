/*
 * Shows validation failures and plain error messages in message dialogs. validate asks the object
 * for its error strings and, if there are any, opens one error dialog listing them and returns
 * false.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.core.IValidatable;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class ErrorUtil {

	public static boolean validate(IValidatable validatable, Shell shell, String title) {
		boolean valid = true;
		String[] errors = validatable.validate();
		// A null or empty array counts as valid, so no dialog opens and true is returned.
		if (errors != null && errors.length > 0) {
			//there are errors
			valid = false;
			StringBuffer msg = new StringBuffer();
			msg.append(Messages.formValidationErrorHeader);
			msg.append("\r\n"); //$NON-NLS-1$
			
			// Each error goes on its own line, indented three spaces below the header.
			for (int i=0;i<errors.length;i++) {
				msg.append("\n"); //$NON-NLS-1$
				msg.append("   "); //$NON-NLS-1$
				msg.append(errors[i]);
			}
			
			String[] buttons = new String[]{IDialogConstants.OK_LABEL};

			Image icon = ImageCache.getImage("/images/ST_Logo_new_16x16.png");  //$NON-NLS-1$

			MessageDialog errDialog = new MessageDialog(
                     shell, title,icon,
                     msg.toString(),
                     MessageDialog.ERROR, buttons, 1);
			// The icon is ImageCache's shared image, so it is left undisposed for later users.
			errDialog.open();
		}
		return valid;
	}
	
	/**
	 * Passes straight to MessageDialog.openError with no validation step.
	 */
	public static void openErrorDialog(Shell shell, String title, String msg) {
		MessageDialog.openError(shell, title, msg);
	}
	
}
