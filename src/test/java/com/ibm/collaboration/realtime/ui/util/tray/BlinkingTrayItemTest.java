/*
 * Tests BlinkingTrayItem's tool-tip entries, held in a MultilineTextBuffer, and its blinking,
 * which swaps the tray icon between the normal and the inverted image from a thread named
 * "blinking tray thread". Blink requests are counted: the item keeps blinking while more true
 * calls than false calls are outstanding. With visible-only-when-blinking set, the icon is hidden
 * once blinking stops. The tests pump the display loop so that image and visibility changes sent
 * to the UI thread get processed.
 */
package com.ibm.collaboration.realtime.ui.util.tray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.util.MultilineTextBuffer;

/** J18: the tray item's tool-tip lines and its blinking. */
public class BlinkingTrayItemTest {

	@Test
	public void toolTipLinesWithContexts() {
		BlinkingTrayItem item = new BlinkingTrayItem(Display.getCurrent().getSystemTray(), SWT.NONE);
		try {
			// Without a buffer, appending returns false and index lookups return null.
			assertFalse(item.appendTooltipText("no buffer yet"));
			assertNull(item.getTooltipEntryAt(0));
			item.setTooltipTextBuffer(new MultilineTextBuffer());
			HashMap<String, Object> context = new HashMap<String, Object>();
			context.put("from", "someone");
			assertTrue(item.appendTooltipText("one"));
			assertTrue(item.appendTooltipText("two", context));
			assertTrue(item.appendTooltipText("three"));
			// Duplicate text is refused: appending returns false and "one" is kept once.
			assertFalse(item.appendTooltipText("one"));
			// The entries are joined with newlines in the order they were added.
			assertEquals("one\ntwo\nthree", item.getTooltipText());
			assertSame(context, item.getTooltipContextAt(1));
			// a context matches itself only, not an equal copy
			item.removeTooltipTextWithContext(new HashMap<String, Object>(context));
			assertEquals(3, item.getNumberOfTooltipEntries());
			// Removing by context drops "two", and removing "one" by text then leaves "three"
			// alone at index 0.
			item.removeTooltipTextWithContext(context);
			item.removeTooltipText("one");
			assertEquals("three", item.getTooltipText());
			assertEquals("three", item.getTooltipEntryAt(0));
			item.removeTooltipText("three");
			// An empty list gives an empty string, not null.
			assertEquals("", item.getTooltipText());
		} finally {
			// trayIcon is the underlying tray item; it is disposed in finally so no test leaves an
			// icon behind.
			item.trayIcon.dispose();
		}
	}

	@Test
	public void blinksWhileRequestsAreOutstanding() throws Exception {
		Display display = Display.getCurrent();
		BlinkingTrayItem item = new BlinkingTrayItem(display.getSystemTray(), SWT.NONE);
		Image normal = new Image(display, 16, 16);
		Image inverted = new Image(display, 16, 16);
		try {
			item.setImage(normal);
			item.blinkIcon(true); // without an inverted image nothing blinks, nor is it counted
			item.setInvertedImage(inverted);
			// With no blink counted yet and visible-only-when-blinking set, the icon must be
			// hidden.
			item.setVisibleOnlyWhenBlinking(true);
			assertFalse(item.trayIcon.getVisible());

			// Two starts and one stop leave 2 - 1 = 1 request outstanding, so blinking goes on and
			// the icon is shown.
			item.blinkIcon(true);
			item.blinkIcon(true);
			item.blinkIcon(false);
			assertTrue(item.trayIcon.getVisible());
			boolean sawInverted = false;
			boolean sawNormalAfter = false;
			// Up to 1.6 s is allowed to see a full cycle: first the inverted image, then the
			// normal one again.
			long end = System.currentTimeMillis() + 1600;
			while (System.currentTimeMillis() < end && !sawNormalAfter) {
				pump(display, 50);
				sawInverted |= item.trayIcon.getImage() == inverted;
				// sawNormalAfter can only become true after the inverted image has been seen.
				sawNormalAfter = sawInverted && item.trayIcon.getImage() == normal;
			}
			assertTrue(sawNormalAfter);

			// The last request is cleared, 1 - 1 = 0, so blinking must stop.
			item.blinkIcon(false);
			// 1.2 s gives the blink thread time to notice the stop, put back the normal image and
			// hide the icon before the checks.
			pump(display, 1200);
			assertSame(normal, item.trayIcon.getImage());
			assertFalse(item.trayIcon.getVisible());
		} finally {
			item.trayIcon.dispose();
			normal.dispose();
			inverted.dispose();
		}
	}

	@Test
	public void aRestartWithinTheSleepLeavesOneBlinkThread() throws Exception {
		Display display = Display.getCurrent();
		BlinkingTrayItem item = new BlinkingTrayItem(display.getSystemTray(), SWT.NONE);
		Image image = new Image(display, 16, 16);
		try {
			item.setImage(image);
			// The same image serves as both normal and inverted image, because only the number of
			// blink threads is checked here.
			item.setInvertedImage(image);
			item.blinkIcon(true);
			item.blinkIcon(false);
			item.blinkIcon(true);
			pump(display, 800);
			// A stop followed by a restart before the thread wakes must not leave a second thread
			// running.
			assertEquals(1, blinkThreads());
			item.blinkIcon(false);
			pump(display, 800);
			assertEquals(0, blinkThreads());
		} finally {
			item.trayIcon.dispose();
			image.dispose();
		}
	}

	/**
	 * Counts live threads by name across the whole JVM, so a blink thread of any other item would
	 * be counted too.
	 */
	private static int blinkThreads() {
		int count = 0;
		for (Iterator<Thread> i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
			count += i.next().getName().equals("blinking tray thread") ? 1 : 0;
		}
		return count;
	}

	/**
	 * Unlike Prompts.spin, this always runs for the full time; it sleeps 10 ms whenever the event
	 * queue is empty.
	 */
	private static void pump(Display display, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
