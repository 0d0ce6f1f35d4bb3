/*
 * Checks that G11nUtils picks the date style from the Messages override flag, and that a
 * StatusImageKey joins its base name and status into one key.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DateFormat;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J28: the short date format override and status image keys. */
public class SmallUtilitiesTest {

	@Test
	public void shortDateFormatFollowsTheMessagesOverride() {
		// The override is a shared static, so the saved value is restored in finally for the tests
		// that follow.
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
	public void statusImageKeysCombine() {
		StatusImageKey key = new StatusImageKey(null, "base");
		key.setStatus(32);
		// The key is expected to be the base name, the status 32 and 100, separated by colons.
		assertEquals("base:32:100", key.getKey());
	}
}
