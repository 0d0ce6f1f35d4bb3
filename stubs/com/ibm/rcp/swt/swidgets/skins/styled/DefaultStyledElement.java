/*
 * Stand-in for the rich-client platform's default styled element (outside code that no registry
 * serves): an element name and pseudo-class whose styles go to a skin. The style service matches
 * the class and id from the widget's "class" and "id" data, which the helpers here read.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import java.util.Map;

import org.eclipse.swt.widgets.Widget;

import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.StyledWidget;

public class DefaultStyledElement implements StyledElement {

	private final String elementName;

	private final String pseudoClassName;

	private final StyledSkin skin;

	/**
	 * The namespace, class and id are not kept: the style service reads class and id from the
	 * widget itself.
	 */
	public DefaultStyledElement(String elementName, Object namespace, String cssClass, String pseudoClassName,
			String id, StyledSkin skin, StyledWidget widget) {
		this.elementName = elementName;
		this.pseudoClassName = pseudoClassName;
		this.skin = skin;
	}

	/**
	 * An element of the same widget in another state, e.g. "hover" next to "normal".
	 */
	public DefaultStyledElement(DefaultStyledElement parent, String elementName, Object namespace, String cssClass,
			String pseudoClassName, String id, StyledSkin skin, StyledWidget widget) {
		this(elementName, namespace, cssClass, pseudoClassName, id, skin, widget);
	}

	public static String getElementIdFromWidget(Widget widget) {
		Object id = widget.getData("id");
		return id instanceof String ? (String) id : null;
	}

	public static String getElementClassFromWidget(Widget widget) {
		Object cssClass = widget.getData("class");
		return cssClass instanceof String ? (String) cssClass : null;
	}

	public String getElementName() {
		return elementName;
	}

	public String getPseudoClassName() {
		return pseudoClassName;
	}

	public void setStyles(Map styles) {
		skin.setStyles(this, styles);
	}
}
