/*
 * Stand-in for the rich-client platform's styled tool bar manager (outside code that no registry
 * serves): a JFace ToolBarManager whose tool bar is created inside an SToolBar.
 */
package com.ibm.rcp.jface.action;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.ibm.rcp.swt.swidgets.SToolBar;

public class SToolBarManager extends ToolBarManager {

	private SToolBar bar;

	public SToolBarManager(int style) {
		super(style);
	}

	/**
	 * Creates the SToolBar in the parent and fills it with the manager's items.
	 */
	public Control createControl2(Composite parent) {
		if (bar == null || bar.isDisposed()) {
			bar = new SToolBar(parent, SWT.NONE);
			createControl(bar);
		}
		return bar;
	}

	/**
	 * @return the SToolBar, or null before createControl2
	 */
	public Control getControl2() {
		return bar;
	}

	public int getItemCount() {
		return bar != null && !bar.isDisposed() ? bar.getItemCount() : 0;
	}

	public void dispose() {
		super.dispose();
		if (bar != null && !bar.isDisposed()) {
			bar.dispose();
		}
		bar = null;
	}
}
