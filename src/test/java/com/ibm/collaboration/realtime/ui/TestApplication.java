/*
 * Starts the workbench on a new display with an advisor that records the window configurer, and
 * once startup ends it queues a runnable on the UI thread that discovers and runs JUnit Jupiter
 * tests, then closes the workbench. start blocks inside createAndRunWorkbench until that close,
 * then disposes the display, prints the summary and returns 0 only when no test failed. runTests
 * finds every *Test.class entry in the bundle, turns each path into a class name, filters by
 * simple name, and runs the selected classes through a launcher with only the Jupiter engine
 * registered.
 */
package com.ibm.collaboration.realtime.ui;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.ibm.collaboration.realtime.ui.workbench.InvisibleWorkbenchAdvisor;

/**
 * Runs the workbench with the plug-in's own advisor and, once it is up, every *Test class of this
 * fragment on the UI thread (only those named in the TESTS variable, when it is set).
 */
public class TestApplication implements IApplication {

	/**
	 * Set each time the advisor creates a window advisor, so it holds the configurer of the last
	 * window created.
	 */
	static IWorkbenchWindowConfigurer windowConfigurer;

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		DisplayLoop.setDisplay(display);
		// A one-element array lets the anonymous runnable hand its result back to start; it stays
		// null if runTests throws.
		final TestExecutionSummary[] summary = new TestExecutionSummary[1];
		PlatformUI.createAndRunWorkbench(display, new InvisibleWorkbenchAdvisor() {
			public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
				windowConfigurer = configurer;
				return super.createWorkbenchWindowAdvisor(configurer);
			}

			public void postStartup() {
				// asyncExec defers the tests until the event loop is running after startup, so
				// they run on the UI thread with the workbench up.
				display.asyncExec(new Runnable() {
					public void run() {
						try {
							summary[0] = runTests();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when runTests threw, so the event loop always ends and start
						// returns.
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		display.dispose();
		// A null summary means runTests threw before finishing; that is reported as one failure
		// with exit code 1.
		if (summary[0] == null) {
			System.out.println("0 passed, 1 failed");
			return Integer.valueOf(1);
		}
		// printFailuresTo limits each failure's stack trace to 15 lines.
		summary[0].printFailuresTo(new PrintWriter(System.out), 15);
		summary[0].printTo(new PrintWriter(System.out));
		long failed = summary[0].getTotalFailureCount();
		System.out.println(summary[0].getTestsSucceededCount() + " passed, " + failed + " failed");
		return Integer.valueOf(failed == 0 ? 0 : 1);
	}

	private TestExecutionSummary runTests() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		String only = System.getenv("TESTS");
		List selectors = new ArrayList();
		Enumeration entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = ((URL) entries.nextElement()).getPath();
			// Keeps the part from "com/" up to the ".class" suffix (6 characters) and turns
			// slashes into dots, e.g. "/bin/com/ibm/x/FooTest.class" becomes "com.ibm.x.FooTest".
			String name = path.substring(path.indexOf("/com/") + 1, path.length() - 6).replace('/', '.');
			String simple = name.substring(name.lastIndexOf('.') + 1);
			// Wrapping both sides in commas matches whole simple names only:
			// TESTS="AnimationTest,ACFUtilsTest" becomes ",AnimationTest,ACFUtilsTest,", which
			// contains ",ACFUtilsTest," but not ",UtilsTest,". An unset or empty TESTS selects
			// every class found.
			if (only == null || only.length() == 0 || ("," + only + ",").indexOf("," + simple + ",") >= 0) {
				// Loading through the bundle resolves the class with the bundle's own class
				// loader.
				selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(name)));
			}
		}
		// With every auto-registration switched off, no engines or listeners are picked up through
		// the service loader; only the Jupiter engine added here runs.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
				.enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false)
				.enableLauncherDiscoveryListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false)
				.enableTestExecutionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		return listener.getSummary();
	}

	public void stop() {
	}
}
