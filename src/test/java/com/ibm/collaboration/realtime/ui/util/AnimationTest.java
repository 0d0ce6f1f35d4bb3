/*
 * Checks BitmapDecoder against bitmaps in the clipboard format, that is, a BMP without its 14-byte
 * file header, at 4, 8, 16, 24 and 32 bits, by comparing decoded pixels with SWT's own image data
 * through the palettes. It also round-trips an image through BitmapTransfer. GIF tests run
 * GifAnimatingRunnable on a canvas through the canvas's AnimatedGifTimer and sample screen pixels
 * until both frame colours have been seen, and check that an AnimatedToolImageJob changes a tool
 * item's image. Each test gets its own shell, disposed afterwards, and spin pumps the display
 * between checks.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.UiPlugin;

/** J23: bitmaps decoded from the clipboard format, GIF frames animated on a canvas and on a tool item. */
public class AnimationTest {

	private static final RGB RED = new RGB(255, 0, 0);
	private static final RGB BLUE = new RGB(0, 0, 255);

	private final Display display = Display.getCurrent();
	/**
	 * A new shell is made for each test instance and disposed in close.
	 */
	private final Shell shell = new Shell(display);

	@AfterEach
	public void close() {
		shell.dispose();
	}

	/** 5 pixels wide, so the bitmap rows carry padding; rows unpadded, as SWT's bitmap writer reads them. */
	private static ImageData pattern(int depth) {
		ImageData data = depth == 24 ? new ImageData(5, 3, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF), 1, new byte[45])
				: new ImageData(5, 3, 8, new PaletteData(new RGB[] {RED, new RGB(0, 255, 0), BLUE}));
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 3; y++) {
				// At 24 bits, pixel (1,1) is (2 % 3) * 0x7F0000 + 0x30 = 0xFE0030; at 8 bits the
				// index (x+y) % 3 cycles through red, green and blue.
				data.setPixel(x, y, depth == 24 ? (x + y) % 3 * 0x7F0000 + x * 0x30 : (x + y) % 3);
			}
		}
		return data;
	}

	private static void assertSamePixels(ImageData expected, ImageData actual) {
		// Comparing "WxH" strings shows both sizes when they differ.
		assertEquals(expected.width + "x" + expected.height, actual.width + "x" + actual.height);
		for (int x = 0; x < expected.width; x++) {
			for (int y = 0; y < expected.height; y++) {
				// Colours are compared through each image's palette, so differing pixel encodings
				// still match.
				assertEquals(expected.palette.getRGB(expected.getPixel(x, y)), actual.palette.getRGB(actual.getPixel(x, y)), x + "," + y);
			}
		}
	}

	@Test
	public void bitmapsWrittenBySwtAreDecoded() {
		int[] depths = {24, 8};
		for (int i = 0; i < depths.length; i++) {
			ImageData data = pattern(depths[i]);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] {data};
			ByteArrayOutputStream bmp = new ByteArrayOutputStream();
			loader.save(bmp, SWT.IMAGE_BMP);
			// the clipboard format is the bitmap without its 14-byte file header
			byte[] dib = new byte[bmp.size() - 14];
			System.arraycopy(bmp.toByteArray(), 14, dib, 0, dib.length);
			// The decoded image is compared pixel by pixel and then disposed.
			Image image = BitmapDecoder.loadbitmap(display, new ByteArrayInputStream(dib));
			assertSamePixels(data, image.getImageData());
			image.dispose();
		}
	}

	@Test
	public void imageRoundTripsThroughTheClipboard() {
		Image image = new Image(display, pattern(24));
		Clipboard clipboard = new Clipboard(display);
		try {
			// The same transfer writes and reads the image, so this checks both directions of
			// BitmapTransfer.
			clipboard.setContents(new Object[] {image}, new Transfer[] {BitmapTransfer.getInstance()});
			Image pasted = (Image) clipboard.getContents(BitmapTransfer.getInstance());
			assertSamePixels(image.getImageData(), pasted.getImageData());
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void gifFramesAnimateOnACanvasUntilTheTimerCancels() throws Exception {
		ImageLoader loader = new ImageLoader();
		// Two 8x8 frames, one all red and one all blue, on an 8x8 logical screen.
		loader.data = new ImageData[] {frame(0), frame(1)};
		loader.logicalScreenWidth = 8;
		loader.logicalScreenHeight = 8;
		Canvas canvas = showCanvas();
		GifAnimatingRunnable animation = new GifAnimatingRunnable(loader.data, display, canvas, loader, 0, 0);
		// Counts the dispose listeners before the first tick, for the comparison below.
		int listeners = canvas.getListeners(SWT.Dispose).length;
		animation.isVisible = true;
		AnimatedGifTimer timer = AnimatedGifTimer.getInstance(canvas);
		// The first add succeeds; adding the same animation again returns false.
		assertTrue(timer.addGif(animation));
		assertFalse(timer.addGif(animation));
		// Samples canvas point (2,2) until both red and blue have been shown.
		Set colours = coloursAt(canvas, 2, 2);
		assertTrue(colours.contains(RED) && colours.contains(BLUE), colours.toString());
		// the constructor set the given frames up; the first tick does not set them up again
		assertEquals(listeners, canvas.getListeners(SWT.Dispose).length);

		// After cancelTask the animation stops drawing, and getInstance then returns a new timer;
		// remove clears that one.
		AnimatedGifTimer.cancelTask(canvas, animation);
		assertFalse(animation.isDrawing());
		AnimatedGifTimer next = AnimatedGifTimer.getInstance(canvas);
		assertNotSame(timer, next);
		AnimatedGifTimer.remove(canvas);
	}

	@Test
	public void framesRestoredOrFilledAtAnOffsetAnimate() throws Exception {
		ImageData[] frames = {frame(0), frame(1)};
		// Frame 0 is disposed with DM_FILL_PREVIOUS and frame 1 with DM_FILL_BACKGROUND, so both
		// disposal paths run.
		frames[0].disposalMethod = SWT.DM_FILL_PREVIOUS;
		frames[1].disposalMethod = SWT.DM_FILL_BACKGROUND;
		Canvas canvas = showCanvas();
		GifAnimatingRunnable animation = new GifAnimatingRunnable(frames, display, canvas, 8, 8, 4, 4);
		animation.isVisible = true;
		AnimatedGifTimer.getInstance(canvas).addGif(animation);
		Set colours = coloursAt(canvas, 6, 6);
		// The timer is removed before asserting, so a failure does not leave it running.
		AnimatedGifTimer.remove(canvas);
		assertTrue(colours.contains(RED) && colours.contains(BLUE), colours.toString());
	}

	@Test
	public void aGifThatFailsToLoadLeavesTheSharedTimerRunning() throws Exception {
		Canvas canvas = showCanvas();
		final int[] ticks = new int[1];
		AnimatedGifTimer timer = AnimatedGifTimer.getInstance(canvas);
		// A counting task shares the timer with a GIF whose path does not exist; reaching 50 ticks
		// within 5 s shows the timer kept running after the load failed.
		timer.addGif(new TimerTask() {
			public void run() {
				ticks[0]++;
			}
		});
		timer.addGif(new GifAnimatingRunnable("no/such.gif", display, canvas, 0, 0));
		long end = System.currentTimeMillis() + 5000;
		while (ticks[0] < 50 && System.currentTimeMillis() < end) {
			spin(20);
		}
		AnimatedGifTimer.remove(canvas);
		assertTrue(ticks[0] >= 50, "ticks: " + ticks[0]);
	}

	/** The animation's canvas GC is made when it is set up: the shell must be up and painted by then. */
	private Canvas showCanvas() throws InterruptedException {
		shell.setLayout(new FillLayout());
		Canvas canvas = new Canvas(shell, SWT.NONE);
		final boolean[] painted = new boolean[1];
		canvas.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				painted[0] = true;
			}
		});
		shell.setBounds(10, 10, 40, 40);
		shell.open();
		// Waits up to 5 s for the first paint.
		long shown = System.currentTimeMillis() + 5000;
		while (!painted[0] && System.currentTimeMillis() < shown) {
			spin(20);
		}
		return canvas;
	}

	/** The colours shown at a canvas point until both frames' colours were seen, or 5 s. */
	private Set coloursAt(Canvas canvas, int x, int y) throws InterruptedException {
		Set colours = new HashSet();
		// A screen GC copies the pixel at display coordinates into a 1x1 probe image.
		Image probe = new Image(display, 1, 1);
		GC screen = new GC(display);
		long end = System.currentTimeMillis() + 5000;
		while (!(colours.contains(RED) && colours.contains(BLUE)) && System.currentTimeMillis() < end) {
			spin(20);
			// The canvas point is converted to display coordinates on each pass, since the screen
			// GC works in those.
			Point at = canvas.toDisplay(x, y);
			screen.copyArea(probe, at.x, at.y);
			ImageData pixel = probe.getImageData();
			colours.add(pixel.palette.getRGB(pixel.getPixel(0, 0)));
		}
		screen.dispose();
		probe.dispose();
		return colours;
	}

	private static ImageData frame(int colour) {
		// An indexed palette of two colours: index 0 is red and index 1 is blue.
		ImageData frame = new ImageData(8, 8, 8, new PaletteData(new RGB[] {RED, BLUE}));
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				frame.setPixel(x, y, colour);
			}
		}
		// GIF delay times count hundredths of a second, so each frame shows for 100 ms.
		frame.delayTime = 10;
		frame.disposalMethod = SWT.DM_FILL_NONE;
		return frame;
	}

	@Test
	public void toolItemFollowsTheAnimatedImage() throws Exception {
		// The animated GIF is read from the plug-in's own bundle.
		final AnimatedToolImageJob job = new AnimatedToolImageJob(UiPlugin.getDefault().getBundle(), new Path("images/test_animation.gif"));
		Action action = new Action("spin") {
			// The action takes its image from the job's current frame, so the tool item can follow
			// the animation.
			public ImageDescriptor getImageDescriptor() {
				return job.getCurrentDescriptor();
			}
		};
		action.setId("spin");
		ToolBarManager manager = new ToolBarManager(SWT.FLAT);
		manager.add(action);
		ToolBar bar = manager.createControl(shell);
		// The job finds the item to update through the manager and the contribution id, which
		// matches the action's id.
		job.setToolBarManager(manager);
		job.setContributionItemId("spin");
		job.schedule();
		Set colours = new HashSet();
		long end = System.currentTimeMillis() + 5000;
		while (colours.size() < 2 && System.currentTimeMillis() < end) {
			spin(20);
			ImageData icon = bar.getItem(0).getImage().getImageData();
			// Samples pixel (8,8) of the item's image; seeing two different colours shows the
			// image changed with the frames.
			colours.add(icon.palette.getRGB(icon.getPixel(8, 8)));
		}
		job.cancel();
		// the item's image changed with the frames
		assertTrue(colours.size() >= 2, colours.toString());
		manager.dispose();
	}

	/**
	 * Pumps events for the given time, sleeping 5 ms whenever none is pending.
	 */
	private void spin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(5);
			}
		}
	}

	@Test
	public void fourSixteenAndThirtyTwoBitBitmapsAreDecoded() {
		PaletteData indexed = new PaletteData(new RGB[] {RED, new RGB(0, 255, 0), BLUE});
		// 4 bits with a half byte or padding at the row end; 16 and 32 bits with the image size field 0
		ImageData[] images = {new ImageData(5, 3, 4, indexed), new ImageData(2, 3, 4, indexed),
				new ImageData(3, 3, 16, new PaletteData(0x7C00, 0x3E0, 0x1F)), new ImageData(3, 3, 32, new PaletteData(0xFF00, 0xFF0000, 0xFF000000))};
		for (int i = 0; i < images.length; i++) {
			ImageData data = images[i];
			for (int x = 0; x < data.width; x++) {
				for (int y = 0; y < 3; y++) {
					// At 16 bits, pixel (0,0) is 0x1357ABCD & 0x7FFF = 0x2BCD; at 32 bits the mask
					// clears the low byte, which none of the palette's masks use.
					data.setPixel(x, y, data.depth == 4 ? (x + y) % 3 : (x + 3 * y + 1) * 0x1357ABCD & (data.depth == 16 ? 0x7FFF : 0xFFFFFF00));
				}
			}
			byte[] dib;
			if (data.depth == 32) { // SWT writes no 32-bit bitmaps: header and bottom-up rows by hand
				ByteBuffer b = ByteBuffer.allocate(40 + data.data.length).order(ByteOrder.LITTLE_ENDIAN);
				// A 40-byte BITMAPINFOHEADER: width 3, height 3, one plane, 32 bits, then 24 zero
				// bytes, so compression is plain RGB and the image size field is 0.
				b.putInt(40).putInt(3).putInt(3).putShort((short) 1).putShort((short) 32).put(new byte[24]);
				// A positive height means rows are stored bottom-up, so row 2 is written first.
				for (int y = 2; y >= 0; y--) {
					b.put(data.data, y * data.bytesPerLine, data.bytesPerLine);
				}
				dib = b.array();
			} else {
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] {data};
				ByteArrayOutputStream bmp = new ByteArrayOutputStream();
				loader.save(bmp, SWT.IMAGE_BMP);
				dib = new byte[bmp.size() - 14];
				System.arraycopy(bmp.toByteArray(), 14, dib, 0, dib.length);
				if (data.depth == 16) {
					dib[20] = 0; // the image size field's low byte, the only one set here
				}
			}
			// The expected image is built by SWT from the same data and compared colour by colour
			// with the decoded one.
			Image expected = new Image(display, data);
			Image image = BitmapDecoder.loadbitmap(display, new ByteArrayInputStream(dib));
			assertSamePixels(expected.getImageData(), image.getImageData());
			expected.dispose();
			image.dispose();
		}
	}
}
