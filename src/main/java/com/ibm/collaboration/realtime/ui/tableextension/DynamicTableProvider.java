/*
 * Supplies text, images, fonts, colors and tooltips for table cells by handing each request to the
 * label providers of the table's extensions. The extensions' columns sit one after another, so
 * each lookup walks the extensions in order. It keeps a running count of the columns already
 * passed and gives the first matching provider a column index made local to its extension by
 * subtracting that count. With no extensions, every lookup returns null, or an empty string for
 * text.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class DynamicTableProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

	/**
	 * The table whose extensions are fetched again on every call, so this provider keeps no copy
	 * of them.
	 */
	private final DynamicTable table;
	
	public DynamicTableProvider(DynamicTable table) {
		this.table = table;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return null;
		
		int countColumns = 0;
		for (int i = 0; i < extensions.length; i++) {
			
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				final TableLabelProvider lp = ext.getLabelProvider();
				
				// Skips this extension's columns that lie before the requested index, and the
				// first column at or past it returns. Example: extensions with 2 and 3 columns and
				// columnIndex 3. In the first extension, j 0 and 1 give 0 and 1, both below 3, so
				// countColumns becomes 2. In the second, j 1 gives 3, which returns the image for
				// local index 1.
				if(j+countColumns<columnIndex || lp==null)
					continue;
					return lp.getColumnImage(element, columnIndex-countColumns);
			}
			
			// update the offset for next iteration
			if(nColumns>0)
				countColumns += nColumns;
		}
		
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return "";
		
		int countColumns = 0;
		for (int i = 0; i < extensions.length; i++) {
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				final TableLabelProvider lp = ext.getLabelProvider();
				// Same index mapping as for images; an extension with no label provider has all
				// its columns passed over, but they still count toward the offset.
				if(j+countColumns<columnIndex || lp==null)
					continue;
				return lp.getColumnText(element, columnIndex-countColumns);
			}
			// update the offset for next iteration
			if(nColumns>0)
				countColumns += nColumns;
		}
		
		return "";
	}

	public Color getBackground(Object element, int columnIndex) {
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return null;
		
		
		int countColumns = 0;
		for (int i = 0; i < extensions.length; i++) {
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				final TableLabelProvider lp = ext.getLabelProvider();
				// Only providers that also implement ITableColorProvider are asked. Columns of
				// other extensions are passed over but still added to the offset.
				if(lp instanceof ITableColorProvider) {
					
					if(j+countColumns<columnIndex || lp==null)
						continue;
					return ((ITableColorProvider)lp).getBackground(element, columnIndex-countColumns);
				}
			}
			
			// update the offset for next iteration
			if(nColumns>0)
				countColumns += nColumns;
		}
		
		return null;
	}

	public Font getFont(Object element, int columnIndex) {
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return null;
		
		
		int countColumns = 0;
		for (int i = 0; i < extensions.length; i++) {
			
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				final TableLabelProvider lp = ext.getLabelProvider();
				// Only providers that also implement ITableFontProvider are asked; columns of
				// other extensions still advance the offset.
				if(lp instanceof ITableFontProvider) {
					
					if(j+countColumns<columnIndex || lp==null)
					continue;
					return ((ITableFontProvider)lp).getFont(element, columnIndex-countColumns);
				}
			}
			
			// update the offset for next iteration
			if(nColumns>0)
				countColumns += nColumns;
		}
		
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return null;
		
		
		int countColumns = 0;
		for (int i = 0; i < extensions.length; i++) {
			
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				final TableLabelProvider lp = ext.getLabelProvider();
				if(lp instanceof ITableColorProvider) {
					
					if(j+countColumns<columnIndex || lp==null)
						continue;
					return ((ITableColorProvider)lp).getForeground(element, columnIndex-countColumns);
				}
			}
			
			// update the offset for next iteration
			if(nColumns>0)
				countColumns += nColumns;
		}
		
		return null;
	}

	public String getColumnToolTipText(Object element, int columnIndex){
		final DynamicTableExtension[] extensions = table.getExtensions();
		if(extensions == null)
			return null;
		
		for (int i = 0; i < extensions.length; i++) {
			final DynamicTableExtension ext = extensions[i];
			final int nColumns = ext.getColumnCount();
			for (int j = 0; j < nColumns; j++) {
				// Returns from the first extension that has any column at all, and passes the
				// table's column index without subtracting an offset, so later extensions are
				// never asked.
				return ext.getLabelProvider().getColumnToolTipText(element, columnIndex);
			}
			
		}
		
		return null;
	}

}
