/*
 * Stand-in for the rich-client platform's styled-widget interface (outside code that no registry
 * serves): a widget whose parts the StyleService styles.
 */
package com.ibm.rcp.swt.swidgets;

public interface StyledWidget {

	/**
	 * @return the parts of the widget the style sheet applies to
	 */
	StyledElement[] getStyledElements();
}
