/*
 * Stand-in for the rich-client platform's styled tool bar (outside code that no registry serves):
 * a composite around the SWT ToolBar that a tool bar manager creates in it, with its items as
 * SToolItems. Its styled elements ("toolbar" and "toolitem" in each state) take style maps; the
 * plain states' colours are applied to the tool bar.
 */
package com.ibm.rcp.swt.swidgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SToolBar extends Composite {

	private static final String[] ITEM_STATES = { "normal", "hover", "pressed", "selected", "hover:selected" };

	private StyledElement[] elements;

	public SToolBar(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}

	/**
	 * @return the SWT tool bar created in this composite, or null before it exists
	 */
	public ToolBar getToolBar() {
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof ToolBar && !children[i].isDisposed()) {
				return (ToolBar) children[i];
			}
		}
		return null;
	}

	public SToolItem[] getItems() {
		ToolBar bar = getToolBar();
		ToolItem[] items = bar != null ? bar.getItems() : new ToolItem[0];
		SToolItem[] result = new SToolItem[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = new SToolItem(items[i]);
		}
		return result;
	}

	public int getItemCount() {
		ToolBar bar = getToolBar();
		return bar != null ? bar.getItemCount() : 0;
	}

	public Accessible getAccessible() {
		ToolBar bar = getToolBar();
		return bar != null ? bar.getAccessible() : super.getAccessible();
	}

	public boolean forceFocus() {
		ToolBar bar = getToolBar();
		return bar != null ? bar.forceFocus() : super.forceFocus();
	}

	public StyledElement[] getStyledElements() {
		if (elements == null) {
			elements = new StyledElement[ITEM_STATES.length + 1];
			elements[0] = new Element("toolbar", "normal");
			for (int i = 0; i < ITEM_STATES.length; i++) {
				elements[i + 1] = new Element("toolitem", ITEM_STATES[i]);
			}
		}
		return elements;
	}

	private class Element implements StyledElement {
		private final String name;
		private final String pseudoClass;

		Element(String name, String pseudoClass) {
			this.name = name;
			this.pseudoClass = pseudoClass;
		}

		public String getElementName() {
			return name;
		}

		public String getPseudoClassName() {
			return pseudoClass;
		}

		/** The normal state's colours go to the tool bar: background, gradient start, text colour. */
		public void setStyles(Map styles) {
			ToolBar bar = getToolBar();
			if (bar == null || !"normal".equals(pseudoClass)) {
				return;
			}
			Object background = styles.get("BACKGROUND_COLOR_PROPERTY");
			Object gradient = styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
			if (background == null && gradient instanceof Color[] && ((Color[]) gradient).length > 0) {
				background = ((Color[]) gradient)[0];
			}
			if (background instanceof Color) {
				bar.setBackground((Color) background);
				setBackground((Color) background);
			}
			if (styles.get("COLOR_PROPERTY") instanceof Color) {
				bar.setForeground((Color) styles.get("COLOR_PROPERTY"));
			}
		}
	}
}
