/*
 * An SWT listener base class that carries the index of the column it is attached to and a
 * reindexed flag, both set and read by outside code; subclasses supply handleEvent.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class TableCellSelectionListener implements Listener{

	private int column = 0;
	
	private boolean reIndexed = false;
	
	public void setColumnIndex(int column){
		this.column = column;
	}
	
	public int getColumnIndex(){
		return this.column;
	}
	
	public abstract void handleEvent(Event event);

	public void setReindexed(boolean b) {
		reIndexed = b;
	}
	
	public boolean isReindexed() {
		return reIndexed;
	}
}
