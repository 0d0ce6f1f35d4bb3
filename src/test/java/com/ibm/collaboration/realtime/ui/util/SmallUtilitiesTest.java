package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J28: the short date format override, the accessible event off Windows, status image keys. */
public class SmallUtilitiesTest {

	@Test
	public void shortDateFormatFollowsTheMessagesOverride() {
		String saved = Messages.overrideShortDateFormat;
		try {
			assertEquals(DateFormat.SHORT, G11nUtils.getShortDateFormat());
			Messages.overrideShortDateFormat = "TRUE";
			assertEquals(DateFormat.MEDIUM, G11nUtils.getShortDateFormat());
		} finally {
			Messages.overrideShortDateFormat = saved;
		}
	}

	@Test
	public void accessibleEventDoesNothingHereAndKeysCombine() {
		Shell shell = new Shell();
		try {
			CustomAccessibleEvent.notifyEvent(shell, -4, 0);
		} finally {
			shell.dispose();
		}
		StatusImageKey key = new StatusImageKey(null, "base");
		key.setStatus(32);
		assertEquals("base:32:100", key.getKey());
	}
}
