/*
 * Wraps one word-wrapping label in a composite whose preferred height is the label's wrapped
 * height at the composite's current width. Every paint asks the parent to lay out again, so the
 * height follows width changes made by that layout.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CompactLabel extends Composite {

    // Member variables
    Label textLabel;

    public CompactLabel(Composite parent, int style) {
        super(parent, style);
        super.setBackground(parent.getBackground());
        super.setLayout(new FillLayout());
        this.textLabel = new Label(this, SWT.WRAP);
        this.textLabel.setAlignment(SWT.LEFT);
        this.textLabel.setBackground(parent.getBackground());
        this.addPaintListener(new PaintListener() {
            public void paintControl(org.eclipse.swt.events.PaintEvent paintEvent) {
                onPaint(paintEvent);
            }
        });
    }

    private void onPaint(PaintEvent e) {
        // Re-laying out the parent makes it call computeSize again with the new client width,
        // which updates the wrapped height.
        this.getParent().layout(true);
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        // The label wraps to the current client area width instead of the width hint, so the
        // height depends on how wide the composite already is.
        Point p = this.textLabel.computeSize(this.getClientArea().width, hHint);
        gc.dispose();
        // An explicit hint overrides the computed size.
        if (wHint != SWT.DEFAULT)
            p.x = wHint;
        if (hHint != SWT.DEFAULT)
            p.y = hHint;
        return p;
    }

    public void setText(String text) {
        this.textLabel.setText(text);
    }

    public void setToolTipText(String text) {
        this.textLabel.setToolTipText(text);
    }

    public void pack() {
        this.textLabel.pack();
        super.pack();
    }

    public void pack(boolean changed) {
        this.textLabel.pack(changed);
        super.pack(changed);
    }
}
