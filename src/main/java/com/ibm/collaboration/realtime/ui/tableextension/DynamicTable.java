package com.ibm.collaboration.realtime.ui.tableextension;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table whose columns come from DynamicTableExtensions; each extension's label provider answers
 * for its own columns (DynamicTableProvider), also for the tool tip of the cell under the mouse.
 */
public class DynamicTable {

	private final TableViewer viewer;

	private final ArrayList extensions = new ArrayList();

	private final HashMap columns = new HashMap();

	public DynamicTable(Composite parent, int style) {
		viewer = new TableViewer(parent, style);
		// The input is an array or collection; each of its elements is a row.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new DynamicTableProvider(this));
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().addListener(SWT.MouseMove, new Listener() {
			public void handleEvent(Event event) {
				// getCell gives null outside any cell, which clears the tool tip.
				ViewerCell cell = viewer.getCell(new Point(event.x, event.y));
				// The cast needs the label provider set in the constructor; replacing it through
				// getTableViewer breaks the tool tips.
				viewer.getTable().setToolTipText(cell == null ? null : ((DynamicTableProvider) viewer.getLabelProvider())
						.getColumnToolTipText(cell.getElement(), cell.getColumnIndex()));
			}
		});
	}

	public TableViewer getTableViewer() {
		return viewer;
	}

	/**
	 * Adds the extension's columns after those already in the table, binds its label provider to
	 * this table and has its cell listeners told of clicks in the table.
	 */
	public void addExtension(DynamicTableExtension ext) {
		Table table = viewer.getTable();
		// Taken before adding, so it is the index of this extension's first column.
		int first = table.getColumnCount();
		DynamicTableColumn[] extra = ext.getExtraColumns();
		// No extra columns (null) still registers the extension, with an empty column array.
		TableColumn[] created = new TableColumn[extra != null ? extra.length : 0];
		for (int i = 0; i < created.length; i++) {
			created[i] = new TableColumn(table, extra[i].alignment);
			created[i].setText(extra[i].label != null ? extra[i].label : "");
			created[i].setWidth(extra[i].width);
			created[i].setImage(extra[i].image);
			created[i].setToolTipText(extra[i].tooltip);
		}
		// Adding the same extension twice replaces its columns here but lists it twice in
		// extensions.
		columns.put(ext, created);
		extensions.add(ext);
		if (ext.getLabelProvider() != null) {
			ext.getLabelProvider().setTable(this, ext);
		}
		TableCellSelectionListener[] listeners = ext.getTableCellListeners();
		for (int i = 0; listeners != null && i < listeners.length; i++) {
			// Every listener of the extension gets the index of its first column.
			listeners[i].setColumnIndex(first);
			// The listeners hear mouse-downs anywhere in the table.
			table.addListener(SWT.MouseDown, listeners[i]);
		}
		// Refreshed so rows already shown get labels for the new columns.
		viewer.refresh();
	}

	public DynamicTableExtension[] getExtensions() {
		return (DynamicTableExtension[]) extensions.toArray(new DynamicTableExtension[extensions.size()]);
	}

	public TableColumn getColumn(DynamicTableExtension ext, int i) {
		// An unknown extension throws NullPointerException; an index past its columns throws
		// ArrayIndexOutOfBoundsException.
		return ((TableColumn[]) columns.get(ext))[i];
	}
}
