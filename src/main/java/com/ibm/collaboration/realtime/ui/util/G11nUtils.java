package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.text.DateFormat;

public class G11nUtils {
	public static boolean useJavaDefaultDateFormatForShort () {
		// Any value other than a case-insensitive "true" leaves the override off.
		boolean overrideShortDateFormat = Boolean.valueOf(Messages.overrideShortDateFormat);
		
		return overrideShortDateFormat;
	}
	
	/**
	 * Returns the {@link DateFormat} style to use for short dates:
	 * DateFormat.MEDIUM when the messages override the short format,
	 * DateFormat.SHORT otherwise. See {@link #useJavaDefaultDateFormatForShort()}
	 * @return the date format style
	 */
	public static int getShortDateFormat() {
		int shortDateFormat = DateFormat.SHORT;
	
		// check to see if the messages override the short date format
		if(useJavaDefaultDateFormatForShort())
		{
			shortDateFormat = DateFormat.MEDIUM;
		}
		
		return shortDateFormat;
	}
}
