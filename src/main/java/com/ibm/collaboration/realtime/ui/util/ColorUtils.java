/*
 * Tracks the display's predefined system colors so that SWT colors can be disposed without
 * disposing shared ones. A static initializer takes a snapshot of those colors once, when the
 * class loads. isSystemColor compares against that snapshot, and both dispose helpers check it
 * before calling Color.dispose. rgbToHex is a separate string helper.
 */
package com.ibm.collaboration.realtime.ui.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ColorUtils
{
	private static final int COLOR_COUNT = 40;

	private static Color[] s_SystemColors = null;
	
    private static final Logger logger = Logger.getLogger(ColorUtils.class.getName());

	static
	{
		Display display = Display.getDefault();
		
		// With no display, the snapshot stays null. isSystemColor then treats every color as
		// non-system and logs a warning.
		if (display != null)
		{
			s_SystemColors = new Color[COLOR_COUNT];
			for (int i = 0; i < COLOR_COUNT; ++i)
			{
				try
				{
					// SWT system color ids start at 1, so slot i holds id i+1. An id that fails
					// leaves a null slot, which isSystemColor skips.
					s_SystemColors[i] = display.getSystemColor(i + 1);
				}	
				catch (Throwable e)
				{
		            if (logger.isLoggable(Level.WARNING))
		            {
		                logger.log(Level.WARNING, e.getMessage(), e);
		            }
		            s_SystemColors[i] = null;
				}
			}
		}
	}

	public ColorUtils()
	{
	}

	public static Color cloneColor(Display display, Color color)
	{
		return new Color(display, color.getRed(), color.getGreen(),
				color.getBlue());
	}

	public static boolean isSystemColor(Color color)
	{
		boolean result = false;
		
		if (s_SystemColors != null)
		{
			// Compares by identity, so a Color created with new Color that has the same RGB as a
			// system color does not count as one.
			for (int i = 0; (! result) && (i < COLOR_COUNT); ++i)
			{
				// exclude possible load init errors
				if (s_SystemColors[i] != null)
					result = (s_SystemColors[i] == color);
			}
		}
		else
		{
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, "WARNING: Unable ColorUtils.isSystemColor unable to check System Color");
            }
		}	
		return result;	
	}
	
	/**
	 *
	 * Dispose color if it is not a system color
	 * 
	 * @param color
	 * @return boolean Color was disposed 
	 */
	public static boolean disposeIfNotSystem(Color color)
	{
		boolean result = false;
		if (color != null && (! isSystemColor(color)) && (! color.isDisposed()) ) 
		{
			color.dispose();
			result = true;
		}	
		return result;	
	}
	
	/**
	 *
	 * If the color is null or a system color, throws and logs an Exception to capture a stack trace
	 * 
	 * @param color
	 * @return boolean Color was disposed
	 */
	public static boolean dispose(Color color)
	{
		boolean result = false;
		
		if (color == null)
		{
			try
			{
				// The exception is thrown and caught only so that the log entry carries the
				// caller's stack trace.
				throw new Exception("ERROR: Attempt to dispose a null Color!");
			}
			catch (Exception e)
			{
	            if (logger.isLoggable(Level.WARNING))
	            {
	                logger.log(Level.WARNING, e.getMessage(), e);
	            }
			}
		}
		else if (isSystemColor(color))
		{	
			try
			{
				throw new Exception("ERROR: Attempt to dispose a System Color: " + color);
			}
			catch (Exception e)
			{
	            if (logger.isLoggable(Level.WARNING))
	            {
	                logger.log(Level.WARNING, e.getMessage(), e);
	            }
			}
		}	
		else
		{	
			color.dispose();
			result = true;
		}	
		return result;	
	}
	
	/**
	 * 
	 * Convert RGB color to hex like #AA1234
	 */
	public static String rgbToHex(String rgb) {
		// Expects decimal "r,g,b" text with no spaces, since parseInt rejects them. For example,
		// "255,8,0" gives ff, then 8 padded to 08 and 0 padded to 00, so the result is "#ff0800".
		// A value above 255 adds extra digits.
		String[] colors = rgb.split(",");
		String r = Integer.toHexString(Integer.parseInt(colors[0]));
		String g = Integer.toHexString(Integer.parseInt(colors[1]));
		String b = Integer.toHexString(Integer.parseInt(colors[2]));
		
		if (r.length() == 1) {
			r = "0" + r;
		}
		
		if (g.length() == 1) {
			g = "0" + g;
		}
		
		if (b.length() == 1) {
			b = "0" + b;
		}
		
		return "#" + r + g + b;
	}
}
