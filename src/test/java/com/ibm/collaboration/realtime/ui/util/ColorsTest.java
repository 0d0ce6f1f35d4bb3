/*
 * Checks the UI colour, font, CSS and drawing helpers against the live SWT display of the test
 * thread. Theme colours and fonts are read from the static caches ColorCache and FontCache, and
 * one test switches the theme namespace and then restores it. System colours are told apart from
 * copies by identity. The CSS is built on a worker thread while this thread dispatches events, and
 * the result is compared with the background and font of the first shell. The drawing helpers are
 * checked by point values and by which pixels a region contains.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** J22: theme colours and fonts, system colours, the CSS of the shell and the drawing helpers. */
public class ColorsTest {

	/**
	 * Display.getCurrent returns null off a UI thread, so every test here must run on the thread
	 * that owns the display.
	 */
	private final Display display = Display.getCurrent();

	@Test
	public void themeColoursByKeyAndAfterChangeTheme() {
		// Keys are passed by their string name, and each one must resolve to a colour under the
		// default theme; each key is also the failure message, so a missing key names itself.
		String[] read = {"WINDOW_STATUS_BACKGROUND", "TEXT_BACKGROUND", "SASH_BACKGROUND_VERTICAL", "GRABBYBAR_BACKGROUND",
				"DARK_SEPARATOR_BACKGROUND", "TAB_STATUS_GRADIENT_FROM", "TAB_STATUS_GRADIENT_TO", "TAB_STATUS_FOREGROUND",
				"TITLE_HEADING_BLACK", "TITLE_HEADING_BLACK_HOVER", "RIBBON_ACTION_BAR_BORDER_COLOR1",
				"RIBBON_ACTION_BAR_BORDER_COLOR1_HOVER", "RIBBON_ITEM_SELECTED", "TAB_TOOLBAR_HOVER_BACKGROUND",
				"TAB_TOOLBAR_HOVER_EDGE", "TAB_TOOLBAR_SELECTED_BACKGROUND", "TAB_TOOLBAR_SELECTED_EDGE",
				"TAB_TOOLBAR_HOVERSELECTED_BACKGROUND", "TAB_TOOLBAR_HOVERSELECTED_EDGE", "GLOBAL_TOOLBAR_GRADIENT_FROM",
				"GLOBAL_TOOLBAR_GRADIENT_TO"};
		for (int i = 0; i < read.length; i++) {
			assertNotNull(ColorCache.getColor(read[i]), read[i]);
		}
		// The comparison is by RGB value, not identity: the hover edge is expected to have the
		// same colour as the system widget normal shadow.
		assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB(),
				ColorCache.getColor(ColorCache.TAB_TOOLBAR_HOVER_EDGE).getRGB());

		// A colour cached under "test.theme." plus the key is what getColor should return once the
		// namespace becomes "test.theme", so the key lookup goes through the current namespace.
		ColorCache.cacheColor("test.theme." + ColorCache.HEADING_FOREGROUND, new RGB(1, 2, 3));
		// The namespace is saved so the finally block can put the default back; without that,
		// later tests would read colours from the test namespace.
		String namespace = ColorCache.THEME_NAMESPACE;
		ColorCache.changeTheme("test.theme");
		try {
			assertEquals(new RGB(1, 2, 3), ColorCache.getColor(ColorCache.HEADING_FOREGROUND).getRGB());
		} finally {
			ColorCache.changeTheme(namespace);
		}
		// Back in the default namespace the heading foreground has no colour, so the lookup must
		// give null.
		assertNull(ColorCache.getColor(ColorCache.HEADING_FOREGROUND));
		assertFalse(ColorCache.isOneUITheme());
	}

	@Test
	public void themeFonts() {
		// The style is a bit mask: the heading font's first FontData must have the bold bit set,
		// and the window status font must not.
		assertTrue((FontCache.getFont(FontCache.HEADING_FONT).getFontData()[0].getStyle() & SWT.BOLD) != 0);
		assertEquals(0, FontCache.getFont(FontCache.WINDOW_STATUS_FONT).getFontData()[0].getStyle() & SWT.BOLD);
		// The font built from the cached FontData must keep its height of 17.
		FontCache.cacheFont("test.font", new FontData[] {new FontData("Sans", 17, SWT.ITALIC)});
		assertEquals(17, FontCache.getCachedFont("test.font").getFontData()[0].getHeight());
	}

	@Test
	public void systemColoursAreKnownByIdentity() {
		// The display owns and shares its system colour, while the clone is a separate Color with
		// the same RGB, so only identity tells them apart.
		Color red = display.getSystemColor(SWT.COLOR_RED);
		Color copy = ColorUtils.cloneColor(display, red);
		assertTrue(ColorUtils.isSystemColor(red));
		assertFalse(ColorUtils.isSystemColor(copy));
		// A system colour must be refused and left undisposed, which returns false; the clone is
		// disposed, which returns true.
		assertFalse(ColorUtils.disposeIfNotSystem(red));
		assertFalse(red.isDisposed());
		assertTrue(ColorUtils.disposeIfNotSystem(copy));
		// Each decimal component becomes two lower-case hex digits: 255 gives ff, 0 gives 00 and
		// 10 gives 0a.
		assertEquals("#ff000a", ColorUtils.rgbToHex("255,0,10"));
	}

	@Test
	public void cssCarriesTheBackgroundAndFontOfTheFirstShell() throws Exception {
		final String[] css = new String[1];
		// The CSS is built on a separate thread while this thread keeps dispatching, so if the
		// builder waits on the UI thread its requests still run instead of deadlocking.
		Thread reader = new Thread() {
			public void run() {
				css[0] = CSS.getSystemColorsAndFontsToCss();
			}
		};
		reader.start();
		// The wait is capped at 10 seconds; after that the test goes on, and a still-null result
		// is reported by the assertNotNull below.
		long end = System.currentTimeMillis() + 10000;
		while (reader.isAlive() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when the queue is empty; the 5 ms sleep keeps the loop
			// from spinning.
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
		// The expected values come from the display's first shell.
		Shell first = display.getShells()[0];
		RGB bg = first.getBackground().getRGB();
		FontData font = first.getFont().getFontData()[0];
		assertNotNull(css[0]);
		// The components are written comma-and-space separated inside rgb(...), and the CSS text
		// is the failure message.
		assertTrue(css[0].indexOf(".eclipseDefaultBGColor{ background: rgb(" + bg.red + ", " + bg.green + ", " + bg.blue + "); }") >= 0, css[0]);
		assertTrue(css[0].indexOf(".fontSettings {font-family: " + font.getName() + "; font-size: " + font.getHeight() + "pt;}") >= 0, css[0]);
		assertTrue(css[0].indexOf(".bodyDir { direction: ltr;}") >= 0, css[0]);
	}

	@Test
	public void roundRectangleRegionAndCirclePolygon() {
		// A radius of 4 gives 4 * 8 = 32 ints, that is 16 x,y points. The first point (6, 10) is
		// the centre x minus the radius at the centre y, and the next is (7, 8).
		assertEquals(4 * 8, DrawingUtils.getCircle(10, 10, 4).length);
		assertArrayEquals(new int[] {6, 10, 7, 8}, slice(DrawingUtils.getCircle(10, 10, 4), 0, 4));
		// The 40x20 rectangle at 5,5 has rounded corners of 4. Its bounds are still the full
		// rectangle, but the corner pixel (5, 5) is cut away, while the centre (25, 15) and the
		// middle of the left edge (5, 15) stay inside.
		Region region = DrawingUtils.getRoundRectangleRegion(5, 5, 40, 20, 4);
		try {
			assertEquals(new Rectangle(5, 5, 40, 20), region.getBounds());
			assertFalse(region.contains(5, 5));
			assertTrue(region.contains(25, 15));
			assertTrue(region.contains(5, 15));
		} finally {
			// A Region holds a native resource, so it is disposed even when an assertion fails.
			region.dispose();
		}
	}

	/**
	 * Copies length values starting at from; a range past the end of the array throws
	 * IndexOutOfBoundsException.
	 */
	private static int[] slice(int[] values, int from, int length) {
		int[] part = new int[length];
		System.arraycopy(values, from, part, 0, length);
		return part;
	}
}
