/*
 * Builds Arabic option sets from option lists and from char arrays and checks that both forms
 * agree, including on equality and a fixed hash code. It reads each mode back through its getter,
 * checks the defaults that apply when a group has no option, and checks that two options from the
 * same group are rejected even when another group's option sits between them. It also checks that
 * setOneOption replaces the mode of one group only.
 */
package com.ibm.collaboration.realtime.ui.bidiutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** J27: option sets from options or a char array, clashes rejected, modes read back. */
public class ArabicOptionSetTest {

	@Test
	public void optionsAndCharsGiveTheSameModes() {
		ArabicOptionSet set = new ArabicOptionSet(ArabicOption.LAMALEF_RESIZE_BUFFER, ArabicOption.SEEN_NEAR,
				ArabicOption.YEHHAMZA_ONE_CELL, ArabicOption.TASHKEEL_KEEP);
		// The char-array form must give exactly the four modes of the option list, as the equality
		// below asserts.
		ArabicOptionSet chars = new ArabicOptionSet("xxxxxxRNOK".toCharArray());
		assertEquals(set, chars);
		// Pins the hash code to a fixed value, so any change in how a set computes it fails here.
		assertEquals(0x09790B00, chars.hashCode());
		assertSame(ArabicOption.LAMALEF_RESIZE_BUFFER, chars.getLamAlefMode());
		assertSame(ArabicOption.SEEN_NEAR, chars.getSeenMode());
		assertSame(ArabicOption.YEHHAMZA_ONE_CELL, chars.getYehHamzaMode());
		assertSame(ArabicOption.TASHKEEL_KEEP, chars.getTashkeelMode());
	}

	@Test
	public void defaultsClashesAndSetOneOption() {
		ArabicOptionSet set = new ArabicOptionSet(ArabicOption.SEEN_ATEND);
		assertSame(ArabicOption.LAMALEF_AUTO, set.getLamAlefMode());
		assertSame(ArabicOption.SEEN_ATEND, set.getSeenMode());
		// A two-character array gives the same set as no options at all, that is, all defaults.
		assertEquals(new ArabicOptionSet(), new ArabicOptionSet("xx".toCharArray()));
		assertThrows(IllegalArgumentException.class,
				() -> new ArabicOptionSet(ArabicOption.SEEN_AUTO, ArabicOption.SEEN_NEAR));
		// The clash is detected even when an option of another group separates the two tashkeel
		// options.
		assertThrows(IllegalArgumentException.class, () -> new ArabicOptionSet(ArabicOption.TASHKEEL_AUTO,
				ArabicOption.SEEN_AUTO, ArabicOption.TASHKEEL_KEEP));
		// Only the tashkeel group changes; the seen mode set in the constructor is kept, and the
		// set no longer equals the default set.
		set.setOneOption(ArabicOption.TASHKEEL_CUSTOMIZED_ATEND);
		assertSame(ArabicOption.TASHKEEL_CUSTOMIZED_ATEND, set.getTashkeelMode());
		assertSame(ArabicOption.SEEN_ATEND, set.getSeenMode());
		assertNotEquals(new ArabicOptionSet(), set);
	}
}
