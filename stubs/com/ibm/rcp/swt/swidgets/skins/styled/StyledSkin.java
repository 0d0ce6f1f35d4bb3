/*
 * Stand-in for the rich-client platform's styled-skin interface (outside code that no registry
 * serves): what a styled widget paints with, filled from the style properties of its elements.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import java.util.Map;

import com.ibm.rcp.swt.swidgets.StyledElement;

public interface StyledSkin {

	void setStyles(StyledElement element, Map properties);
}
