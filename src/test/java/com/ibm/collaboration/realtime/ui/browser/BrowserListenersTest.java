/*
 * Opens a browser in a fresh shell for each test, over a temp directory that holds a 16x12 PNG,
 * and loads small pages written into that directory. rightClick raises a contextmenu event through
 * page script and reads the labels of the menu the browser builds; choose fires Selection on one
 * item directly. The tests then check the clipboard, saved files, the arguments passed to a custom
 * browser script, the protocol-specific listener, and saving and printing an image served by a
 * local HTTP server. Helpers post key events for native dialogs and pump the display until a
 * condition holds, failing after 10 s.
 */
package com.ibm.collaboration.realtime.ui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.html.HTMLAnchorElement;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.ui.ExternalApplicationPreferences;
import com.ibm.collaboration.realtime.ui.RecordingScript;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** J16: a right-click in the browser lists the contributed listeners for the element and runs the one chosen. */
public class BrowserListenersTest {

	/** Contributed in fragment.xml for "openlink" links of the protocol rtctest. */
	public static class OpenLinkRecorder extends BrowserListener {
		/**
		 * Static because the recorder instance comes from the contribution rather than from the
		 * test; the test clears it and reads it after choosing Open Link.
		 */
		static String href;

		public void handleEvent(org.w3c.dom.events.Event event) {
			// Stores the raw href attribute, so any percent-encoding is kept.
			href = ((HTMLAnchorElement) event.getTarget()).getAttribute("href");
		}
	}

	private final Display display = Display.getCurrent();
	private File dir;
	private Shell shell;
	private Browser browser;

	@BeforeEach
	public void open() throws IOException {
		// Each test gets its own directory; close deletes its files and then the directory, which
		// works because nothing creates subdirectories.
		dir = Files.createTempDirectory("browser").toFile();
		writeImage(new File(dir, "pic.png"));
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
		browser = new Browser(shell, SWT.NONE);
		shell.open();
	}

	@AfterEach
	public void close() {
		shell.dispose();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	@Test
	public void rightClickMenuRunsTheChosenListener() throws Exception {
		// The link's %20 lets Copy Link be checked for decoding; the image src is relative to the
		// page's directory.
		load("<p id='p'>Hello page</p><a id='a' href='http://127.0.0.1/a%20b.html'>link</a> <img id='img' src='pic.png'>");
		assertEquals(List.of("Copy", "Select All"), rightClick("p"));
		// Select All before Copy puts the page text on the clipboard, starting with the
		// paragraph's text.
		choose("Select All");
		choose("Copy");
		assertTrue(clipboard(TextTransfer.getInstance()).toString().startsWith("Hello page"));

		// A link adds Open Link and Copy Link after the two entries every element gets.
		assertEquals(List.of("Copy", "Select All", "Open Link", "Copy Link"), rightClick("a"));
		choose("Copy Link");
		// Copy Link gives the decoded URL: "a%20b.html" becomes "a b.html".
		assertEquals("http://127.0.0.1/a b.html", clipboard(TextTransfer.getInstance()));

		assertEquals(List.of("Copy", "Select All", "Open Image", "Copy Image", "Copy Image Source", "Save Image", "Print Image"), rightClick("img"));
		choose("Copy Image Source");
		// Copy Image Source gives the src exactly as written in the page, still relative.
		assertEquals("pic.png", clipboard(TextTransfer.getInstance()));
		choose("Copy Image");
		// The width of 16 matches the image writeImage created.
		assertEquals(16, ((ImageData) clipboard(ImageTransfer.getInstance())).width);
		// The answer is scheduled before choosing, because the file dialog blocks in its own event
		// loop.
		answerFileDialog(new File(dir, "pic.png").getPath());
		choose("Save Image");
		// Answering with the path of the existing pic.png leads to the image being saved as
		// pic-1.png.
		assertTrue(new File(dir, "pic-1.png").exists());
	}

	@Test
	public void openLinkGoesToTheListenerOfItsProtocol() throws Exception {
		load("<a id='a' href='rtctest:room%201'>room</a>");
		rightClick("a");
		// Cleared first so a value left by an earlier run cannot make the check pass.
		OpenLinkRecorder.href = null;
		choose("Open Link");
		// The listener for the rtctest protocol gets the href unchanged, %20 included.
		assertEquals("rtctest:room%201", OpenLinkRecorder.href);
	}

	@Test
	public void openLinkLaunchesTheHrefAsItIs() throws Exception {
		RecordingScript script = new RecordingScript("browser");
		IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
		// Points the custom browser preferences at the recording script; the finally block resets
		// both and calls restoreHome.
		prefs.setValue(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER, true);
		prefs.setValue(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER, script.script.getPath());
		try {
			load("<a id='a' href='http://127.0.0.1/a%20b?q=1+2'>link</a>");
			rightClick("a");
			choose("Open Link");
			// Exactly one argument, the href unchanged, with both %20 and + kept.
			assertEquals(List.of("http://127.0.0.1/a%20b?q=1+2"), script.args());
		} finally {
			script.restoreHome();
			prefs.setToDefault(ExternalApplicationPreferences.PREF_USE_CUSTOM_BROWSER);
			prefs.setToDefault(ExternalApplicationPreferences.PREF_CUSTOM_BROWSER);
		}
	}

	@Test
	public void remoteImageIsSavedAndPrinted() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress when the page is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] data = Files.readAllBytes(new File(dir, "pic.png").toPath());
				// only the image's URL as the page has it answers
				exchange.sendResponseHeaders(exchange.getRequestURI().getRawPath().startsWith("/a%20b/") ? 200 : 404, data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		// each print downloads the image into the temp folder under the name it has in the URL
		String tmp = System.getProperty("java.io.tmpdir");
		// The temp directory's name differs on each run, so the downloads it names can be found
		// and deleted in the finally block.
		String name = dir.getName() + ".png";
		try {
			load("<img id='img' src='http://127.0.0.1:" + server.getAddress().getPort() + "/a%20b/" + name + "'>");
			// An image served over HTTP gets no Open Image entry.
			assertFalse(rightClick("img").contains("Open Image"));
			answerFileDialog(new File(dir, "remote.png").getPath());
			choose("Save Image");
			// The remote image is downloaded before it is written, so the test waits for the file
			// to appear.
			waitFor(() -> new File(dir, "remote.png").exists());
			choose("Copy Image Source");
			choose("Copy Image");
			assertEquals(16, ((ImageData) clipboard(ImageTransfer.getInstance())).width);

			// the print dialog of each page printed is cancelled
			final boolean[] printed = new boolean[1];
			// Presses Escape every 500 ms until printed is set, cancelling each print dialog that
			// opens.
			display.timerExec(500, new Runnable() {
				public void run() {
					if (!printed[0]) {
						key(SWT.ESC, (char) 0);
						display.timerExec(500, this);
					}
				}
			});
			choose("Print Image");
			// A print opens one child shell of the test shell, which then closes once the print is
			// done.
			waitFor(() -> shell.getShells().length == 1);
			// the print shell closes once printed, so a later print opens one again
			waitFor(() -> shell.getShells().length == 0);
			choose("Print Image");
			waitFor(() -> shell.getShells().length == 1);
			Shell printShell = shell.getShells()[0];
			// Disposing the browser while a print shell is open must dispose that shell too.
			browser.dispose();
			printed[0] = true;
			assertTrue(printShell.isDisposed());
		} finally {
			server.stop(0);
			// The second print's download takes the "-1" name, so both copies are deleted.
			new File(tmp, name).delete();
			new File(tmp, dir.getName() + "-1.png").delete();
		}
	}

	@Test
	public void imageHelpers() {
		ImageListener listener = new SaveImageListener();
		assertEquals("b.gif", listener.getFilenameFromUrl("http://host/img/b.gif"));
		// A URL with no file extension gives a 36-character name.
		assertEquals(36, listener.getFilenameFromUrl("http://host/img/page").length());
		String tmp = new File(System.getProperty("java.io.tmpdir")).getPath();
		// Path parts such as "../" or ".." must not lead out of the temp directory.
		assertEquals(tmp, new File(listener.getTempFile("../../etc/passwd")).getParent());
		assertEquals(tmp, new File(listener.getTempFile("..")).getParent());
	}

	/**
	 * Writes the page as index.html and waits for the browser to report that loading completed;
	 * each call adds another progress listener with its own flag.
	 */
	private void load(String body) throws IOException {
		File page = new File(dir, "index.html");
		Files.writeString(page.toPath(), "<html><body>" + body + "</body></html>");
		final boolean[] done = new boolean[1];
		browser.addProgressListener(new com.ibm.collaboration.realtime.browser.ProgressListener() {
			public void changed(com.ibm.collaboration.realtime.browser.ProgressEvent event) {
			}

			public void completed(com.ibm.collaboration.realtime.browser.ProgressEvent event) {
				done[0] = true;
			}
		});
		browser.setUrl(page.toURI().toString());
		waitFor(() -> done[0]);
	}

	/** Raises a right-click on the element through page script; returns the labels of the menu shown. */
	private List rightClick(String id) {
		// Clearing the menu lets the wait below tell when the browser has built a new one.
		browser.setMenu(null);
		// The event bubbles, so listeners above the element see it too.
		browser.execute("document.getElementById('" + id + "').dispatchEvent(new MouseEvent('contextmenu', {bubbles: true, cancelable: true}));");
		waitFor(() -> browser.getMenu() != null);
		List labels = new ArrayList();
		MenuItem[] items = browser.getMenu().getItems();
		for (int i = 0; i < items.length; i++) {
			labels.add(items[i].getText());
		}
		return labels;
	}

	private void choose(String label) {
		Menu menu = browser.getMenu();
		// The menu is hidden, since the item is triggered by notifyListeners and the menu never
		// needs to be visible.
		menu.setVisible(false);
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equals(label)) {
				// notifyListeners runs the item's listeners synchronously, so effects such as
				// clipboard contents can be checked right after choose returns.
				items[i].notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError(label + " not in the menu");
	}

	/** Types the path into the file dialog that opens next and accepts it. */
	private void answerFileDialog(final String path) {
		// The delay of 1.5 s gives the file dialog time to open and take focus before the keys are
		// posted.
		display.timerExec(1500, new Runnable() {
			public void run() {
				// Ctrl+A selects any proposed text so the typed path replaces it.
				key(SWT.CTRL, 'a');
				for (int i = 0; i < path.length(); i++) {
					key(0, path.charAt(i));
				}
				key(SWT.CR, (char) 0);
			}
		});
	}

	/** Presses the key (a key code, or else the character), holding the modifier key if any. */
	private void key(int code, char c) {
		// Presses the key code, presses and releases the character, then releases the key code;
		// post drops events with neither set, so key(0, c) posts only character events and
		// key(SWT.CR, 0) only key-code events.
		post(SWT.KeyDown, code, (char) 0);
		post(SWT.KeyDown, 0, c);
		post(SWT.KeyUp, 0, c);
		post(SWT.KeyUp, code, (char) 0);
	}

	private void post(int type, int code, char c) {
		if (code != 0 || c != 0) {
			Event e = new Event();
			e.type = type;
			e.keyCode = code;
			e.character = c;
			display.post(e);
		}
	}

	private Object clipboard(org.eclipse.swt.dnd.Transfer transfer) {
		// A new clipboard is opened for each read and disposed in the finally block, even when
		// getContents throws.
		Clipboard clipboard = new Clipboard(display);
		try {
			return clipboard.getContents(transfer);
		} finally {
			clipboard.dispose();
		}
	}

	private void waitFor(BooleanSupplier condition) {
		// Pumps events until the condition holds; after 10 s the assertion fails the test with
		// "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// Yields only when no event was pending, so queued events are handled without delay.
			if (!display.readAndDispatch()) {
				Thread.yield();
			}
		}
	}

	private static void writeImage(File file) {
		ImageLoader loader = new ImageLoader();
		// A 16x12 image at 24 bits with red, green and blue masks; every pixel is 0, as nothing is
		// drawn into it.
		loader.data = new ImageData[] {new ImageData(16, 12, 24, new PaletteData(0xff0000, 0xff00, 0xff))};
		loader.save(file.getPath(), SWT.IMAGE_PNG);
	}
}
