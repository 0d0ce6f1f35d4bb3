/*
 * Draws a horizontal progress bar on a canvas: a white background, a vertical gradient filling the
 * part that matches the selection, an outer border, and an outline around the filled part. The
 * three colours are created in the constructor and disposed when the widget is disposed. A paint
 * runs on each SWT.Paint event, and resizing or setSelection asks for one.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ProgressBar extends Canvas {
	
	/**
	 * These values are not clamped or checked against each other, so a selection outside
	 * minimum..maximum is drawn with whatever width getCurrentPos returns.
	 */
	long maximum    = 100;
	long minimum    = 0;
	long current    = 0;
	
	Color gradientFrom;
	Color gradientTo;
	Color border;

	public ProgressBar(Composite parent, int style) {
		super(parent, style);
		
		// These colours belong to this widget alone and are disposed by the dispose listener
		// below.
		gradientFrom = new Color(null, 36, 120, 173);
		gradientTo   = new Color(null, 74, 181, 255);
		border       = new Color(null, 135, 147, 170);
		
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				onPaint(e.gc);
			}
		});
		
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				gradientFrom.dispose();
				gradientTo.dispose();
				border.dispose();
			}
		});
		
		// The filled width depends on the client width, so a resize has to repaint.
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				redraw();
			}
		});
	}

	/**
	 * The steps run in paint order: clear to white, fill the gradient, draw the outer border, then
	 * outline the filled part so its right edge shows.
	 */
	private void onPaint(GC gc) {
		Rectangle rc = getClientArea();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(rc);
		
		int currentPos = getCurrentPos(rc.width);
		
		gc.setForeground(gradientFrom);
		gc.setBackground(gradientTo);
		// Passing true makes the gradient run from gradientFrom at the top to gradientTo at the
		// bottom, across currentPos pixels.
		gc.fillGradientRectangle(rc.x, rc.y, currentPos, rc.height, true);
		
		gc.setForeground(border);
		gc.drawRectangle(rc.x, rc.y, rc.width - 1, rc.height - 1);
		gc.drawRectangle(rc.x, rc.y, currentPos - 1, rc.height - 1);
	}

	/**
	 * The selection's offset from minimum is scaled against the range length, e.g. current 25 in
	 * 0..100 or 75 in 50..150 at width 200 gives 50. When maximum equals minimum the double
	 * division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
	 */
	private int getCurrentPos(int width) {
		return (int) ((double) (current - minimum) * width / (maximum - minimum));
	}
	
	/**
	 * Setting a bound does not redraw; the new range shows at the next paint, for example after
	 * setSelection.
	 */
	public void setMaximum(long maximum) {
		this.maximum = maximum;
	}
	
	public void setMinimum(long minimum) {
		this.minimum = minimum;
	}
	
	public void setSelection(long current) {
		this.current = current;
		redraw();
	}
	
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		// The height is fixed at 14 pixels whatever hHint asks for, while the width still comes
		// from the superclass.
		size.y = 14;
		return size;
	}

}
