package com.ibm.collaboration.realtime.ui.managedprefs;

import org.eclipse.swt.widgets.Control;

/**
 * A preference page control and the preference key it edits.
 */
public class UIPreferencePair {

	/**
	 * May be null where the platform shows no control; setEditable skips such pairs.
	 */
	private final Control control;
	private final String prefKey;

	public UIPreferencePair(Control control, String prefKey) {
		this.control = control;
		this.prefKey = prefKey;
	}

	public Control getControl() {
		return control;
	}

	public String getPrefKey() {
		return prefKey;
	}
}
