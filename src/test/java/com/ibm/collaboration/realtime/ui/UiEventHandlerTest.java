/*
 * Posts events to the shared message processor and checks what the plug-in's handler does with
 * them. An ImConnected event must unpack a template file and an "xulapp" directory into the
 * plug-in's state location, and must not do so a second time. Restart events must lead to the
 * matching prompt text. A restart event whose delay is not a number must make post itself throw
 * NumberFormatException, which shows the handler runs within postMessageEvent.
 */
package com.ibm.collaboration.realtime.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.Prompts;

/** J07: events posted to the bus reach the plug-in's registered UiEventHandler. */
public class UiEventHandlerTest {

	private static void post(MessageEvent event) {
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	@Test
	public void imConnectedUnpacksTheToolsIntoTheStateLocationOnce() {
		// A zero delay lets unpacking start right away; the finally block restores the default so
		// other tests keep the normal delay.
		UiPlugin.getDefault().storePref(UiPlugin.PREF_PREPACKED_TOOLS_UNPACK_DELAY, 0);
		File state = UiPlugin.getDefault().getStateLocation().toFile();
		final File template = new File(state, UiPlugin.htatmplname);
		final File xulapp = new File(state, "xulapp");
		// Nothing in this test sets done.
		final Object[] done = new Object[1];
		try {
			post(new MessageEvent(MessageEventConstants.ImConnected));
			long end = System.currentTimeMillis() + 10000;
			// Polls for up to 10 s until both the template file and the directory exist.
			while (!(template.isFile() && xulapp.isDirectory()) && System.currentTimeMillis() < end) {
				Prompts.spin(done, 50);
			}
			assertTrue(template.length() > 0 && xulapp.isDirectory());
			template.delete();
			xulapp.delete();
			// The second ImConnected must not unpack again: after a one-second wait neither the
			// file nor the directory may be back.
			post(new MessageEvent(MessageEventConstants.ImConnected));
			Prompts.spin(done, 1000);
			assertFalse(template.exists() || xulapp.exists());
		} finally {
			UiPlugin.getDefault().getPreferenceStore().setToDefault(UiPlugin.PREF_PREPACKED_TOOLS_UNPACK_DELAY);
		}
	}

	@Test
	public void restartEventsPromptAndABadDelayFails() {
		String texts = Prompts.answer(false, new Runnable() {
			public void run() {
				post(new MessageEvent(MessageEventConstants.ManagedPrefsRestart));
			}
		});
		assertTrue(texts.contains(Messages.managed_pref_restart_prompt), texts);
		texts = Prompts.answer(false, new Runnable() {
			public void run() {
				MessageEvent event = new MessageEvent(MessageEventConstants.ManagedCommunityConfigsRestart);
				event.setProperty("delay", "5");
				// A noprompt value that is not a Boolean must still lead to the prompt checked
				// below.
				event.setProperty("noprompt", "not a Boolean");
				post(event);
			}
		});
		assertTrue(texts.contains(Messages.communityConfigRestartPrompt), texts);
		final MessageEvent bad = new MessageEvent(MessageEventConstants.ManagedCommunityConfigsRestart);
		// "soon" cannot be parsed as a delay, so the NumberFormatException reaches the poster.
		bad.setProperty("delay", "soon");
		assertThrows(NumberFormatException.class, new org.junit.jupiter.api.function.Executable() {
			public void execute() {
				post(bad);
			}
		});
	}
}
