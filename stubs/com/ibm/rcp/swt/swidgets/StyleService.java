/*
 * Stand-in for the rich-client platform's style service (outside code that no registry serves).
 * The platform keeps one per display, as display data under this class's name; here the style
 * sheet is a map from selector to a map of properties, and styling hands each element of a
 * StyledWidget the properties its selectors give.
 */
package com.ibm.rcp.swt.swidgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;

public class StyleService {

	private final Map styleSheet;

	/**
	 * Registers the service on the display.
	 * 
	 * @param styleSheet
	 *            selector to property map; a selector is an element name, optionally followed by
	 *            ".class" or "#id" (matched against the widget's "class" and "id" data) and by
	 *            ":pseudo-class", e.g. "ribbonButton.dark:hover"
	 */
	public StyleService(Display display, Map styleSheet) {
		this.styleSheet = styleSheet;
		display.setData(StyleService.class.getName(), this);
	}

	/**
	 * Styles every element of the widget: the properties of the matching selectors are merged,
	 * the more specific ones (class, then id, each with the pseudo-class after the one without)
	 * overriding the others, and handed to the element. This stand-in always styles at once and
	 * the widget's elements only, whatever the two flags say.
	 */
	public void style(StyledWidget widget, boolean children, boolean now) {
		String cssClass = null;
		String id = null;
		if (widget instanceof Widget) {
			cssClass = DefaultStyledElement.getElementClassFromWidget((Widget) widget);
			id = DefaultStyledElement.getElementIdFromWidget((Widget) widget);
		}
		StyledElement[] elements = widget.getStyledElements();
		for (int i = 0; i < elements.length; i++) {
			String name = elements[i].getElementName();
			String pseudo = ":" + elements[i].getPseudoClassName();
			Map styles = new HashMap();
			merge(styles, name, pseudo);
			if (cssClass != null) {
				merge(styles, name + "." + cssClass, pseudo);
			}
			if (id != null) {
				merge(styles, name + "#" + id, pseudo);
			}
			elements[i].setStyles(styles);
		}
	}

	private void merge(Map styles, String selector, String pseudo) {
		Map rule = (Map) styleSheet.get(selector);
		if (rule != null) {
			styles.putAll(rule);
		}
		rule = (Map) styleSheet.get(selector + pseudo);
		if (rule != null) {
			styles.putAll(rule);
		}
	}
}
