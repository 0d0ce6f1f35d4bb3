/*
 * Puts two extensions into a DynamicTable, "red" with two columns and "blue" with three, each with
 * a Provider whose text, tooltip and colour encode the provider's name and the column index it is
 * asked for. After red then blue are added, table columns 0-1 must be answered by red with indices
 * 0-1 and columns 2-4 by blue with indices 0-2. It also checks blue's foreground colour, the
 * column text blue's provider reports, the table its provider is bound to, the index a cell
 * listener sees on mouse down, and the tooltip shown when the mouse moves over a red cell.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.junit.jupiter.api.Test;

/** J26: columns of two extensions in a real table, each answered by its own label provider. */
public class DynamicTableTest {

	static class Provider extends TableLabelProvider implements ITableColorProvider {
		final String name;

		Provider(String name) {
			this.name = name;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Name plus index shows which provider answered and which local index it received,
			// e.g. "blue0:row" for table column 2.
			return name + columnIndex + ":" + element;
		}

		public Color getForeground(Object element, int columnIndex) {
			// Only the blue provider returns a colour, so a blue foreground shows the column is
			// routed to blue.
			return "blue".equals(name) ? Display.getCurrent().getSystemColor(SWT.COLOR_BLUE) : null;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		public String getColumnToolTipText(Object element, int columnIndex) {
			return "tip " + name + columnIndex + ":" + element;
		}

		public void dispose() {
		}
	}

	private DynamicTableExtension extension(String name, int columns) {
		DynamicTableExtension ext = new DynamicTableExtension();
		for (int i = 0; i < columns; i++) {
			// Each column gets the id name+i and the text "name i", e.g. "blue 1", which is
			// checked below.
			ext.addColumn(new DynamicTableColumn(name + i, name + " " + i, i, SWT.LEFT, 50));
		}
		ext.setLabelProvider(new Provider(name));
		return ext;
	}

	@Test
	public void columnsMapToTheirExtensions() {
		Shell shell = new Shell();
		try {
			DynamicTable table = new DynamicTable(shell, SWT.NONE);
			DynamicTableExtension red = extension("red", 2);
			DynamicTableExtension blue = extension("blue", 3);
			final int[] clicked = { -1 };
			blue.addTableCellListener(new TableCellSelectionListener() {
				public void handleEvent(Event event) {
					clicked[0] = getColumnIndex();
				}
			});
			table.addExtension(red);
			table.addExtension(blue);
			table.getTableViewer().setInput(new String[] { "row" });
			TableItem item = table.getTableViewer().getTable().getItem(0);
			// Table column 1 is red's column 1, column 2 is blue's column 0, and column 4 is
			// blue's column 2.
			assertEquals("red1:row", item.getText(1));
			assertEquals("blue0:row", item.getText(2));
			assertEquals("blue2:row", item.getText(4));
			assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE), item.getForeground(3));
			assertEquals("blue 1", ((Provider) blue.getLabelProvider()).getColumn(1).getText());
			assertSame(table, blue.getLabelProvider().getTable());
			// A MouseDown with default coordinates reaches blue's cell listener, which must report
			// column index 2.
			table.getTableViewer().getTable().notifyListeners(SWT.MouseDown, new Event());
			assertEquals(2, clicked[0]);

			Table swtTable = table.getTableViewer().getTable();
			// Giving the table a size makes the item's cell bounds real, so the move lands at the
			// centre of table column 1.
			swtTable.setSize(300, 100);
			Event move = new Event();
			Rectangle cell = item.getBounds(1);
			move.x = cell.x + cell.width / 2;
			move.y = cell.y + cell.height / 2;
			swtTable.notifyListeners(SWT.MouseMove, move);
			// The tooltip comes from red's provider at local index 1.
			assertEquals("tip red1:row", swtTable.getToolTipText());
		} finally {
			shell.dispose();
		}
	}
}
