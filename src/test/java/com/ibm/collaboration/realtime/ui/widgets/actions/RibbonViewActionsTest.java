/*
 * Checks that RibbonViewActionsManager turns the fragment's viewActions contributions for
 * test.ribbonView into ordered descriptors with lazily built actions and menu paths. It also
 * checks that adding a descriptor at run time posts an updateRibbonTitle message carrying the view
 * id. The tests need a running workbench with at least one window.
 */
package com.ibm.collaboration.realtime.ui.widgets.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

/** J24: ribbon view actions read from the fragment's viewActions contributions. */
public class RibbonViewActionsTest {

	/** The class the fragment contributes. */
	public static class ContributedAction extends Action {
	}

	private static final String VIEW = "test.ribbonView";

	@Test
	public void contributionsBecomeDescriptorsAndActions() {
		// The manager is kept per window: a second getInstance for the same window returns the
		// same object.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		RibbonViewActionsManager manager = RibbonViewActionsManager.getInstance(window);
		assertSame(manager, RibbonViewActionsManager.getInstance(window));
		List<RibbonViewActionDescriptor> actions = manager.getViewActions(VIEW);
		// Both contributions arrive in order: the first is a startup-stage plain action, and the
		// second is a post-login action for the secondary and title menus.
		assertEquals(2, actions.size());
		RibbonViewActionDescriptor first = actions.get(0);
		assertEquals(RibbonViewActionDescriptor.DISPLAY_STAGE_STARTUP, first.getDisplayStage());
		assertFalse(first.isSecondary() || first.isTitleMenu());
		RibbonViewActionDescriptor second = actions.get(1);
		assertEquals(RibbonViewActionDescriptor.DISPLAY_STAGE_POST_LOGIN, second.getDisplayStage());
		assertTrue(second.isSecondary() && second.isTitleMenu());

		// The action is an instance of the contributed class, carrying the contribution's id,
		// text, tool tip and image. Later calls return the same instance, while
		// getViewAction(true) builds a new one.
		Action action = first.getViewAction();
		assertTrue(action instanceof ContributedAction);
		assertEquals("test.ribbon.first", action.getId());
		assertEquals("First", action.getText());
		assertEquals("The first action", action.getToolTipText());
		assertNotNull(action.getImageDescriptor());
		assertSame(action, first.getViewAction());
		assertNotSame(action, first.getViewAction(true));
		// An id with no contributions gives null, not an empty list.
		assertNull(manager.getViewActions("test.ribbon.hidden"));

		// The title menu paths are a group marker followed by a separator. The action bar path's
		// id is "bar", and there are no secondary paths, so null is returned.
		List<ContributionItem> title = manager.getTitleMenuPaths(VIEW);
		assertTrue(title.get(0) instanceof GroupMarker && title.get(1) instanceof Separator);
		assertEquals("bar", manager.getActionBarPaths(VIEW).get(0).getId());
		assertNull(manager.getSecondaryMenuPaths(VIEW));
	}

	@Test
	public void addingAnActionPostsTheTitleUpdate() {
		final String[] updated = new String[1];
		// Records the view id of an updateRibbonTitle event.
		MessageProcessor.getInstance().addMessageEventListener(new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent event) {
				if (event.matches(MessageEventConstants.updateRibbonTitle)) {
					updated[0] = (String) event.getProperty(RibbonViewActionsManager.ATTR_VIEW_ID);
				}
				return false;
			}
		});
		// Called with a null window here.
		RibbonViewActionsManager manager = RibbonViewActionsManager.getInstance(null);
		Action action = new Action("Added") {
		};
		manager.addViewAction("test.other", new RibbonViewActionDescriptor(action, "added", "startup", false, false));
		// The id is already set when addViewAction returns, so the message is delivered before the
		// call ends.
		assertEquals("test.other", updated[0]);
		assertSame(action, manager.getViewActions("test.other").get(0).getViewAction());
	}
}
