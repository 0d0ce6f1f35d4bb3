package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.browser.Browser;

/**
 * 
 * Extension design for the Live Text Utility. Provides a consistent interface
 * for showing the annotation dialog and adding annotations to notice listener.
 * 
 */
public interface LiveTextProvider {

	/**
	 * Service type under which the provider is looked up
	 */
	public static final String SERVICE_TYPE =
	LiveTextProvider.class.getName();

	/**
	 * Shows the annotations dialog for a browser
	 * 
	 * @param browser
	 */
	public void showAnnotationsDialog(Browser browser);

	/**
	 * Annotates plain text and returns the annotated string.
	 */
	public String annotateText(String text);

	/**
	 * Annotates HTML
	 * 
	 * @param html
	 * @return annotated html string
	 */
	public String annotateHTML(String html);

}
