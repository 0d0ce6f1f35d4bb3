/*
 * Tests the canvas-drawn controls CompactLabel, ProgressBar, TitleBar, SliderControl, EditMenu and
 * RibbonButton inside a real, opened shell. Each test builds its control in the shell that
 * openShell makes, then drives it with events that send and key hand straight to the control's
 * listeners. It checks the results through sizes, selections and disposal, or through single
 * pixels that pixel reads from an offscreen print of the control. closeShell disposes the shell
 * afterwards unless a test has already disposed it.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.rcp.swt.swidgets.StyleService;

/** J18: the canvas-drawn controls in a real shell. */
public class WidgetsTest {

	/**
	 * Display of the test thread; used for the cursor position, the clipboard, test images and the
	 * style service registration.
	 */
	private Display display;
	private Shell shell;

	/**
	 * Each test gets a fresh 300 x 200 shell at (100, 100). It is opened so that its controls have
	 * real sizes and can be printed.
	 */
	@BeforeEach
	public void openShell() {
		display = Display.getCurrent();
		shell = new Shell(display);
		shell.setBounds(100, 100, 300, 200);
		shell.open();
	}

	@AfterEach
	public void closeShell() {
		// The title bar test disposes the shell through its close button, so only a shell that is
		// still alive is disposed here.
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/** Paints the control into an image (running its paint listeners) and reads one pixel. */
	static RGB pixel(Control control, int x, int y) {
		// The image takes the control's current size. SWT refuses a zero width or height, so
		// callers size the control before reading a pixel.
		Point size = control.getSize();
		Image image = new Image(control.getDisplay(), size.x, size.y);
		GC gc = new GC(image);
		// print runs the paint listeners. Several tests call pixel(..., 0, 0) only for this, so
		// that the control paints and places its parts before mouse events arrive.
		control.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		// The ImageData is a copy of the image's data, so the image can be disposed before the
		// pixel is read.
		image.dispose();
		// The palette turns the raw pixel value into an RGB, which works for both direct and
		// indexed image data.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	/**
	 * Puts the position and button on a bare Event and notifies the control's listeners directly,
	 * so no real pointer, focus or OS event is involved.
	 */
	static void send(Control control, int type, int x, int y, int button) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		control.notifyListeners(type, e);
	}

	/**
	 * Key-down event carrying both the key code and the character; arrow keys pass character 0.
	 */
	static void key(Control control, int keyCode, char character) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		control.notifyListeners(SWT.KeyDown, e);
	}

	/**
	 * With default hints the label wraps to its own current width, not to the hint, so it is
	 * resized before each computeSize. Explicit hints come back unchanged.
	 */
	@Test
	public void compactLabelWrapsToItsWidthUnlessHinted() {
		CompactLabel label = new CompactLabel(shell, SWT.NONE);
		label.setText("a label long enough to wrap over several lines when it is made narrow");
		// Measured at 600 wide first, so that the 80-wide height can be compared against it.
		label.setSize(600, 20);
		int wide = label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
		label.setSize(80, 20);
		assertTrue(label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y > wide);
		assertEquals(new Point(50, 7), label.computeSize(50, 7, true));
	}

	/**
	 * Default height is 14. With 25 of 100 on a 200-pixel bar, roughly the first 50 pixels are
	 * filled: x 40 must not be white, x 60 must be.
	 */
	@Test
	public void progressBarFillsUpToTheSelection() {
		ProgressBar bar = new ProgressBar(shell, SWT.NONE);
		bar.setSize(200, 20);
		assertEquals(14, bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		bar.setMaximum(100);
		bar.setSelection(25);
		RGB white = new RGB(255, 255, 255);
		// Only "not white" is checked, so the fill colour itself may change without breaking this
		// test.
		assertNotEquals(white, pixel(bar, 40, 10));
		assertEquals(white, pixel(bar, 60, 10));
	}

	/**
	 * The title is shortened once it is painted, a drag on the bar moves the shell, and a click on
	 * the close button disposes the shell.
	 */
	@Test
	public void titleBarMovesTheShellAndClosesIt() {
		TitleBar bar = new TitleBar(shell, SWT.NONE);
		bar.setTitle("A title far too long to fit into the title bar of this small shell");
		bar.setBounds(0, 0, 200, 30);
		// Painting is what shortens the title and sets the tool tip.
		pixel(bar, 0, 0);
		// the full title shows as tool tip once it had to be shortened
		assertEquals("A title far too long to fit into the title bar of this small shell", bar.getToolTipText());

		// Both the display cursor and the event position move by (20, 15) between down and move,
		// and the shell must end exactly that far from its start.
		Point start = shell.getLocation();
		display.setCursorLocation(300, 300);
		send(bar, SWT.MouseDown, 10, 10, 1);
		display.setCursorLocation(320, 315);
		send(bar, SWT.MouseMove, 30, 25, 0);
		send(bar, SWT.MouseUp, 30, 25, 1);
		assertEquals(new Point(start.x + 20, start.y + 15), shell.getLocation());
		assertFalse(shell.isDisposed());

		// the close button sits 6 + 1 pixels from the right edge
		send(bar, SWT.MouseDown, 200 - 7 - 8, 12, 1);
		// Down and up both land on the close button; the test then needs the shell disposed.
		send(bar, SWT.MouseUp, 200 - 7 - 8, 12, 1);
		assertTrue(shell.isDisposed());
	}

	/**
	 * Default size is 64 x 27 horizontally and 27 x 64 vertically. Arrow keys step by 5 and clamp
	 * to the range: 93 right gives 98, up gives 103 clamped to 100, and 3 down gives -2 clamped to
	 * 0.
	 */
	@Test
	public void sliderSizesKeysBoundsAndDrag() {
		SliderControl horizontal = new SliderControl(shell, SWT.HORIZONTAL);
		assertEquals(new Point(64, 27), horizontal.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		horizontal.setSelection(93);
		key(horizontal, SWT.ARROW_RIGHT, (char) 0);
		assertEquals(98, horizontal.getSelection());
		key(horizontal, SWT.ARROW_UP, (char) 0);
		assertEquals(100, horizontal.getSelection());
		horizontal.setSelection(3);
		key(horizontal, SWT.ARROW_DOWN, (char) 0);
		assertEquals(0, horizontal.getSelection());

		SliderControl vertical = new SliderControl(shell, SWT.VERTICAL);
		assertEquals(new Point(27, 64), vertical.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		vertical.setSize(27, 64);
		// With the range 0 to 100, 50 fills half of the 52-pixel track.
		vertical.setSelection(50);
		pixel(vertical, 0, 0);
		// the knob is centred on the track end: track from y 6, 26 pixels filled for 50 of 100
		send(vertical, SWT.MouseDown, 13, 32, 1);
		// 13 pixels below the track's top is a quarter of the way down
		send(vertical, SWT.MouseMove, 13, 19, 0);
		// Repaints after the move, before the selection is read. A knob dragged a quarter of the
		// way down the track ends at 75, so the vertical slider's value grows towards the top.
		pixel(vertical, 0, 0);
		assertEquals(75, vertical.getSelection());

		// With dispose-on-focus-out set, Escape disposes the slider.
		vertical.setDisposeOnFocusOut(true);
		key(vertical, SWT.ESC, (char) 27);
		assertTrue(vertical.isDisposed());
	}

	@Test
	public void labelledSliderDragsFromItsTrackWithinItsRange() {
		// Collects every image the descriptor creates, so the test can check afterwards that the
		// slider disposed each of them.
		final List<Image> made = new ArrayList<Image>();
		SliderControl slider = new SliderControl(shell, SWT.HORIZONTAL);
		slider.setLblImage(new ImageDescriptor() {
			public ImageData getImageData(int zoom) {
				// An 8 x 8, 24-bit image on a direct palette; the slider needs no particular
				// content.
				return new ImageData(8, 8, 24, new PaletteData(0xff, 0xff00, 0xff0000));
			}

			public Image createImage(boolean returnMissing, Device device) {
				Image image = super.createImage(returnMissing, device);
				made.add(image);
				return image;
			}
		});
		// The preferred size includes the label image, which sets where the track starts.
		slider.setSize(slider.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		slider.setMaximum(120);
		slider.setMinimum(20);
		// 70 is the middle of 20 to 120, so the knob sits at the track start plus 26, half of the
		// 52-pixel track.
		slider.setSelection(70);
		pixel(slider, 0, 0);
		// the track starts at 5 + (87 - 52) / 2 = 22; the knob is centred at 22 + 26
		send(slider, SWT.MouseDown, 48, 13, 1);
		send(slider, SWT.MouseMove, 35, 13, 0);
		// Dragging 13 pixels left is a quarter of the track, 25 of the range of 100, so 70 drops
		// to 45.
		send(slider, SWT.MouseUp, 35, 13, 1);
		pixel(slider, 0, 0);
		assertEquals(45, slider.getSelection());
		slider.setSelection(60);
		pixel(slider, 0, 0);
		assertEquals(60, slider.getSelection());
		// 22 minus one step of 5 would be 17, which clamps to the minimum of 20.
		slider.setSelection(22);
		key(slider, SWT.ARROW_DOWN, (char) 0);
		assertEquals(20, slider.getSelection());
		// Every image made through the descriptor must already be disposed while the slider still
		// exists.
		assertFalse(made.isEmpty());
		for (Image image : made) {
			assertTrue(image.isDisposed());
		}
	}

	/**
	 * Show recomputes which items are enabled. With empty text and text on the clipboard, only
	 * item 2 is enabled; with a selection and an empty clipboard, items 0, 1, 3 and 5 are enabled
	 * and item 2 is not. An item added from outside survives one showing and is dropped at the
	 * next.
	 */
	@Test
	public void editMenuEnablesItemsAndDropsAddedOnes() {
		StyledText text = new StyledText(shell, SWT.NONE);
		EditMenu editMenu = new EditMenu(text);
		Menu menu = editMenu.getMenu();
		// The clipboard is disposed in finally so that a failed assertion does not leave it open.
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] { "pasted" }, new Transfer[] { TextTransfer.getInstance() });
			// Items are read after the first Show; the same array is checked again later, so the
			// six items stay the same objects.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem[] items = menu.getItems();
			assertFalse(items[0].getEnabled() || items[1].getEnabled() || items[3].getEnabled() || items[5].getEnabled());
			assertTrue(items[2].getEnabled());

			text.setText("some text");
			text.setSelection(0, 4);
			new MenuItem(menu, SWT.PUSH).setText("added");
			clipboard.clearContents();
			menu.notifyListeners(SWT.Show, new Event());
			assertEquals(7, menu.getItemCount());
			// what was added before one showing is gone at the next
			menu.notifyListeners(SWT.Show, new Event());
			assertEquals(6, menu.getItemCount());
			assertTrue(items[0].getEnabled() && items[1].getEnabled() && items[3].getEnabled() && items[5].getEnabled());
			assertFalse(items[2].getEnabled());

			// Delete clears the whole text, not only the selection
			items[3].notifyListeners(SWT.Selection, new Event());
			assertEquals("", text.getText());
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Selection fires on a left mouse-up, a space key and a Return traversal, but not on a right
	 * mouse-up, so three selections are counted.
	 */
	@Test
	public void ribbonButtonImagesSelectionAndStyles() {
		RibbonButton button = new RibbonButton(shell, SWT.NONE);
		button.setSize(40, 30);
		final int[] selections = new int[1];
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				selections[0]++;
			}
		});
		send(button, SWT.MouseUp, 5, 5, 1);
		// Button 3 is the one event here that must not select.
		send(button, SWT.MouseUp, 5, 5, 3);
		key(button, SWT.SPACE, ' ');
		Event traverse = new Event();
		traverse.detail = SWT.TRAVERSE_RETURN;
		button.notifyListeners(SWT.Traverse, traverse);
		assertEquals(3, selections[0]);

		// the button owns its normal and pressed images, not the hover image
		Image first = new Image(display, 8, 8);
		// Replacing the normal image disposes the one before it. The pressed image is disposed
		// with the button; the hover image is left to its owner.
		Image second = new Image(display, 8, 8);
		Image pressed = new Image(display, 8, 8);
		Image hover = new Image(display, 8, 8);
		button.setImage(first);
		button.setImage(second);
		button.setPressedImage(pressed);
		button.setHoverImage(hover);
		assertTrue(first.isDisposed());

		// styles come lazily from the display's style service, again after the class changes
		Color red = new Color(display, 255, 0, 0);
		// The sheet is a raw map from selector to property map. Without a class the "normal" state
		// has no rule here, so the default background (54, 54, 54) shows. With class "dark",
		// "ribbonButton.dark:normal" gives blue. On hover, the rule for "ribbonButton:hover" gives
		// red and no dark hover rule overrides it.
		Color blue = new Color(display, 0, 0, 255);
		Map sheet = new HashMap();
		sheet.put("ribbonButton:hover", style("BACKGROUND_COLOR_PROPERTY", red));
		sheet.put("ribbonButton.dark:normal", style("BACKGROUND_COLOR_PROPERTY", blue));
		new StyleService(display, sheet);
		try {
			assertEquals(new RGB(54, 54, 54), pixel(button, 3, 20));
			button.setData("class", "dark");
			assertEquals(blue.getRGB(), pixel(button, 3, 20));
			button.notifyListeners(SWT.MouseEnter, new Event());
			assertEquals(red.getRGB(), pixel(button, 3, 20));
		} finally {
			// Removes the service from the display data, so later tests do not style against this
			// sheet.
			display.setData(StyleService.class.getName(), null);
		}
		// Disposing the button must dispose the second and pressed images but not the hover image.
		button.dispose();
		assertTrue(second.isDisposed() && pressed.isDisposed());
		assertFalse(hover.isDisposed());
		hover.dispose();
		red.dispose();
		blue.dispose();
	}

	/**
	 * Builds a one-property rule for the style sheet.
	 */
	private static Map style(String property, Object value) {
		Map map = new HashMap();
		map.put(property, value);
		return map;
	}
}
