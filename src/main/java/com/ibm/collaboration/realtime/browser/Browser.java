package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The client's web browser: a composite around the SWT browser.
 */
public class Browser extends Composite {

	private final org.eclipse.swt.browser.Browser browser;

	public Browser(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		browser = new org.eclipse.swt.browser.Browser(this, style);
	}

	public void setUrl(String url) {
		browser.setUrl(url);
	}

	public void execute(String script) {
		browser.execute(script);
	}

	public void addLocationListener(final LocationListener listener) {
		browser.addLocationListener(new org.eclipse.swt.browser.LocationListener() {
			public void changing(org.eclipse.swt.browser.LocationEvent e) {
				e.doit = fireLocation(listener, e, true);
			}

			public void changed(org.eclipse.swt.browser.LocationEvent e) {
				fireLocation(listener, e, false);
			}
		});
	}

	public void addProgressListener(final ProgressListener listener) {
		browser.addProgressListener(new org.eclipse.swt.browser.ProgressListener() {
			public void changed(org.eclipse.swt.browser.ProgressEvent e) {
				listener.changed(new ProgressEvent());
			}

			public void completed(org.eclipse.swt.browser.ProgressEvent e) {
				listener.completed(new ProgressEvent());
			}
		});
	}

	private boolean fireLocation(LocationListener listener, org.eclipse.swt.browser.LocationEvent e, boolean changing) {
		LocationEvent event = new LocationEvent();
		event.location = e.location;
		event.doit = e.doit;
		if (changing) {
			listener.changing(event);
		} else {
			listener.changed(event);
		}
		return event.doit;
	}
}
