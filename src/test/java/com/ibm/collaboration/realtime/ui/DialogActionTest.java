/*
 * Reads the dialog actions contributed in fragment.xml through UiPlugin.getDialogActions. It
 * checks that they are grouped by dialog id, keep their order, carry labels and tooltips, and are
 * filtered by each runnable's isVisible. The nested Action is the contributed runnable class. The
 * registry hands it its data through setInitializationData, and its static fields let the test
 * switch visibility and see which instance ran.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ISelection;
import org.junit.jupiter.api.Test;

/** J05: the dialog actions of fragment.xml through the extension registry. */
public class DialogActionTest {

	private final UiPlugin plugin = UiPlugin.getDefault();

	/** The contributed runnable: the data after ':' is its label, or "hidden" to answer invisible. */
	public static class Action implements DialogActionRunnable, IExecutableExtension {
		/**
		 * Shared by every Action instance. The test resets it in finally so later queries see the
		 * hidden action filtered again.
		 */
		static boolean hiddenVisible;
		static Action ran;
		private String data;

		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
			this.data = (String) data;
		}

		public void setSelection(ISelection selection) {
		}

		public String getLabel() {
			// A hidden action answers a null label, yet Hidden is listed at 123, so the shown
			// label then comes from the contribution itself.
			return "hidden".equals(data) ? null : data;
		}

		public boolean isVisible() {
			return !"hidden".equals(data) || hiddenVisible;
		}

		public void run() {
			ran = this;
		}
	}

	private static String labels(DialogAction[] actions) {
		// Each label gets a trailing ';', so an empty array gives "".
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < actions.length; i++) {
			text.append(actions[i].getLabel()).append(';');
		}
		return text.toString();
	}

	@Test
	public void actionsAreGroupedByDialogAndFilteredByTheirRunnable() {
		DialogAction[] actions = plugin.getDialogActions("test.Dialog");
		assertEquals("Plain;Dynamic label;", labels(actions));
		assertEquals("Runs it", actions[0].getToolTip());
		actions[0].getRunnable().run();
		assertSame(actions[0].getRunnable(), Action.ran);
		Action.hiddenVisible = true;
		try {
			assertEquals("Plain;Dynamic label;Hidden;", labels(plugin.getDialogActions("test.Dialog")));
		} finally {
			Action.hiddenVisible = false;
		}
		assertEquals("Other;", labels(plugin.getDialogActions("test.Other")));
		assertEquals("", labels(plugin.getDialogActions("test.Empty")));
		// Unknown, empty and null ids all give null, unlike the known test.Empty id, which gives
		// an empty array.
		assertNull(plugin.getDialogActions("no.such.Dialog"));
		assertNull(plugin.getDialogActions(""));
		assertNull(plugin.getDialogActions(null));
	}
}
