package com.ibm.collaboration.realtime.ui;

/**
 * Opens web pages outside the client, in the browser the user chose.
 */
public class ExplorerWindow {

	public static void launchBrowser(String title, String url) {
		// A new launcher for each call; nothing is kept between launches.
		new BrowserLauncher().launch(url);
	}
}
