package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * A shell script in a temporary directory that records the arguments it is run with, standing in
 * for browsers and mail clients; while it lives, user.home points at a fresh directory beside it.
 */
public class RecordingScript {

	public final File script;
	public final File home;
	private final File out;
	/**
	 * Captured at field initialization, which runs before the constructor changes user.home.
	 */
	private final String savedHome = System.getProperty("user.home");

	public RecordingScript(String name) throws IOException {
		File dir = Files.createTempDirectory("launch").toFile();
		script = new File(dir, name);
		out = new File(dir, "args");
		// The script writes to a .tmp file and then renames it. args() polls for the file, so it
		// never reads a half-written list.
		write(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + out + ".tmp' && mv '" + out + ".tmp' '" + out + "'\n");
		script.setExecutable(true);
		home = new File(dir, "home");
		// Callers have to call restoreHome; nothing here does it for them.
		System.setProperty("user.home", home.getPath());
	}

	public void restoreHome() {
		System.setProperty("user.home", savedHome);
	}

	/** Runs the event loop until the script has run (at most 10 s) and returns its arguments. */
	public List<String> args() throws IOException {
		// 500 rounds of 20 ms make the 10 s limit.
		for (int i = 0; i < 500 && !out.exists(); i++) {
			spin(20);
		}
		assertTrue(out.exists(), "the command was not run");
		List<String> args = Files.readAllLines(out.toPath());
		// Deleted so that the next call waits for the next run.
		out.delete();
		return args;
	}

	/** Runs the event loop for the given time and tells whether the script has run. */
	public boolean ran(long millis) {
		spin(millis);
		return out.exists();
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds a desktop entry to the user's applications. */
	public void desktopEntry(String id, String text) throws IOException {
		write(new File(home, ".local/share/applications/" + id + ".desktop"), "[Desktop Entry]\nType=Application\n" + text);
	}

	public static void spin(long millis) {
		// Must run on the UI thread: elsewhere getCurrent gives no display.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// When no event is pending, sleep briefly instead of busy-looping. An interrupt ends
			// the wait early.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
