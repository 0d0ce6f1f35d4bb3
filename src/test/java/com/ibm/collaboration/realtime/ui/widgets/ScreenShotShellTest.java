/*
 * Exercises ScreenShotShell end to end. Before each test, a borderless on-top shell painted a
 * known colour is opened, and a 120x80 region inside it is captured. Tool bar items are found by
 * their action id, text or tool tip and selected. Mouse events are sent to the canvas, keys are
 * posted to the OS, and dialogs are answered from timers. Pixel counts in the captured ImageData
 * check drawing and clearing; the clipboard, the saved file, a posted MessageEvent and the
 * disposal of the shell check the other tools. SendAction is the contributed tool that receives
 * the screen shot shell.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.rcp.swt.swidgets.SToolBar;

/** J20: capture a region, annotate it, clear, copy, save, send on, confirm on close. */
public class ScreenShotShellTest {

	/**
	 * The colour painted on the target shell, which must fill every captured pixel.
	 */
	private static final RGB PAINT = new RGB(20, 160, 90);
	/**
	 * Annotations are expected to be drawn in pure red.
	 */
	private static final RGB RED = new RGB(255, 0, 0);

	private final Display display = Display.getCurrent();
	private Shell target;
	private ScreenShotShell screenShot;
	/**
	 * The region lies inside the target: the target at 40,40 sized 200x150 spans x 40..239 and y
	 * 40..189, and the region spans x 60..179 and y 60..139.
	 */
	private Rectangle region;

	/** Opens a shell painted in PAINT and captures a 120x80 region inside it. */
	@BeforeEach
	public void capture() {
		// NO_TRIM and ON_TOP keep the painted background, and nothing else, under the capture
		// region.
		target = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
		target.setBackground(new org.eclipse.swt.graphics.Color(display, PAINT));
		target.setBounds(40, 40, 200, 150);
		target.open();
		// Lets the window manager show and paint the target before capture, or the capture could
		// take what was on screen before.
		settle();
		region = new Rectangle(60, 60, 120, 80);
		screenShot = new ScreenShotShell();
		screenShot.openShell(region, true);
		// The screen shot shell is given time to appear before the tests look up its controls.
		settle();
	}

	@AfterEach
	public void close() {
		// closingAsksFirst can leave getShell returning null, so null is checked before disposing.
		if (screenShot.getShell() != null && !screenShot.getShell().isDisposed()) {
			screenShot.getShell().dispose();
		}
		target.dispose();
	}

	@Test
	public void capturesTheRegionAndDrawsEachAnnotationKind() {
		ImageData data = screenShot.getScreenshot().getImageData();
		assertEquals(region.width, data.width);
		assertEquals(region.height, data.height);
		// Every pixel must be PAINT: 120 * 80 = 9600.
		assertEquals(data.width * data.height, count(data, PAINT));

		String[] tools = { "freehand", "straight", "arrow", "ellipse", "rectangle" };
		// The first Canvas found depth-first is the drawing surface.
		Canvas canvas = (Canvas) find(screenShot.getShell(), Canvas.class);
		for (int i = 0; i < tools.length; i++) {
			// Each tool drags from 10,10 through 50,30 to 90,60 and releases there. This must
			// leave some red pixels, and the clear item must remove all of them.
			select(item(tools[i]));
			mouse(canvas, SWT.MouseDown, 10, 10);
			mouse(canvas, SWT.MouseMove, 50, 30);
			mouse(canvas, SWT.MouseMove, 90, 60);
			mouse(canvas, SWT.MouseUp, 90, 60);
			int red = count(screenShot.getScreenshot().getImageData(), RED);
			assertTrue(red > 0, tools[i]);
			select(item(Messages.clearAnnotations));
			assertEquals(0, count(screenShot.getScreenshot().getImageData(), RED), tools[i]);
		}
	}

	@Test
	public void copyPutsTheImageOnTheClipboard() {
		// The resource string for "tool_copy" is matched against the id, text or tool tip of the
		// actions.
		select(item(UiPlugin.getDefault().getResourceString("tool_copy")));
		Clipboard clipboard = new Clipboard(display);
		ImageData data = (ImageData) clipboard.getContents(ImageTransfer.getInstance());
		clipboard.dispose();
		assertNotNull(data);
		assertEquals(region.width, data.width);
		assertEquals(region.height, data.height);
	}

	@Test
	public void saveWritesAPngAndAsksBeforeReplacing() throws Exception {
		// Taking nanoTime modulo 100000 gives a directory name that is unlikely to be in use
		// already.
		File dir = new File(System.getProperty("java.io.tmpdir"), "shotsave" + System.nanoTime() % 100000);
		dir.mkdirs();
		File file = new File(dir, "shot.png");
		// null: the file is new, so no replace question is answered.
		save(file, null);
		ImageData saved = new ImageLoader().load(file.getPath())[0];
		assertEquals(region.width, saved.width);
		assertEquals(SWT.IMAGE_PNG, saved.type);

		// Setting the modification time to 0 marks the file, so any rewrite shows as a later time.
		file.setLastModified(0);
		// Cancel on the replace question must leave the file as it was; OK must overwrite it and
		// move the time.
		save(file, "Cancel");
		assertEquals(0, file.lastModified());
		save(file, "OK");
		assertTrue(file.lastModified() > 0);
		file.delete();
		dir.delete();
	}

	@Test
	public void contributedSendActionPostsItsEvent() {
		final MessageEvent[] posted = new MessageEvent[1];
		// The listener records only the send event and returns false for every other event.
		MessageProcessor.getInstance().addMessageEventListener(new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent event) {
				if (event.matches(SendAction.EVENT)) {
					posted[0] = event;
					return true;
				}
				return false;
			}
		});
		// Looking up the Send item must already have created SendAction and handed it this screen
		// shot shell.
		ToolItem send = item("Send");
		assertSame(screenShot, SendAction.last.getScreenShotShell());
		select(send);
		assertNotNull(posted[0]);
		assertEquals(region.width, ((ImageData) posted[0].getProperty("image")).width);
	}

	@Test
	public void closingAsksFirst() {
		// A timer presses Cancel on the confirmation that close opens, so the shell stays; with OK
		// the shell is disposed and getShell returns null.
		answer("Cancel");
		screenShot.getShell().close();
		assertFalse(screenShot.getShell().isDisposed());
		answer("OK");
		screenShot.getShell().close();
		assertTrue(screenShot.getShell() == null);
	}

	/** A screen tool contributed to the screentool action set (fragment.xml) that sends the capture on. */
	public static class SendAction implements IWorkbenchWindowActionDelegate, ScreenShotShell.ScreenShotTool {
		/**
		 * The event name shared by run and the test's listener.
		 */
		static final String EVENT = "screenShotSend";
		/**
		 * Set by the constructor, so the test can reach the instance that the workbench created.
		 */
		static SendAction last;
		private ScreenShotShell shell;

		public SendAction() {
			last = this;
		}

		/**
		 * The screen shot shell whose capture run sends on.
		 */
		public void setScreenShotShell(ScreenShotShell ssShell) {
			shell = ssShell;
		}

		public ScreenShotShell getScreenShotShell() {
			return shell;
		}

		/**
		 * Posts the current image data, annotations included, under the "image" property.
		 */
		public void run(IAction action) {
			MessageEvent event = new MessageEvent(EVENT);
			event.setProperty("image", shell.getScreenshot().getImageData());
			MessageProcessor.getInstance().postMessageEvent(event);
		}

		public void selectionChanged(IAction action, ISelection selection) {
		}

		public void dispose() {
		}

		public void init(IWorkbenchWindow window) {
		}
	}

	/**
	 * 20 rounds of draining the queue and then sleeping 20 ms, so at least 400 ms in all.
	 */
	private void settle() {
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Each pixel is mapped through the palette, so the count works for both direct and indexed
	 * image data.
	 */
	private static int count(ImageData data, RGB rgb) {
		int n = 0;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				if (data.palette.getRGB(data.getPixel(x, y)).equals(rgb)) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Depth-first search where the first match wins; returns null when nothing matches.
	 */
	private static Control find(Composite parent, Class type) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				return children[i];
			}
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The tool item whose action has this id, text or tool tip. */
	private ToolItem item(String key) {
		// Only direct children of the shell that are SToolBars are searched, and only items backed
		// by an ActionContributionItem. The AssertionError names the key that was not found.
		Control[] children = screenShot.getShell().getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof SToolBar) {
				ToolItem[] items = ((SToolBar) children[i]).getToolBar().getItems();
				for (int k = 0; k < items.length; k++) {
					if (items[k].getData() instanceof ActionContributionItem) {
						IAction action = ((ActionContributionItem) items[k].getData()).getAction();
						if (key.equals(action.getId()) || key.equals(action.getText()) || key.equals(action.getToolTipText())) {
							return items[k];
						}
					}
				}
			}
		}
		throw new AssertionError("no tool item " + key);
	}

	private static void select(ToolItem item) {
		// Radio items get their selection set before the Selection event, as a user's click would,
		// so a listener that reads getSelection sees true.
		if ((item.getStyle() & SWT.RADIO) != 0) {
			item.setSelection(true);
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	private static void mouse(Control control, int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		// Button 0 for moves and 1 for press and release, matching what a real left-button drag
		// reports.
		event.button = type == SWT.MouseMove ? 0 : 1;
		control.notifyListeners(type, event);
	}

	/** Presses the button with this label in the next dialog that shows it. */
	private void answer(final String label) {
		// Checks every 100 ms until a visible shell holds a button with this label, presses it
		// once and stops; if no such shell ever appears, it keeps rescheduling itself.
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					Button button = (Button) findButton(shells[i], label);
					// The visibility check skips hidden shells that happen to hold a matching
					// button.
					if (button != null && shells[i].isVisible()) {
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static Control findButton(Composite parent, String label) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Button && label.equals(((Button) children[i]).getText())) {
				return children[i];
			}
			if (children[i] instanceof Composite) {
				Control found = findButton((Composite) children[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Stops the retyping timer; it is set once the save item's Selection returns, which, while the
	 * file dialog is modal, means the dialog has closed.
	 */
	private boolean typed;

	/** Saves to the file through the native dialog, answering the replace question if one is given. */
	private void save(File file, String replace) {
		// The timers are scheduled before the save item is selected, because the native dialog
		// then runs its own loop and only timers can still reach it.
		type(file.getPath());
		if (replace != null) {
			answer(replace);
		}
		select(item(UiPlugin.getDefault().getResourceString("tool_save")));
		typed = true;
	}

	/** Types the path into the native file dialog that opens next, and presses Enter. */
	private void type(final String path) {
		// Cleared so that the new timer types at least once.
		typed = false;
		display.timerExec(1000, new Runnable() {
			public void run() {
				// Typed again until the dialog has taken it (the test sets typed once save returns).
				if (typed) {
					return;
				}
				// Rescheduled before typing, so the path is typed again every 3 s until the dialog
				// has taken it.
				display.timerExec(3000, this);
				// Ctrl+A selects the name already in the field, so the typed path replaces it.
				key(SWT.CTRL, 'a');
				for (int i = 0; i < path.length(); i++) {
					key(0, path.charAt(i));
				}
				Event enter = new Event();
				enter.type = SWT.KeyDown;
				enter.keyCode = SWT.CR;
				display.post(enter);
				enter.type = SWT.KeyUp;
				display.post(enter);
			}
		});
	}

	/**
	 * Posts OS-level key events; when a modifier is given, it is pressed before the character and
	 * released after it.
	 */
	private void key(int modifier, char c) {
		Event event = new Event();
		if (modifier != 0) {
			event.type = SWT.KeyDown;
			event.keyCode = modifier;
			display.post(event);
		}
		event = new Event();
		event.type = SWT.KeyDown;
		event.character = c;
		display.post(event);
		event.type = SWT.KeyUp;
		display.post(event);
		if (modifier != 0) {
			event = new Event();
			event.type = SWT.KeyUp;
			event.keyCode = modifier;
			display.post(event);
		}
	}
}
