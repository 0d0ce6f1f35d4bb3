package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rcp.security.auth.SAMLAuthState;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * A web browser in the given shell that signs in at the community's identity provider: it opens the
 * identity provider's URL, fills the user name and password into the sign-in page where the page has
 * the configured fields, and watches the pages until one carries the SAMLResponse. Then it keeps the
 * token and the PD-ID and PD-H-SESSION-ID cookies the identity provider set.
 * <p>
 * In silent mode (the default, for a browser nobody sees) the stored credentials are submitted at
 * once, a sign-in page that cannot be filled is a failed login, and a page that stays longer than the
 * connection time-out ends the sign-in. Otherwise the person at the window submits the page and only
 * a page that does not finish loading in time ends it. Closing the shell cancels the sign-in.
 */
public class SAMLBrowser {

	private static Logger logger = Logger.getLogger(SAMLBrowser.class.getPackage().getName());
	private static final String CLAZZ_NAME = SAMLBrowser.class.getName();

	private static final String COOKIE_NAME_PD_H_SESSION_ID = "PD-H-SESSION-ID"; //$NON-NLS-1$
	private static final String COOKIE_NAME_PD_ID = "PD-ID"; //$NON-NLS-1$
	private static final String PREF_CONNECTION_TIME_OUT = "samlConnectionTimeOut"; //$NON-NLS-1$
	/**
	 * Applies when the preference is unset or not positive; getConnectionTimeOut turns it into
	 * milliseconds.
	 */
	private static final int DEFAULT_CONNECTION_TIME_OUT = 60; // in seconds

	// finds a field by name, else by id
	private static final String SCRIPT_FIELD = "function field(n) { var e = document.getElementsByName(n);" //$NON-NLS-1$
			+ " return e.length > 0 ? e[0] : document.getElementById(n); } "; //$NON-NLS-1$
	/**
	 * Leaves t as the SAMLResponse field, or null when the page has none; each caller appends what
	 * to do with t.
	 */
	private static final String SCRIPT_TOKEN = SCRIPT_FIELD + "var t = field('SAMLResponse');"; //$NON-NLS-1$

	private final Shell shell;
	private final SAMLCommunityConfig samlConf;
	private Browser webBrowser;
	private String username;
	private String password;
	private boolean silentMode = true;
	private int authState = SAMLAuthState.STATE_InProgress;
	private String samlToken;
	private String pdId;
	private String pdSessionId;
	/**
	 * How many times a page with both credential fields has loaded; a second time means the
	 * credentials were refused.
	 */
	private int signInPages;
	/**
	 * Silent mode submits at most once per browser.
	 */
	private boolean submitted;

	private final Runnable timeout = new Runnable() {
		public void run() {
			// A sign-in that ended in success or cancel keeps its state; an in-progress or failed
			// one becomes a time-out.
			if (authState != SAMLAuthState.STATE_LoginSuccess && authState != SAMLAuthState.STATE_LoginCancelled) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLAZZ_NAME, "timeout", "The SAML sign-in timed out."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				authState = SAMLAuthState.STATE_Timeout;
			}
		}
	};

	public SAMLBrowser(Shell shell, SAMLCommunityConfig samlConf) {
		this.shell = shell;
		this.samlConf = samlConf;
	}

	/**
	 * Creates the browser in the shell and opens the identity provider's URL.
	 */
	public void createWebBrowser() {
		webBrowser = new Browser(shell, SWT.NONE);
		new BrowserFunction(webBrowser, "keepSAMLToken") { //$NON-NLS-1$
			public Object function(Object[] arguments) {
				// The arguments are the token and the page URL, in the order the script in
				// changing passes them.
				keepToken(arguments[0], (String) arguments[1]);
				return null;
			}
		};
		webBrowser.addLocationListener(new LocationAdapter() {
			public void changing(LocationEvent event) {
				// a token page that posts itself on is left before it reports completed; evaluate
				// answers nothing inside this listener, so the page being left hands its token on
				if (signingIn()) {
					webBrowser.execute(SCRIPT_TOKEN
							+ " if (t != null) { keepSAMLToken(t.value, location.href); }"); //$NON-NLS-1$
				}
				// Every navigation restarts the time-out, so it counts from the latest page
				// change.
				startTimer();
			}
		});
		webBrowser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				pageLoaded();
			}
		});
		// closing the shell disposes the browser: the sign-in can no longer end otherwise
		webBrowser.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (signingIn()) {
					authState = SAMLAuthState.STATE_LoginCancelled;
				}
			}
		});
		startTimer();
		webBrowser.setUrl(samlConf.getIdentityProviderUrl());
	}

	private boolean signingIn() {
		// LoginFailed still counts as signing in: the page may be tried again, and a token that
		// arrives later still wins.
		return authState == SAMLAuthState.STATE_InProgress || authState == SAMLAuthState.STATE_LoginFailed;
	}

	private void startTimer() {
		// A disposed shell has no display to schedule on.
		if (!shell.isDisposed()) {
			// Scheduling the same runnable again replaces its pending run.
			shell.getDisplay().timerExec(getConnectionTimeOut(), timeout);
		}
	}

	private void pageLoaded() {
		if (!silentMode) {
			// -1 cancels the pending time-out: with a person at the window, a loaded page may stay
			// as long as needed.
			shell.getDisplay().timerExec(-1, timeout);
		}
		if (!signingIn()) {
			return;
		}
		// A page carrying a token ends the sign-in before any credential field is looked at.
		if (keepToken(webBrowser.evaluate(SCRIPT_TOKEN
				+ " return t != null ? t.value : null;"), webBrowser.getUrl())) { //$NON-NLS-1$
			return;
		}
		String user = script(samlConf.getUserNameTag());
		String pass = script(samlConf.getPasswordTag());
		// Both configured fields must exist, or the page is passed through untouched; evaluate may
		// answer null, hence Boolean.TRUE.equals.
		if (!Boolean.TRUE.equals(webBrowser.evaluate(SCRIPT_FIELD + "return field(" + user + ") != null" //$NON-NLS-1$ //$NON-NLS-2$
				+ " && field(" + pass + ") != null;"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// the identity provider shows its sign-in page again after a wrong user name or password
		signInPages++;
		if (signInPages > 1) {
			authState = SAMLAuthState.STATE_LoginFailed;
		}
		// Credentials are filled in outside silent mode too, so the person only has to submit.
		boolean hasCredentials = username != null && password != null;
		if (hasCredentials) {
			webBrowser.execute(SCRIPT_FIELD + "field(" + user + ").value = " + script(username) + ";" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " field(" + pass + ").value = " + script(password) + ";"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (silentMode) {
			// Without credentials, or when the sign-in page comes back after the one submit,
			// silent sign-in cannot go on and fails.
			if (hasCredentials && !submitted) {
				submitted = true;
				// The configured submit control is clicked when the page has it; otherwise the
				// password field's form is submitted directly.
				webBrowser.execute(SCRIPT_FIELD + "var s = field(" + script(samlConf.getSubmitTag()) + ");" //$NON-NLS-1$ //$NON-NLS-2$
						+ " if (s != null) { s.click(); } else { field(" + pass + ").form.submit(); }"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				authState = SAMLAuthState.STATE_LoginFailed;
			}
		}
	}

	/**
	 * Keeps the SAMLResponse of the page at the URL, with the PD cookies, when the page has one.
	 */
	private boolean keepToken(Object token, String url) {
		// A missing field gives null and an empty one gives an empty string; neither counts as a
		// token.
		if (token instanceof String && ((String) token).length() > 0) {
			samlToken = (String) token;
			// The cookies are read for the URL of the page that held the token.
			pdId = Browser.getCookie(COOKIE_NAME_PD_ID, url);
			pdSessionId = Browser.getCookie(COOKIE_NAME_PD_H_SESSION_ID, url);
			authState = SAMLAuthState.STATE_LoginSuccess;
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CLAZZ_NAME, "keepToken", "Got the SAML token at " + url); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		}
		return false;
	}

	/**
	 * @return the string as a script string literal
	 */
	private static String script(String s) {
		StringBuffer buffer = new StringBuffer("'"); //$NON-NLS-1$
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quotes and backslashes would end or alter the literal; '<' and control characters
			// are escaped too, so the value cannot close a script tag or break a line.
			if (c == '\'' || c == '\\' || c == '<' || c < ' ') {
				// Always four hex digits: e.g. a quote (0x27) becomes 0x10027, whose hex 10027
				// loses its first digit to give 0027.
				buffer.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1)); //$NON-NLS-1$
			} else {
				buffer.append(c);
			}
		}
		return buffer.append('\'').toString();
	}

	private static int getConnectionTimeOut() {
		UiPlugin plugin = UiPlugin.getDefault();
		int seconds = plugin != null ? plugin.getPrefAsInt(PREF_CONNECTION_TIME_OUT) : 0;
		// E.g. a preference of 30 gives 30000 ms; unset, 0 or negative gives 60000, as does
		// running without the plug-in.
		return (seconds > 0 ? seconds : DEFAULT_CONNECTION_TIME_OUT) * 1000;
	}

	public Browser getWebBrowser() {
		return webBrowser;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only the password is dropped; a later sign-in page then counts as lacking credentials and
	 * fails in silent mode.
	 */
	public void cleanPassword() {
		password = null;
	}

	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	public int getAuthState() {
		return authState;
	}

	public String getSAMLToken() {
		return samlToken;
	}

	public String getPdId() {
		return pdId;
	}

	public String getPdSesionId() {
		return pdSessionId;
	}

	public boolean isDisposed() {
		// Also true before createWebBrowser has run.
		return webBrowser == null || webBrowser.isDisposed();
	}

	/**
	 * Ends the sign-in: a shell that was shown for it closes, a hidden one only loses the browser.
	 */
	public void cleanupSAMLBrowser() {
		if (!shell.isDisposed()) {
			// Cancelled first so the time-out cannot fire after the sign-in ended.
			shell.getDisplay().timerExec(-1, timeout);
			if (shell.isVisible()) {
				// Disposing the shell, or the browser below, runs the dispose listener: a sign-in
				// still going is marked cancelled.
				shell.dispose();
			} else if (!isDisposed()) {
				webBrowser.dispose();
			}
		}
	}
}
