/*
 * Collects one contributor's extra columns, its cell-selection listeners and the label provider
 * that renders those columns. The table provider reads the column count and the label provider to
 * map table-wide column indexes onto this extension.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import java.util.ArrayList;

public class DynamicTableExtension {

	private ArrayList listeners;

	private TableLabelProvider provider;

	private ArrayList columns;
	
	public DynamicTableExtension(){
		
	}

	public void addColumn(DynamicTableColumn dct){
		if(columns == null)
			columns = new ArrayList(2);
		
		columns.add(dct);
	};

	public void addTableCellListener(TableCellSelectionListener listener) {
		if(listeners == null)
			listeners = new ArrayList(2);
		
		listeners.add(listener);
	}

	public void setLabelProvider(TableLabelProvider provider) {
		this.provider = provider;
	}

	/**
	 * Returns null, not an empty array, until a column has been added, so callers must check for
	 * null; the listener getter below does the same.
	 */
	public DynamicTableColumn[] getExtraColumns() {
		if(columns == null)
			return null;

		return (DynamicTableColumn[]) columns.toArray(new DynamicTableColumn[columns.size()]);
	}

	public TableCellSelectionListener[] getTableCellListeners() {
		if(listeners == null)
			return null;

		return (TableCellSelectionListener[]) listeners.toArray(new TableCellSelectionListener[listeners.size()]);
	}

	public TableLabelProvider getLabelProvider() {
		return provider;
	}

	public int getColumnCount() {
		if(columns == null)
			return 0;
		
		return columns.size();
	}
}
