/*
 * Defines a fixed set of Arabic shaping option constants. Each pairs a code from ArabicOptionSet
 * with the mask of the field that code belongs to, and ArabicOptionSet, in the same package, reads
 * the two values directly.
 */
package com.ibm.collaboration.realtime.ui.bidiutils;

/**
 * One Arabic shaping option: its code (value) within its field (mask) of an ArabicOptionSet.
 */
public class ArabicOption {

  /**
   * These five lam-alef options share LAMALEF_MASK, so they set one field. The groups below follow
   * the same pattern, each with its own mask.
   */
  public static final ArabicOption LAMALEF_AUTO = new ArabicOption(ArabicOptionSet.ILAMALEF_AUTO, ArabicOptionSet.LAMALEF_MASK);
  public static final ArabicOption LAMALEF_NEAR = new ArabicOption(ArabicOptionSet.ILAMALEF_NEAR, ArabicOptionSet.LAMALEF_MASK);
  public static final ArabicOption LAMALEF_ATBEGIN = new ArabicOption(ArabicOptionSet.ILAMALEF_ATBEGIN, ArabicOptionSet.LAMALEF_MASK);
  public static final ArabicOption LAMALEF_ATEND = new ArabicOption(ArabicOptionSet.ILAMALEF_ATEND, ArabicOptionSet.LAMALEF_MASK);
  public static final ArabicOption LAMALEF_RESIZE_BUFFER = new ArabicOption(ArabicOptionSet.ILAMALEF_RESIZE_BUFFER, ArabicOptionSet.LAMALEF_MASK);

  public static final ArabicOption SEEN_AUTO = new ArabicOption(ArabicOptionSet.ISEEN_AUTO, ArabicOptionSet.SEEN_MASK);
  public static final ArabicOption SEEN_ATBEGIN = new ArabicOption(ArabicOptionSet.ISEEN_ATBEGIN, ArabicOptionSet.SEEN_MASK);
  public static final ArabicOption SEEN_ATEND = new ArabicOption(ArabicOptionSet.ISEEN_ATEND, ArabicOptionSet.SEEN_MASK);
  public static final ArabicOption SEEN_NEAR = new ArabicOption(ArabicOptionSet.ISEEN_NEAR, ArabicOptionSet.SEEN_MASK);

  public static final ArabicOption YEHHAMZA_AUTO = new ArabicOption(ArabicOptionSet.IYEHHAMZA_AUTO, ArabicOptionSet.YEHHAMZA_MASK);
  public static final ArabicOption YEHHAMZA_TWO_CELL_ATBEGIN = new ArabicOption(ArabicOptionSet.IYEHHAMZA_TWO_CELL_ATBEGIN, ArabicOptionSet.YEHHAMZA_MASK);
  public static final ArabicOption YEHHAMZA_TWO_CELL_ATEND = new ArabicOption(ArabicOptionSet.IYEHHAMZA_TWO_CELL_ATEND, ArabicOptionSet.YEHHAMZA_MASK);
  public static final ArabicOption YEHHAMZA_TWO_CELL_NEAR = new ArabicOption(ArabicOptionSet.IYEHHAMZA_TWO_CELL_NEAR, ArabicOptionSet.YEHHAMZA_MASK);
  public static final ArabicOption YEHHAMZA_ONE_CELL = new ArabicOption(ArabicOptionSet.IYEHHAMZA_ONE_CELL, ArabicOptionSet.YEHHAMZA_MASK);

  /**
   * The six tashkeel options make the largest group, bringing the total to twenty options across
   * four masks.
   */
  public static final ArabicOption TASHKEEL_AUTO = new ArabicOption(ArabicOptionSet.ITASHKEEL_AUTO, ArabicOptionSet.TASHKEEL_MASK);
  public static final ArabicOption TASHKEEL_CUSTOMIZED_WITHZEROWIDTH = new ArabicOption(ArabicOptionSet.ITASHKEEL_CUSTOMIZED_WITHZEROWIDTH, ArabicOptionSet.TASHKEEL_MASK);
  public static final ArabicOption TASHKEEL_CUSTOMIZED_WITHWIDTH = new ArabicOption(ArabicOptionSet.ITASHKEEL_CUSTOMIZED_WITHWIDTH, ArabicOptionSet.TASHKEEL_MASK);
  public static final ArabicOption TASHKEEL_CUSTOMIZED_ATBEGIN = new ArabicOption(ArabicOptionSet.ITASHKEEL_CUSTOMIZED_ATBEGIN, ArabicOptionSet.TASHKEEL_MASK);
  public static final ArabicOption TASHKEEL_CUSTOMIZED_ATEND = new ArabicOption(ArabicOptionSet.ITASHKEEL_CUSTOMIZED_ATEND, ArabicOptionSet.TASHKEEL_MASK);
  public static final ArabicOption TASHKEEL_KEEP = new ArabicOption(ArabicOptionSet.ITASHKEEL_KEEP, ArabicOptionSet.TASHKEEL_MASK);

  /**
   * These fields are package-private rather than private, so ArabicOptionSet can read the code and
   * mask without accessors.
   */
  final int value;
  final int mask;

  /**
   * The constructor is private, so the constants above are the only instances and two options can
   * be compared by identity.
   */
  private ArabicOption(int value, int mask)
  {
    this.value = value;
    this.mask = mask;
  }
}
