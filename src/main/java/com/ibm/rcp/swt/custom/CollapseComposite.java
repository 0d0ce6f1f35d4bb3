package com.ibm.rcp.swt.custom;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the composites a <code>GrabbyBar</code> collapses and expands: the bar is created as
 * the first child of the composite and toggles it through <code>getCollapsed</code> and
 * <code>setCollapsed</code>. Subclasses lay their children out themselves.
 */
public abstract class CollapseComposite extends Composite {

	/**
	 * Adds no children, so subclasses create the bar. The style goes to Composite unchanged.
	 */
	public CollapseComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @return whether the composite is collapsed to its bar
	 */
	public abstract boolean getCollapsed();

	/**
	 * Collapses the composite to its bar, or expands it again.
	 */
	public abstract void setCollapsed(boolean collapsed);
}
