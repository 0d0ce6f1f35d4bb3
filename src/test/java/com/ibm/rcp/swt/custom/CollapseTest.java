/*
 * Tests CollapseableArea and CollapseableSashForm through their GrabbyBar, using events handed
 * straight to the bar's listeners. Space collapses and expands, arrow keys resize by 2 pixels, and
 * dragging resizes within the minimum sizes. In the sash form, collapsing or maximizing a side
 * also shrinks the window and restoring grows it back.
 */
package com.ibm.rcp.swt.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J18: the collapsible area and sash form, collapsed, expanded and resized through the grabby bar. */
public class CollapseTest {

	private Shell shell;

	/**
	 * Every test starts from an open 300 x 400 shell, so sizes can be compared with fixed numbers.
	 */
	@BeforeEach
	public void openShell() {
		shell = new Shell(Display.getCurrent());
		shell.setBounds(0, 0, 300, 400);
		shell.open();
	}

	@AfterEach
	public void closeShell() {
		shell.dispose();
	}

	/**
	 * Every event carries button 1, and the key is set as both key code and character; mouse
	 * events pass 0 as the key.
	 */
	static void send(Control control, int type, int x, int y, int key) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = 1;
		e.keyCode = key;
		e.character = (char) key;
		control.notifyListeners(type, e);
	}

	/**
	 * A filling composite above the area takes the spare height, and the area keeps its height
	 * hint of 100. The content sits below the bar, starting at GrabbyBar.SIZE.
	 */
	@Test
	public void areaCollapsesWithSpaceAndResizesByDragAndArrows() {
		shell.setLayout(new GridLayout());
		new Composite(shell, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CollapseableArea area = new CollapseableArea(shell, SWT.BOTTOM);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = 100;
		area.setLayoutData(data);
		Text content = new Text(area, SWT.NONE);
		shell.layout(true, true);
		GrabbyBar bar = area.getGrabbyBar();
		assertEquals(100, area.getSize().y);
		assertEquals(GrabbyBar.SIZE, content.getBounds().y);
		assertEquals(100 - GrabbyBar.SIZE, content.getBounds().height);

		// The bar gets focus before any key event is sent.
		send(bar, SWT.FocusIn, 0, 0, 0);
		send(bar, SWT.KeyDown, 0, 0, ' ');
		assertTrue(area.getCollapsed());
		// Collapsed, the area is only as tall as the bar, and the tool tip changes to the expand
		// hint.
		assertEquals(GrabbyBar.SIZE, area.getSize().y);
		assertEquals(Messages.press_spacebar_to_expand, bar.getToolTipText());
		send(bar, SWT.KeyDown, 0, 0, ' ');
		assertFalse(area.getCollapsed());
		assertEquals(100, area.getSize().y);

		// Arrow up grows the area by 2, to 102. The drag upward that follows grows it to 152.
		send(bar, SWT.KeyDown, 0, 0, SWT.ARROW_UP);
		assertEquals(102, area.getSize().y);
		send(bar, SWT.MouseDown, 10, 1, 0);
		send(bar, SWT.MouseMove, 10, -50, 0);
		send(bar, SWT.MouseUp, 10, -50, 0);
		assertEquals(152, area.getSize().y);
		// a right-button click ends the drag too: a later plain move resizes nothing
		Event right = new Event();
		right.button = 3;
		bar.notifyListeners(SWT.MouseDown, right);
		bar.notifyListeners(SWT.MouseUp, right);
		send(bar, SWT.MouseMove, 10, -20, 0);
		assertEquals(152, area.getSize().y);

		// the sibling keeps its minimum size: 152 + 20 > 400 - bar - 300 is refused
		area.setSiblingMinimumSize(300);
		// Both the drag and the arrow key would push the filler below 300, so the height stays at
		// 152.
		send(bar, SWT.MouseDown, 10, 1, 0);
		send(bar, SWT.MouseMove, 10, -20, 0);
		send(bar, SWT.KeyDown, 0, 0, SWT.ARROW_UP);
		assertEquals(152, area.getSize().y);
	}

	@Test
	public void horizontalAreaResizesWithTheArrowKeys() {
		// For a horizontal area, arrow right widens it by 2: from 100 to 102.
		CollapseableArea area = new CollapseableArea(shell, SWT.HORIZONTAL);
		area.setBounds(0, 0, 100, 100);
		send(area.getGrabbyBar(), SWT.FocusIn, 0, 0, 0);
		send(area.getGrabbyBar(), SWT.KeyDown, 0, 0, SWT.ARROW_RIGHT);
		assertEquals(102, area.getSize().x);
	}

	/**
	 * Weights 1 : 2 make the right side about twice the left, within a pixel, with the bar right
	 * after the left side. Window resize on collapse makes collapsing or maximizing a side change
	 * the shell width.
	 */
	@Test
	public void sashFormCollapsesASideAndDragsTheBarWithinTheMinimum() {
		shell.setLayout(new FillLayout());
		CollapseableSashForm form = new CollapseableSashForm(shell, SWT.RIGHT);
		Text left = new Text(form, SWT.NONE);
		Button right = new Button(form, SWT.PUSH);
		form.setWeights(new int[] { 1, 2 });
		form.setWindowResizeOnCollapse(true);
		shell.layout(true, true);
		GrabbyBar bar = form.getGrabbyBar();
		int width = shell.getSize().x;
		int leftWidth = left.getSize().x;
		int rightWidth = right.getSize().x;
		assertEquals(2 * leftWidth, rightWidth, 1.0);
		assertEquals(leftWidth, bar.getLocation().x);
		assertNull(form.getMaximizedControl());

		// focus coming from the control before the bar gives it to the first half: space collapses
		// the right side
		shell.forceActive();
		left.forceFocus();
		bar.forceFocus();
		send(bar, SWT.FocusIn, 0, 0, 0);
		send(bar, SWT.KeyDown, 0, 0, ' ');
		assertFalse(right.getVisible());
		assertSame(left, form.getMaximizedControl());
		// Collapsing the right side hides it, maximizes the left and takes the right side's width
		// off the shell; space again restores both.
		assertEquals(width - rightWidth, shell.getSize().x);
		send(bar, SWT.KeyDown, 0, 0, ' ');
		assertTrue(right.getVisible());
		assertEquals(width, shell.getSize().x);

		// a drag moves the bar by the mouse x and keeps the widths before it as the weights
		while (shell.getDisplay().readAndDispatch()) {
		}
		// Widths are read only after pending events have run, so they are the settled ones.
		leftWidth = left.getSize().x;
		rightWidth = right.getSize().x;
		send(bar, SWT.MouseDown, 1, 10, 0);
		send(bar, SWT.MouseMove, 21, 10, 0);
		send(bar, SWT.MouseUp, 21, 10, 0);
		assertEquals(leftWidth + 21, left.getSize().x);
		// After the drag, the widths from before it become the weights, and the left side grows by
		// the mouse x of 21.
		assertEquals(leftWidth, form.getWeights()[0]);
		assertEquals(rightWidth, form.getWeights()[1]);
		send(bar, SWT.MouseDown, 1, 10, 0);
		send(bar, SWT.MouseMove, -500, 10, 0);
		send(bar, SWT.MouseUp, -500, 10, 0);
		// A drag far to the left stops with the left side at 20 pixels.
		assertEquals(20, left.getSize().x);

		// as in main: maximizing a side shrinks the window by the other side, restoring grows it back
		form.setMaximizedControl(right);
		// The shell shrinks by the 20-pixel left side while the right side is maximized, and
		// returns to its full width once it is restored.
		assertEquals(width - 20, shell.getSize().x);
		form.setMaximizedControl(null);
		assertEquals(width, shell.getSize().x);
		assertTrue(left.getVisible());
	}
}
