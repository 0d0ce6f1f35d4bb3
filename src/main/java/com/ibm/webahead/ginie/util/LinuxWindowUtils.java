package com.ibm.webahead.ginie.util;

import com.ibm.collaboration.realtime.ui.util.window.AbstractWindowUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The window utilities on Linux, created by name through WindowUtils. The shell operations use
 * SWT. The mail clients are the applications installed as handlers of mailto: links (their
 * freedesktop.org desktop entries); a mail is composed by running the chosen client's command with
 * a mailto: link, or by xdg-email when no client is named.
 */
@SuppressWarnings("restriction")
public class LinuxWindowUtils extends AbstractWindowUtils {

	private static final Logger logger = Logger.getLogger(LinuxWindowUtils.class.getName());

	/**
	 * Milliseconds between two title changes, so one on/off cycle takes 1.2 s.
	 */
	private static final int FLASH_INTERVAL = 600;
	/**
	 * Put before the title on every other tick: "Chat", "* Chat", "Chat".
	 */
	private static final String FLASH_MARK = "* "; //$NON-NLS-1$
	/**
	 * The MIME type that desktop entries list when they handle mailto: links.
	 */
	private static final String MAILTO_TYPE = "x-scheme-handler/mailto"; //$NON-NLS-1$
	private static final String DEFAULT_MAILER = "xdg-email"; //$NON-NLS-1$

	private Shell shell;
	private boolean acceptFocus = true;

	/** The other shell of this application that was activated last. */
	private Shell lastActive;

	/** The shell's own title while it flashes, else null. */
	private String flashTitle;

	/**
	 * Added as a display filter, so it sees the activation of every shell, not only this one.
	 * Other shells are remembered so that refused focus can go back to them.
	 */
	private final Listener activation = new Listener() {
		public void handleEvent(Event e) {
			if (!(e.widget instanceof Shell)) {
				return;
			}
			if (e.widget != shell) {
				lastActive = (Shell) e.widget;
				return;
			}
			// Any activation of this shell ends its flashing.
			flashWindow(false);
			// Refused focus goes back to the shell that had it.
			if (!acceptFocus && lastActive != null && !lastActive.isDisposed()) {
				lastActive.forceActive();
			}
		}
	};

	private final Runnable flasher = new Runnable() {
		public void run() {
			// Once flashing has stopped or the shell is gone, the timer is not set again, so the
			// chain ends.
			if (flashTitle == null || shell.isDisposed()) {
				return;
			}
			// If the title is the plain one, the mark is added. Otherwise the plain title comes
			// back.
			shell.setText(flashTitle.equals(shell.getText()) ? FLASH_MARK + flashTitle : flashTitle);
			// Sets itself again. timerExec(-1, flasher) in flashWindow cancels the pending run.
			shell.getDisplay().timerExec(FLASH_INTERVAL, this);
		}
	};

	/**
	 * The filter is removed when the shell is disposed, so the display keeps no listener after the
	 * shell is gone.
	 */
	protected void setShell(final Shell shell) {
		this.shell = shell;
		if (shell != null) {
			final Display display = shell.getDisplay();
			display.addFilter(SWT.Activate, activation);
			shell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					display.removeFilter(SWT.Activate, activation);
				}
			});
		}
	}

	private boolean hasShell() {
		return shell != null && !shell.isDisposed();
	}

	public void setOnTop(boolean onTop) {
		if (onTop && hasShell()) {
			if (shell.getMinimized()) {
				shell.setMinimized(false);
			}
			// moveAbove(null) puts the shell on top of all others. forceActive then gives it the
			// focus.
			shell.moveAbove(null);
			shell.forceActive();
		}
	}

	public void setAlwaysOnTop(boolean onTop) {
		if (hasShell()) {
			// Keep-above is only called through the GTK 3 binding. Under GTK 4 only setOnTop runs.
			if (!GTK.GTK4) {
				GTK3.gtk_window_set_keep_above(GTK3.gtk_widget_get_toplevel(shell.handle), onTop);
			}
			setOnTop(onTop);
		}
	}

	/**
	 * Flashes the title (which a task bar shows) until stopped or the shell is activated.
	 */
	public void flashWindow(boolean blink) {
		if (!hasShell()) {
			return;
		}
		// Starting while already flashing, or stopping when not flashing, does nothing. flashTitle
		// holds the real title, so stopping restores it even after a marked tick.
		if (blink && flashTitle == null) {
			flashTitle = shell.getText();
			shell.getDisplay().timerExec(FLASH_INTERVAL, flasher);
		} else if (!blink && flashTitle != null) {
			// -1 cancels the pending run first, so the title is not changed again after it is
			// restored.
			shell.getDisplay().timerExec(-1, flasher);
			shell.setText(flashTitle);
			flashTitle = null;
		}
	}

	/**
	 * Flashes the shell unless it is the active one; false stops it.
	 */
	public void notifyUser(boolean notify) {
		if (hasShell()) {
			// false always stops the flashing. true on the active shell also stops it.
			flashWindow(notify && shell.getDisplay().getActiveShell() != shell);
		}
	}

	public void restoreWhenMinimizedWOActivating() {
		if (hasShell() && shell.getMinimized()) {
			// Read before restoring, because the restore changes which shell is active.
			Shell active = shell.getDisplay().getActiveShell();
			// SWT activates a restored shell: the focus is handed back at once.
			shell.setMinimized(false);
			if (active != null && active != shell) {
				active.forceActive();
			}
		}
	}

	public void setOnTopWOActivating(boolean onTop) {
		if (onTop && hasShell()) {
			// Restores and raises the shell without forceActive, so the focus stays where it was.
			restoreWhenMinimizedWOActivating();
			shell.moveAbove(null);
		}
	}

	/**
	 * A shell that does not accept focus hands it back to the shell of this application that had
	 * it, when there is one.
	 */
	public void setAcceptFocus(boolean acceptFocus) {
		this.acceptFocus = acceptFocus;
	}

	/**
	 * @return the names of the installed mail clients, each followed by ';' (empty when none)
	 */
	public String getMailClientNames() {
		// Example: clients "Mail" and "Mutt" give "Mail;Mutt;".
		StringBuffer names = new StringBuffer();
		for (String name : findMailClients().keySet()) {
			names.append(name).append(';');
		}
		return names.toString();
	}

	/**
	 * @param mailClient   a name from getMailClientNames, or null for the user's default client
	 * @param toRecipients addresses separated by ';' or ','
	 * @param filePaths    paths separated by ';'
	 * @return 0 when the client was started, -1 when it is not installed or could not be started
	 */
	public int invokeMailComposition(String mailClient, String subject, String toRecipients, String filePaths) {
		// Parts are trimmed and empty ones dropped: "a@x; ,b@y" gives [a@x, b@y].
		List<String> to = split(toRecipients, ";,"); //$NON-NLS-1$
		List<String> files = split(filePaths, ";"); //$NON-NLS-1$
		List<String> command = new ArrayList<String>();
		// An empty name is treated like null.
		if (mailClient == null || mailClient.length() == 0) {
			command.add(DEFAULT_MAILER);
			if (subject != null) {
				command.add("--subject"); //$NON-NLS-1$
				command.add(subject);
			}
			for (String file : files) {
				command.add("--attach"); //$NON-NLS-1$
				command.add(file);
			}
			// Recipients come after all the options.
			command.addAll(to);
		} else {
			// The clients are looked up again on every call. The name must equal a desktop entry's
			// Name exactly.
			String exec = findMailClients().get(mailClient);
			if (exec == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "The mail client is not installed: " + mailClient); //$NON-NLS-1$
				}
				return -1;
			}
			command = composeCommand(exec, subject, to, files);
		}
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Composing mail with: " + command); //$NON-NLS-1$
			}
			// The array form runs the program without a shell, so spaces and quotes in arguments
			// reach it unchanged. 0 means the process was started; its exit status is not checked.
			Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			return 0;
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "The mail client could not be started: " + command, e); //$NON-NLS-1$
			}
			return -1;
		}
	}

	/**
	 * The client's command line (its desktop entry's Exec) with its URL argument made the compose
	 * request: Thunderbird's -compose fields, else a mailto: link with subject and attachments.
	 * Other field codes are dropped; without a URL field code the link is appended.
	 */
	private static List<String> composeCommand(String exec, String subject, List<String> to, List<String> files) {
		List<String> args = parseExec(exec);
		// The client is recognised by the file name of its program, so a full path or a suffixed
		// name also matches.
		boolean thunderbird = !args.isEmpty() && new File(args.get(0)).getName().startsWith("thunderbird"); //$NON-NLS-1$
		List<String> command = new ArrayList<String>();
		boolean composed = false;
		for (String arg : args) {
			// Only %u and %U take a URL. The compose request goes in their place.
			if (arg.equals("%u") || arg.equals("%U")) { //$NON-NLS-1$ //$NON-NLS-2$
				composed = true;
				if (thunderbird) {
					command.add("-compose"); //$NON-NLS-1$
					command.add(thunderbirdFields(subject, to, files));
				} else {
					command.add(mailto(subject, to, files));
				}
			} else if (arg.length() != 2 || arg.charAt(0) != '%') {
				command.add(arg.replace("%%", "%")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// With no URL field code, the link is appended as the last argument.
		if (!composed) {
			command.add(mailto(subject, to, files));
		}
		return command;
	}

	private static String mailto(String subject, List<String> to, List<String> files) {
		StringBuffer url = new StringBuffer("mailto:"); //$NON-NLS-1$
		// Example: to [a@x, b y], subject "Hi there", file "/t/a b" give
		// "mailto:a@x,b%20y?subject=Hi%20there&attach=/t/a%20b".
		for (int i = 0; i < to.size(); i++) {
			url.append(i > 0 ? "," : "").append(encode(to.get(i))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The first parameter starts with '?', each later one with '&'.
		char separator = '?';
		if (subject != null) {
			url.append(separator).append("subject=").append(encode(subject)); //$NON-NLS-1$
			separator = '&';
		}
		for (String file : files) {
			url.append(separator).append("attach=").append(encode(file)); //$NON-NLS-1$
			separator = '&';
		}
		return url.toString();
	}

	private static String thunderbirdFields(String subject, List<String> to, List<String> files) {
		List<String> fields = new ArrayList<String>();
		if (!to.isEmpty()) {
			fields.add("to='" + join(to, ",") + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (subject != null) {
			fields.add("subject='" + subject + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!files.isEmpty()) {
			List<String> urls = new ArrayList<String>();
			for (String file : files) {
				urls.add("file://" + file); //$NON-NLS-1$
			}
			fields.add("attachment='" + join(urls, ",") + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return join(fields, ","); //$NON-NLS-1$
	}

	/**
	 * The installed mail clients by name, with their commands: the desktop entries (user's first,
	 * then the system's; an entry of the user hides the system's of the same file name) that handle
	 * mailto: links and are not hidden.
	 */
	private static Map<String, String> findMailClients() {
		Map<String, String> clients = new LinkedHashMap<String, String>();
		String dataHome = System.getenv("XDG_DATA_HOME"); //$NON-NLS-1$
		// An unset or empty variable falls back to the user's ~/.local/share.
		if (dataHome == null || dataHome.length() == 0) {
			dataHome = System.getProperty("user.home") + "/.local/share"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		String dataDirs = System.getenv("XDG_DATA_DIRS"); //$NON-NLS-1$
		if (dataDirs == null || dataDirs.length() == 0) {
			dataDirs = "/usr/local/share:/usr/share"; //$NON-NLS-1$
		}
		Set<String> seen = new HashSet<String>();
		// The user's directory comes first, so its entries win. split drops empty parts of a list
		// such as "a::b".
		List<String> dirs = split(dataHome + ":" + dataDirs, ":"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String dir : dirs) {
			File[] files = new File(dir, "applications").listFiles(); //$NON-NLS-1$
			// A missing or unreadable directory gives null and is skipped.
			if (files == null) {
				continue;
			}
			// Sorted so the order within a directory is stable. That order decides which of two
			// entries with the same Name is kept.
			Arrays.sort(files);
			for (File file : files) {
				// A file name seen in an earlier directory is skipped even when that entry was
				// hidden or not a mail client. This is how a user's entry hides the system's.
				if (!file.getName().endsWith(".desktop") || !seen.add(file.getName())) { //$NON-NLS-1$
					continue;
				}
				Map<String, String> entry = readDesktopEntry(file);
				String types = entry.get("MimeType"); //$NON-NLS-1$
				String name = entry.get("Name"); //$NON-NLS-1$
				String exec = entry.get("Exec"); //$NON-NLS-1$
				// MimeType is a ';' list. Of two entries with the same Name, the first one found
				// is kept.
				if (types != null && split(types, ";").contains(MAILTO_TYPE) && name != null && exec != null //$NON-NLS-1$
						&& !"true".equals(entry.get("Hidden")) && !clients.containsKey(name)) { //$NON-NLS-1$ //$NON-NLS-2$
					clients.put(name, exec);
				}
			}
		}
		return clients;
	}

	/**
	 * The keys of a desktop entry's [Desktop Entry] group (unlocalised, first value of each).
	 */
	private static Map<String, String> readDesktopEntry(File file) {
		Map<String, String> entry = new LinkedHashMap<String, String>();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
			boolean inGroup = false;
			// Lines are trimmed. Each group header turns reading on or off, so keys of other
			// groups are ignored.
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("[")) { //$NON-NLS-1$
					inGroup = line.equals("[Desktop Entry]"); //$NON-NLS-1$
				} else if (inGroup && line.indexOf('=') > 0 && !line.startsWith("#")) { //$NON-NLS-1$
					String key = line.substring(0, line.indexOf('=')).trim();
					// The first occurrence of a key wins.
					if (!entry.containsKey(key)) {
						entry.put(key, line.substring(line.indexOf('=') + 1).trim());
					}
				}
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "The desktop entry could not be read: " + file, e); //$NON-NLS-1$
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return entry;
	}

	/**
	 * Splits an Exec value into arguments: spaces separate them, double quotes group them, and a
	 * backslash takes the next character as it is.
	 */
	private static List<String> parseExec(String exec) {
		List<String> args = new ArrayList<String>();
		StringBuffer arg = null;
		boolean quoted = false;
		for (int i = 0; i < exec.length(); i++) {
			char c = exec.charAt(i);
			// A backslash at the very end is kept as a character.
			if (c == '\\' && i + 1 < exec.length()) {
				c = exec.charAt(++i);
			} else if (c == '"') {
				quoted = !quoted;
				if (arg == null) {
					arg = new StringBuffer();
				}
				continue;
			} else if (c == ' ' && !quoted) {
				if (arg != null) {
					args.add(arg.toString());
					arg = null;
				}
				continue;
			}
			if (arg == null) {
				arg = new StringBuffer();
			}
			arg.append(c);
		}
		if (arg != null) {
			args.add(arg.toString());
		}
		return args;
	}

	private static List<String> split(String s, String separators) {
		List<String> parts = new ArrayList<String>();
		if (s != null) {
			// Each character of separators is a separator on its own.
			StringTokenizer st = new StringTokenizer(s, separators);
			while (st.hasMoreTokens()) {
				String part = st.nextToken().trim();
				if (part.length() > 0) {
					parts.add(part);
				}
			}
		}
		return parts;
	}

	private static String join(List<String> parts, String separator) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			sb.append(i > 0 ? separator : "").append(parts.get(i)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes a value for a mailto: link ('@' and '/' may stay as they are).
	 */
	private static String encode(String s) {
		try {
			// URLEncoder encodes for forms, so '+' becomes %20, and '@' and '/' are turned back.
			// Example: "a b@c/d" gives "a%20b@c/d".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%40", "@").replace("%2F", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime supports UTF-8, so this returns the raw value only in theory.
			return s;
		}
	}
}
