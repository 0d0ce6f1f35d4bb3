/*
 * Runs the SAML login helper against a local identity provider that is started once for the class.
 * Two communities are stored in preferences: a plain one, and a SAML one whose token, apps and
 * form-field settings point at that server. The HTTP test gets PD cookies by posting to the login
 * path itself, then fetches tokens. The form and browser tests let the helper open its window and
 * drive it from timer callbacks registered before the blocking call. A per-test watchdog closes
 * any new shell after 30 s, and the static watching flag stops leftover callbacks once a test
 * ends.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.Prompts;

import standin.IdentityProvider;

/** J14 (SAML token over HTTP) and J15 (SAML login window) against the stand-in identity provider. */
public class SAMLLoginTest {

	private static final UiPlugin plugin = UiPlugin.getDefault();
	private static IdentityProvider idp;
	private static String service;
	/**
	 * Created fresh for each test and re-armed every second on the display's timer until
	 * stopClosingWindows cancels it.
	 */
	private Runnable watchdog;
	/**
	 * Static because the static whenShown callbacks read it; false makes them stop polling and
	 * acting.
	 */
	private static boolean watching;

	@BeforeAll
	public static void startIdentityProvider() throws Exception {
		idp = new IdentityProvider("alice", "s3cret");
		idp.start(0);
		// The target the tokens are requested for; all URLs are built from the address the
		// provider reports after start.
		service = idp.getUrl() + "/service";
		// a plain community on the same host comes first: the SAML one must be found
		plugin.storePref("communities", "plain,saml");
		plugin.storePref("community.plain.host", "127.0.0.1");
		// The token URL carries that service as TARGET. The three tags name the username, password
		// and login form fields that the browser test fills in and clicks.
		String[][] settings = { { "host", "127.0.0.1" }, { "authType", "SAML" },
				{ "samlIdentityProviderUrl", idp.getUrl() + IdentityProvider.TOKEN_PATH + "?TARGET=" + service },
				{ "samlAppsUrl", idp.getUrl() }, { "samlAppsDomain", "127.0.0.1" }, { "samlUserNameTag", "username" },
				{ "samlPasswordTag", "password" }, { "samlSubmitTag", "login" } };
		// Each pair is stored under "community.saml." followed by its name, for example
		// community.saml.authType = SAML.
		for (int i = 0; i < settings.length; i++) {
			plugin.storePref("community.saml." + settings[i][0], settings[i][1]);
		}
	}

	@AfterAll
	public static void stopIdentityProvider() {
		idp.stop();
	}

	/**
	 * The browsers share their cookies: a sign-in of an earlier test must not sign the next one in. A
	 * job that breaks must not leave a window waiting: after 30 s the test's windows are closed.
	 */
	@BeforeEach
	public void clearSessionsAndWatchWindows() {
		watching = true;
		Browser.clearSessions();
		final Display display = Display.getCurrent();
		// Shells open before the test are recorded, so the watchdog closes only windows this test
		// opened.
		final List<Shell> before = Arrays.asList(display.getShells());
		final long end = System.currentTimeMillis() + 30000;
		watchdog = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Before the 30 s mark each tick closes nothing and only re-arms.
					if (System.currentTimeMillis() > end && !before.contains(shell)) {
						shell.close();
					}
				}
				display.timerExec(1000, this);
			}
		};
		display.timerExec(1000, watchdog);
	}

	@AfterEach
	public void stopClosingWindows() {
		watching = false;
		// A negative delay removes the pending watchdog run; with watching false, any whenShown
		// callback still queued also stops.
		Display.getCurrent().timerExec(-1, watchdog);
	}

	private static SAMLCommunityConfig samlConf(String loginType) {
		plugin.storePref("community.saml.samlLoginType", loginType);
		List all = CommunityUtil.getAllCommunities();
		// Index 1 is the SAML community, which relies on the list following the stored order
		// "plain,saml".
		return new SAMLCommunityConfig(((CommunityInternal) all.get(1)).getConfig());
	}

	@Test
	public void tokenAndLtpaCookieOverHttpWithThePdCookies() throws Exception {
		CommunityConfig conf = new CommunityConfig("saml");
		// without PD cookies the identity provider sends to its sign-in page: no form to post
		assertNull(SAMLLoginHelper.getSAMLToken(conf, service));
		HttpURLConnection login = (HttpURLConnection) new URL(idp.getUrl() + "/login").openConnection();
		// Redirects are not followed, so the Set-Cookie headers of the login response itself can
		// be read.
		login.setInstanceFollowRedirects(false);
		login.setDoOutput(true);
		login.getOutputStream().write("username=alice&password=s3cret".getBytes("UTF-8"));
		// Header index 0 is the status line, whose key is null, so the loop starts at 1 and ends
		// at the first missing key.
		for (int i = 1; login.getHeaderFieldKey(i) != null; i++) {
			String cookie = login.getHeaderField(i);
			if ("Set-Cookie".equalsIgnoreCase(login.getHeaderFieldKey(i))) {
				// Takes the text between the first '=' and the first ';', so "PD-ID=abc; Path=/"
				// gives "abc".
				String value = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
				if (cookie.startsWith("PD-ID=")) {
					conf.setCookiePdId(value);
				} else {
					conf.setCookiePdSessionId(value);
				}
			}
		}
		String token = SAMLLoginHelper.getSAMLToken(conf, service);
		// The token is Base64; once decoded, it holds the user name as element content.
		assertTrue(new String(Base64.getDecoder().decode(token), "UTF-8").contains(">alice<"));
		assertNotNull(SAMLLoginHelper.getServiceToken(conf, service));
		// no service: the identity provider answers 400
		assertNull(SAMLLoginHelper.getSAMLToken(conf, ""));
		assertNull(SAMLLoginHelper.getServiceToken(conf, ""));
	}

	@Test
	public void postDataHostAndActionUri() {
		SAMLPostData data = new SAMLPostData();
		data.setPostActionUrl("https://apps.test:8443/sso/acs?x=1");
		// The host is scheme, host and port; the action URI is the rest, path and query.
		assertEquals("https://apps.test:8443", data.getHost());
		assertEquals("/sso/acs?x=1", data.getActionUri());
		data.setPostActionUrl("/sso/acs");
		// A relative action gives null for both parts.
		assertNull(data.getHost());
		assertNull(data.getActionUri());
		// a relative action whose query names another server has no host
		data.setPostActionUrl("/sso/acs?TARGET=http://other.test/app");
		assertNull(data.getHost());
	}

	@Test
	public void connectionTimeOutComesFromThePreference() throws Exception {
		// Looked up by reflection because the method is not public; invoke with a null target
		// works because it is static.
		Method timeOut = SAMLLoginHelper.class.getDeclaredMethod("getConnectionTimeOut");
		timeOut.setAccessible(true);
		plugin.storePref("samlConnectionTimeOut", 5);
		// The preference is in seconds: 5 becomes 5000 ms, and 0 falls back to 60000.
		assertEquals(5000, timeOut.invoke(null));
		plugin.storePref("samlConnectionTimeOut", 0);
		assertEquals(60000, timeOut.invoke(null));
		// Reset so later tests see the default timeout.
		plugin.getPreferenceStore().setToDefault("samlConnectionTimeOut");
	}

	@Test
	public void formLoginRemembersTheCredential() {
		final SAMLCommunityConfig conf = samlConf("Form");
		// Registered before the blocking login call below; the timer fires inside the event loop
		// that call runs while the dialog is open.
		whenShown(s -> s.getData() instanceof SAMLLoginDialog, shell -> {
			List<Control> controls = controls(shell);
			// The first and second editable text fields are user and password; read-only texts are
			// left out by texts().
			texts(controls)[0].setText("alice");
			texts(controls)[1].setText("s3cret");
			// Checking this makes the next dialog come up filled with the same credential.
			button(controls, Messages.rememberMe).setSelection(true);
			// Sending a bare Selection event runs the button's listeners as a click would.
			button(controls, Messages.loginBtn).notifyListeners(SWT.Selection, new Event());
		});
		String token = SAMLLoginHelper.getSAMLTokenByLoginType(null, conf);
		assertTrue(new String(Base64.getDecoder().decode(token)).contains(">alice<"));

		// the next time the dialog shows the remembered user and password
		final String[] shown = new String[2];
		whenShown(s -> s.getData() instanceof SAMLLoginDialog, shell -> {
			List<Control> controls = controls(shell);
			shown[0] = texts(controls)[0].getText();
			shown[1] = texts(controls)[1].getText();
			button(controls, "Cancel").notifyListeners(SWT.Selection, new Event());
		});
		// Cancel gives a null token; the fields were read inside the callback before the dialog
		// closed.
		assertNull(SAMLLoginHelper.getSAMLTokenByLoginType(null, conf));
		assertEquals("alice", shown[0]);
		assertEquals("s3cret", shown[1]);
	}

	@Test
	public void browserLoginKeepsTokenAndPdCookies() {
		SAMLCommunityConfig conf = samlConf("Browser");
		// Waits until the page holds a field named login, then fills the form and submits it
		// through JavaScript.
		whenShown(SAMLLoginTest::showsSignInForm, shell -> browser(shell).execute(
				"document.getElementsByName('username')[0].value = 'alice';"
						+ " document.getElementsByName('password')[0].value = 's3cret';"
						+ " document.getElementsByName('login')[0].click();"));
		String token = SAMLLoginHelper.getSAMLTokenByLoginType(null, conf);
		assertTrue(new String(Base64.getDecoder().decode(token)).contains(">alice<"));
		// The SAML community's config, fetched again, now holds the PD-ID cookie, which this
		// provider sets to the user name.
		CommunityConfig kept = ((CommunityInternal) CommunityUtil.getAllCommunities().get(1)).getConfig();
		assertEquals("alice", kept.getCookiePdId());
		// the kept PD cookies sign the HTTP requests in
		assertNotNull(SAMLLoginHelper.getServiceToken(kept, service));
	}

	@Test
	public void closingTheBrowserCancelsWithoutErrorDialog() {
		SAMLCommunityConfig conf = samlConf("Browser");
		final boolean[] errorShown = new boolean[1];
		whenShown(SAMLLoginTest::showsSignInForm, shell -> {
			shell.close();
			// Armed only after the browser window is closed, so any message dialog found was
			// raised by that close.
			whenShown(s -> s.getData() instanceof MessageDialog, dialog -> {
				errorShown[0] = true;
				dialog.close();
			});
		});
		assertNull(SAMLLoginHelper.getSAMLTokenByLoginType(null, conf));
		Prompts.spin(new Object[1], 1000); // an error dialog would come asynchronously
		assertFalse(errorShown[0]);
	}

	private static boolean showsSignInForm(Shell shell) {
		Browser browser = browser(shell);
		// The script's boolean comes back as a Boolean; a shell without a Browser, or a page
		// without the login field, does not match.
		return browser != null
				&& Boolean.TRUE.equals(browser.evaluate("return document.getElementsByName('login').length > 0;"));
	}

	/** Runs the action on the first shell that matches, looking for 20 seconds. */
	private static void whenShown(final Predicate<Shell> which, final Consumer<Shell> action) {
		// Polls every 200 ms. The action runs at most once, on the first matching shell, and then
		// polling stops. Polling also stops after 20 s or once watching is false.
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		display.timerExec(200, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Disposed shells are skipped, since SWT throws on calls to a disposed widget.
					if (watching && !shell.isDisposed() && which.test(shell)) {
						action.accept(shell);
						return;
					}
				}
				if (watching && System.currentTimeMillis() < end) {
					display.timerExec(200, this);
				}
			}
		});
	}

	/**
	 * Collects the control and all its descendants depth-first, parent before children.
	 */
	private static List<Control> controls(Control control) {
		List<Control> all = new java.util.ArrayList<Control>();
		all.add(control);
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				all.addAll(controls(child));
			}
		}
		return all;
	}

	private static Text[] texts(List<Control> controls) {
		// Only editable text fields, in tree order, so indexes 0 and 1 follow the dialog's layout.
		return controls.stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0)
				.toArray(Text[]::new);
	}

	private static Button button(List<Control> controls, String text) {
		// Matches the exact label; Optional.get throws NoSuchElementException when no button has
		// it, which fails the test there.
		return (Button) controls.stream().filter(c -> c instanceof Button && text.equals(((Button) c).getText()))
				.findFirst().get();
	}

	private static Browser browser(Shell shell) {
		// Null when the shell holds no Browser, which showsSignInForm checks.
		return (Browser) controls(shell).stream().filter(c -> c instanceof Browser).findFirst().orElse(null);
	}
}
