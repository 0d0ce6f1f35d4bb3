/*
 * Builds a status composite in a fresh shell and adds three 16-pixel end images with tool tips. It
 * lays the composite out 300 pixels wide and checks, by simulated hovers, which tip each x
 * position gives. It then removes the middle image and replaces the first with a 30-pixel-tall
 * one. The remaining images shift and the height follows the tallest. The shell and images are
 * disposed in finally.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** J18: the status line with its end images and their tool tips. */
public class StatusCompositeTest {

	@Test
	public void endImagesLineUpFromTheRightWithTheirToolTips() {
		Display display = Display.getCurrent();
		Shell shell = new Shell(display);
		Image[] images = new Image[] { new Image(display, 16, 16), new Image(display, 16, 16),
				new Image(display, 16, 16), new Image(display, 16, 30) };
		try {
			StatusComposite status = new StatusComposite(shell, SWT.NONE);
			status.setText("status text");
			status.setEndImage(images[0], "first");
			// setEndImage filled index 0, so added images get 1 and then 2.
			int second = status.addEndImage(images[1], "second");
			assertEquals(1, second);
			assertEquals(2, status.addEndImage(images[2], "third"));
			// The 300-pixel width is what the hover positions below are worked out from.
			status.setBounds(0, 0, 300, 24);
			status.layout();
			shell.open();
			// Hovers go to the first child, whose listeners set the tool tip.
			Control drawable = status.getChildren()[0];
			// Printing the child into an offscreen image runs its paint code once before any hover
			// is simulated.
			paint(drawable);
			// the first end image is rightmost: 300 - 16 - 4 = 280, then 260, 240
			assertEquals("first", hover(drawable, 285));
			// Each x lies inside its slot: 285 in 280 to 295, 265 in 260 to 275, 245 in 240 to
			// 255. The x of 100 hits no image and gives the status text.
			assertEquals("second", hover(drawable, 265));
			assertEquals("third", hover(drawable, 245));
			assertEquals("status text", hover(drawable, 100));

			// Removal succeeds once; the same index then returns false.
			assertTrue(status.removeEndImage(second));
			assertFalse(status.removeEndImage(second));
			// Replaces the image at index 0; after the removal, "third" now sits in the second
			// slot at 260.
			status.setEndImage(images[3], "replaced");
			paint(drawable);
			assertEquals("replaced", hover(drawable, 285));
			assertEquals("third", hover(drawable, 265));
			// the tallest image sets the height
			assertEquals(30, status.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		} finally {
			shell.dispose();
			for (int i = 0; i < images.length; i++) {
				images[i].dispose();
			}
		}
	}

	private static void paint(Control control) {
		// 300 by 30 matches the composite's width and the tallest image; both the GC and the image
		// are disposed after the print.
		Image image = new Image(control.getDisplay(), 300, 30);
		GC gc = new GC(image);
		control.print(gc);
		gc.dispose();
		image.dispose();
	}

	private static String hover(Control control, int x) {
		Event e = new Event();
		e.x = x;
		// A y of 12 is the middle of the 24-pixel-high bounds.
		e.y = 12;
		control.notifyListeners(SWT.MouseHover, e);
		// Returns the tip the hover listener left on the control.
		return control.getToolTipText();
	}
}
