/*
 * Stand-in for the rich-client platform's styled tool item (outside code that no registry
 * serves): an item of an SToolBar, handing on to the SWT ToolItem it stands for.
 */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolItem;

public class SToolItem {

	private final ToolItem item;

	SToolItem(ToolItem item) {
		this.item = item;
	}

	public Object getData() {
		return item.getData();
	}

	/** @return the bounds relative to the SToolBar */
	public Rectangle getBounds() {
		return item.getBounds();
	}

	public String getText() {
		return item.getText();
	}

	public void setText(String text) {
		item.setText(text);
	}

	public String getToolTipText() {
		return item.getToolTipText();
	}

	public boolean getSelection() {
		return item.getSelection();
	}
}
