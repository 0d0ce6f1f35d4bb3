/*
 * Base class for the label provider of one table extension. It keeps the table and extension it is
 * bound to, makes listener registration a no-op, and by default gives no tooltip and a label
 * accessibility role.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.widgets.TableColumn;

public abstract class TableLabelProvider implements ITableLabelProvider {

	private boolean isGlobal = false;
	private DynamicTable table;

	private DynamicTableExtension ext;
	
	public void setGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public boolean isGlobal() {
		return this.isGlobal;
	}

	public void addListener(ILabelProviderListener listener) {
		
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
		
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

	/**
	 * The binding that getColumn relies on; until it is called, table and extension are null.
	 */
	public void setTable(DynamicTable table, DynamicTableExtension ext) {
		this.table = table;
		this.ext = ext;
	}

	public DynamicTable getTable() {
		return table;
	}

	public DynamicTableExtension getExtension() {
		return ext;
	}

	/**
	 * Resolves this extension's local column index through the bound table, so setTable must have
	 * been called first.
	 */
	public TableColumn getColumn(int i) {
		return getTable().getColumn(ext,i);
	}

	public String getColumnToolTipText(Object element, int columnIndex) {
		return null;
	}
	
	public int getRole(Object element, int columnIndex) {
		return ACC.ROLE_LABEL;
	}
}
