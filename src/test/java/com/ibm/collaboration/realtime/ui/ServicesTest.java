/*
 * Checks that the plug-in's theme and X509 trust lookups return null while nothing is registered.
 * Once objects are registered in the bundle's context, the lookups return those very objects. Both
 * are unregistered in finally so the null case still holds on later runs. The second test expects
 * ServiceHub to throw for an unknown service name and the live text provider lookup to return
 * null.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.jface.themes.IThemeService;

/** J06: services found in the OSGi registry, null (or ServiceException) when none is there. */
public class ServicesTest {

	private final UiPlugin plugin = UiPlugin.getDefault();
	/**
	 * Taken from the running bundle; registrations made through it are what the plug-in's lookups
	 * see.
	 */
	private final BundleContext context = plugin.getBundle().getBundleContext();

	@Test
	public void themeAndTrustServicesComeFromTheRegistry() {
		assertNull(plugin.getThemeService());
		assertNull(plugin.getX509CertTrustValidateService());
		// An empty body compiles, so the interface declares no abstract method; only the object's
		// identity is checked.
		IThemeService theme = new IThemeService() {
		};
		// Its methods do nothing; the test compares only the instance returned by the lookup.
		X509TrustManager trust = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		// Registered under the interface class names, which are the names the plug-in's lookups
		// find.
		ServiceRegistration r1 = context.registerService(IThemeService.class.getName(), theme, null);
		ServiceRegistration r2 = context.registerService(X509TrustManager.class.getName(), trust, null);
		try {
			assertSame(theme, plugin.getThemeService());
			assertSame(trust, plugin.getX509CertTrustValidateService());
		} finally {
			// Unregistering in finally keeps the first two null assertions true for any later run
			// in the same framework.
			r1.unregister();
			r2.unregister();
		}
	}

	@Test
	public void missingServicesGiveExceptionOrNull() {
		assertThrows(ServiceException.class, () -> ServiceHub.getService("no.such.Service"));
		assertNull(LiveTextProviderUtil.getLiveTextProvider());
	}
}
