/*
 * Sends a native accessibility notification for an SWT composite on Windows by looking up SWT's
 * internal OS class and the control's handle field through reflection, so nothing in the code
 * refers to that class at compile time. The composite's native handle and the caller's two
 * identifiers are passed, together with the fixed event code, to NotifyWinEvent. Any reflection
 * failure is logged at FINE and swallowed, so callers never see an exception and the event is
 * simply not sent.
 */
package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CustomAccessibleEvent {
	private static final Logger logger = Logger
			.getLogger(CustomAccessibleEvent.class.getName());

	/**
	 * Notifies assistive technology of an accessibility event (event 32782) for the
	 * given composite through the Win32 NotifyWinEvent call. Does nothing on other platforms.
	 */
	public static void notifyEvent(
			Composite composite,
			/**
			 * The object identifier passed to NotifyWinEvent.
			 */
			int objectId, 
			/**
			 * The child identifier passed to NotifyWinEvent.
			 */
			int childId) {

		if (OSUtils.isWin32()) {
			try {
	
				// Loaded by name; where this class does not exist a ClassNotFoundException is
				// thrown and only logged.
				Class osClass = Class.forName("org.eclipse.swt.internal.win32.OS");
				
				
				// The lookup needs exactly four int parameters; an SWT build whose NotifyWinEvent
				// takes a long handle gives NoSuchMethodException.
				Method notifyWinEvent = osClass.getDeclaredMethod("NotifyWinEvent", new Class[]{int.class, int.class, int.class, int.class});
				// handle is declared on Control, so the field is looked up on Control rather than
				// on the composite's runtime class.
				Field handleField = Control.class.getDeclaredField("handle");
			
				// use int instead of long here
				int handle = handleField.getInt(composite);
					
				// NotifyWinEvent is static, so Method.invoke ignores the target argument; the
				// boxed values follow the parameter order event, handle, objectId, childId.
				notifyWinEvent.invoke(osClass, 
						new Object[]{new Integer(32782), new Integer(handle), new Integer(objectId), new Integer(childId)});
				
				
			} catch (ClassNotFoundException e) {
				// Each catch logs only when FINE is enabled, and all of them fall through without
				// notifying.
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_2, e);
			} catch (NoSuchMethodException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_3, e);
			} catch (IllegalAccessException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_4, e);
			} catch (InvocationTargetException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_5, e);
			} catch (SecurityException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_5, e);
			} catch (NoSuchFieldException e) {
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CustomAccessibleEvent_3, e);
			}
		}
	}
}
