/*
 * Unit tests of the alert options. They check that AlertFactory builds an AlertInfo whose added
 * AlertButtons become MessageEventMenuMap entries, that AlertInfo setters ignore invalid values,
 * and the entries and close-on-action flags of MessageEventMenuMap. Each test builds its own
 * objects, so the tests share no state.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.ui.alert.AlertButton;
import com.ibm.collaboration.realtime.ui.alert.AlertFactory;

/** J25: alert options from the factory, buttons turned into menu maps, and the option rules. */
public class AlertsTest {

	@Test
	public void buttonsBecomeMenuMapsWithTheirMessageEvent() {
		AlertInfo alert = (AlertInfo) AlertFactory.createAlertOptions();
		MessageEvent event = new MessageEvent("Reply");
		AlertButton reply = AlertFactory.createAlertButton();
		reply.setLabel("Reply");
		reply.setToolTipText("Reply now");
		reply.setMessage(new Message(event));
		AlertButton plain = AlertFactory.createAlertButton();
		plain.setLabel("Dismiss");
		alert.addAlertButton(reply);
		alert.addAlertButton(plain);
		// A null button is expected to be skipped, so only reply and plain yield menu maps, in the
		// order they were added.
		alert.addAlertButton(null);
		assertEquals(2, alert.getActionButtonsData().size());
		MessageEventMenuMap first = (MessageEventMenuMap) alert.getActionButtonsData().get(0);
		assertEquals("Reply", first.getDefaultOptionText());
		assertEquals("Reply now", first.getDefaultOptionToolTipText());
		// The map must carry the very MessageEvent wrapped in the button's Message; a button with
		// no message yields a null event.
		assertSame(event, first.getDefaultOptionMessageEvent());
		assertNull(((MessageEventMenuMap) alert.getActionButtonsData().get(1)).getDefaultOptionMessageEvent());
	}

	@Test
	public void optionRulesKeepValidValuesOnly() {
		AlertInfo alert = new AlertInfo();
		// Each option is set to a valid value and then to an invalid one (corner XX, appearance 3,
		// width 0, empty delay); the getter must still return the first value.
		alert.setPreviewCorner("nw");
		alert.setPreviewCorner("XX");
		assertEquals("nw", alert.getPreviewCorner());
		alert.setPreviewBubbleAppearance(AlertInfo.previewLessIntrusiveBubble);
		alert.setPreviewBubbleAppearance(3);
		assertEquals(AlertInfo.previewLessIntrusiveBubble, alert.getPreviewBubbleAppearance());
		alert.setPreviewWidth(200);
		alert.setPreviewWidth(0);
		assertEquals(200, alert.getPreviewWidth());
		alert.setPreviewCloseDelay("7");
		alert.setPreviewCloseDelay("");
		assertEquals("7", alert.getPreviewCloseDelay());
	}

	@Test
	public void menuMapEntries() {
		// A map built with only a default option counts as a single entry until putMenuEntry adds
		// a named one.
		MessageEventMenuMap map = new MessageEventMenuMap("Open", null, null);
		assertFalse(map.hasMultipleEntries());
		MessageEvent event = new MessageEvent("Open");
		map.putMenuEntry("stay", "keep open", event, false);
		assertTrue(map.hasMultipleEntries());
		assertSame(event, map.getMessageEvent("stay"));
		assertEquals("keep open", map.getToolTipText("stay"));
		assertFalse(map.isCloseShellOnAction("stay"));
		// An unknown key answers false and null, while the no-argument isCloseShellOnAction is
		// expected to be true for the default option.
		assertFalse(map.isCloseShellOnAction("unknown"));
		assertNull(map.getMessageEvent("unknown"));
		assertTrue(map.isCloseShellOnAction());
	}
}
