/*
 * A Runnable that also takes a selection and supplies its own label and visibility.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.viewers.ISelection;

public interface DialogActionRunnable extends Runnable {
	
	boolean visible=true;
	
	void setSelection(ISelection selection);
	
	String getLabel();
	
	boolean isVisible();
}
