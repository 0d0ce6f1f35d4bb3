/*
 * Checks the restart prompts. Prompts.answer presses Yes or No on the message dialog that the call
 * opens and returns its title and label texts. A RestartVeto records that the workbench reached
 * pre-shutdown and vetoes it, so the test run keeps going. Each veto is registered before its
 * prompt, and await removes it again.
 */
package com.ibm.collaboration.realtime.ui.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.ui.strings.Messages;

/** J08: the restart prompts and restartClient reaching the workbench restart (vetoed by the test). */
public class EclipseRestartUtilTest {

	@Test
	public void syncPromptYesClosesTheClientsShellsAndRestarts() {
		// The Yes path must dispose both of these shells, the parent and its child, while the
		// first workbench window stays open.
		Shell own = new Shell(SWT.NONE);
		Shell child = new Shell(own, SWT.NONE);
		own.open();
		child.open();
		// The veto is registered before the prompt so that the pre-shutdown started by Yes is
		// caught.
		Prompts.RestartVeto veto = new Prompts.RestartVeto();
		String texts = Prompts.answer(true, new Runnable() {
			public void run() {
				EclipseRestartUtil.displaySyncRestartUIPrompt();
			}
		});
		// The texts are the dialog title followed by "|" and the text of each label.
		assertTrue(texts.startsWith(Messages.sametime) && texts.contains(Messages.restart_prompt_content), texts);
		assertTrue(veto.await(5000));
		assertTrue(own.isDisposed() && child.isDisposed());
		assertFalse(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().isDisposed());
	}

	@Test
	public void asyncPromptNoKeepsRunningAndNoPromptRestartsAtOnce() {
		Prompts.RestartVeto veto = new Prompts.RestartVeto();
		String texts = Prompts.answer(false, new Runnable() {
			public void run() {
				EclipseRestartUtil.displayRestartUIPrompt("Title", "Restart for the test?");
			}
		});
		assertTrue(texts.startsWith("Title|") && texts.contains("Restart for the test?"), texts);
		// After No, no restart may start within one second; await still removes the listener.
		assertFalse(veto.await(1000));

		veto = new Prompts.RestartVeto();
		// With true, the restart is expected to start without any dialog, so the veto is reached
		// with no answer given.
		EclipseRestartUtil.displayRestartUIPrompt("Never shown", true);
		assertTrue(veto.await(5000));
	}
}
