/*
 * Stand-in for the rich-client platform's styled element (outside code that no registry serves):
 * one part of a styled widget, named like a style sheet element with a pseudo-class, that takes
 * a map of style properties.
 */
package com.ibm.rcp.swt.swidgets;

import java.util.Map;

public interface StyledElement {

	/** @return the element name, e.g. "toolbar" or "toolitem" */
	String getElementName();

	/** @return the state the styles apply to: "normal", "hover", "pressed", "selected", "hover:selected" */
	String getPseudoClassName();

	void setStyles(Map styles);
}
