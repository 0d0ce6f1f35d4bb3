/*
 * Stand-in for the rich-client platform's styled-element interface (outside code that no registry
 * serves): one part of a styled widget in one state, as a style sheet selects it.
 */
package com.ibm.rcp.swt.swidgets;

import java.util.Map;

public interface StyledElement {

	/**
	 * @return the element name a style sheet selects, e.g. "toolitem"
	 */
	String getElementName();

	/**
	 * @return the state the element stands for, e.g. "normal" or "hover"
	 */
	String getPseudoClassName();

	/**
	 * Hands the style properties (property name to value, e.g. an SWT Color) to the widget.
	 */
	void setStyles(Map styles);
}
