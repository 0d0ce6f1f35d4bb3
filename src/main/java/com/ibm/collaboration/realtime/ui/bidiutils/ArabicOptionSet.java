/*
 * Packs four Arabic shaping choices (lam-alef, seen, yeh-hamza and tashkeel) into one int, one bit
 * field per choice, and converts between that int and ArabicOption values. A set is built from a
 * default, a copy, up to four options, or a character array whose positions 6 to 9 each choose one
 * field by letter. The getters mask out one field and map its code back to an ArabicOption, while
 * setOneOption and setAllOptions change the value afterwards. equals and hashCode both depend only
 * on the packed int.
 */
package com.ibm.collaboration.realtime.ui.bidiutils;

/**
 * configure arabic option combinations.
 * 
 */
public class ArabicOptionSet {

  /* ArabicOption mask */
  static final int               LAMALEF_MASK               = 0x0F000000; // Lamalef
  static final int               ILAMALEF_AUTO              = 0x01000000;
  static final int               ILAMALEF_NEAR              = 0x03000000;
  static final int               ILAMALEF_ATBEGIN           = 0x05000000;
  static final int               ILAMALEF_ATEND             = 0x07000000;
  static final int               ILAMALEF_RESIZE_BUFFER     = 0x09000000;

  static final int               SEEN_MASK                  = 0x00700000; // Seen
  static final int               ISEEN_AUTO                 = 0x00100000;
  static final int               ISEEN_ATBEGIN              = 0x00300000;
  static final int               ISEEN_ATEND                = 0x00500000;
  static final int               ISEEN_NEAR                 = 0x00700000;

  static final int               YEHHAMZA_MASK              = 0x000F0000; // YehHamza
  static final int               IYEHHAMZA_AUTO             = 0x00010000;
  static final int               IYEHHAMZA_TWO_CELL_ATBEGIN = 0x00030000;
  static final int               IYEHHAMZA_TWO_CELL_ATEND   = 0x00050000;
  static final int               IYEHHAMZA_TWO_CELL_NEAR    = 0x00070000;
  static final int               IYEHHAMZA_ONE_CELL         = 0x00090000;

  static final int               TASHKEEL_MASK              = 0x00000F00; // Tashkeel
  static final int               ITASHKEEL_AUTO             = 0x00000100;
  static final int               ITASHKEEL_CUSTOMIZED_WITHZEROWIDTH  = 0x00000300;
  static final int               ITASHKEEL_CUSTOMIZED_WITHWIDTH      = 0x00000500;
  static final int               ITASHKEEL_CUSTOMIZED_ATBEGIN = 0x00000700;
  static final int               ITASHKEEL_CUSTOMIZED_ATEND  = 0x00000900;
  static final int               ITASHKEEL_KEEP             = 0x00000B00;

  /**
   * Made from the AUTO code of each field: 0x01000000 | 0x00100000 | 0x00010000 | 0x00000100.
   */
  static final int               DEFAULT                    = 0x01110100; // AUTO for all four options

  /**
   * The packed field codes; package-visible, and the only state that equals and hashCode read.
   */
  int                            value;
  public ArabicOptionSet()
  {
    value=DEFAULT;    
  }
  public ArabicOptionSet(ArabicOptionSet set)
  {
    value=set.value;    
  }
  /**
   * OR-ing DEFAULT only fills the fields the option leaves empty, because every code already holds
   * its field's AUTO bit; for example 0x03000000 | 0x01110100 gives 0x03110100, so lam-alef stays
   * NEAR and the other three become AUTO.
   */
  public ArabicOptionSet(ArabicOption arabicOption) {
    value = arabicOption.value;
    value |= DEFAULT;
  }
  public ArabicOptionSet(ArabicOption arabicOption1, ArabicOption arabicOption2) {
    value = arabicOption1.value;
    // A non-zero AND means both options use the same field, e.g. 0x03000000 & 0x01000000 =
    // 0x01000000, which is rejected with IllegalArgumentException.
    if((value&arabicOption2.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption2.value;
      value |= DEFAULT;
    }
  }
  public ArabicOptionSet(ArabicOption arabicOption1, ArabicOption arabicOption2, ArabicOption arabicOption3) {
    value = arabicOption1.value;
    if((value&arabicOption2.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption2.value;
    }
    if((value&arabicOption3.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption3.value;   
      value |= DEFAULT;
    }
  }
  /**
   * Each further option is checked against everything collected so far before being OR-ed in. No
   * DEFAULT is OR-ed here, so the value is exactly the union of the four options.
   */
  public ArabicOptionSet(ArabicOption arabicOption1, ArabicOption arabicOption2, ArabicOption arabicOption3, ArabicOption arabicOption4) {
    value = arabicOption1.value;
    if((value&arabicOption2.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption2.value;
    }
    if((value&arabicOption3.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption3.value;
    }
    if((value&arabicOption4.value)!=0)
      throw new IllegalArgumentException();
    else
    {
      value |= arabicOption4.value;
    }
  }
  /**
   * Only indexes 6 to 9 are read, and only if the array reaches them; a shorter array, or any
   * letter not listed for a position, leaves that field at its AUTO default. Example: a length-8
   * array with 'R' at 6 and 'B' at 7 turns 0x01110100 into 0x09310100.
   */
  public ArabicOptionSet(char[] arabicOptionSet) {
    int  option = DEFAULT;
    int arrLen = arabicOptionSet.length;
    if (arrLen > 6)
    {
          // Each branch first clears the field with the inverted mask and then ORs in the new
          // code, so the default AUTO bit cannot merge with the chosen code.
          if('R'== arabicOptionSet[6])      // LamAlef behavior
          {
            option &=(~LAMALEF_MASK);
            option |= ILAMALEF_RESIZE_BUFFER;
          }
          else if('N'== arabicOptionSet[6] )
          {
            option &=(~LAMALEF_MASK);
            option |= ILAMALEF_NEAR;
          }
          else if('B'==arabicOptionSet[6]){
            option &=(~LAMALEF_MASK);
            option |= ILAMALEF_ATBEGIN;
          }
          else if(arabicOptionSet[6] == 'E'){
            option &=(~LAMALEF_MASK);
            option |= ILAMALEF_ATEND;
          }
          else if(arabicOptionSet[6] == 'A'){
            option &=(~LAMALEF_MASK);
            option |= ILAMALEF_AUTO;
          }
          // Each later position is looked at only inside the length check for the position before
          // it, so the array is never indexed past its end.
          if (arrLen > 7)
          {
            if(arabicOptionSet[7] == 'N'){       // Seen behavior
              option &=(~SEEN_MASK);
              option |= ISEEN_NEAR;
            }
            else if(arabicOptionSet[7] == 'B'){
              option &=(~SEEN_MASK);
              option |= ISEEN_ATBEGIN;
            }
            else if(arabicOptionSet[7] == 'E'){
              option &=(~SEEN_MASK);
              option |= ISEEN_ATEND;
            }
            else if(arabicOptionSet[7] == 'A'){
              option &=(~SEEN_MASK);
              option |= ISEEN_AUTO;
            }
            if (arrLen > 8)
            {
                if(arabicOptionSet[8] == 'O'){       // YeHHaMza behavior
                  option &=(~YEHHAMZA_MASK);
                  option |= IYEHHAMZA_ONE_CELL;
                }
                else if(arabicOptionSet[8] == 'N'){
                  option &=(~YEHHAMZA_MASK);
                  option |= IYEHHAMZA_TWO_CELL_NEAR;
                }
                else if(arabicOptionSet[8] == 'B'){
                  option &=(~YEHHAMZA_MASK);
                  option |= IYEHHAMZA_TWO_CELL_ATBEGIN;
                }
                else if(arabicOptionSet[8] == 'E'){
                  option &=(~YEHHAMZA_MASK);
                  option |= IYEHHAMZA_TWO_CELL_ATEND;
                }
                else if(arabicOptionSet[8] == 'A'){
                  option &=(~YEHHAMZA_MASK);
                  option |= IYEHHAMZA_AUTO;
                }
                if (arrLen > 9) 
                {
                    if(arabicOptionSet[9] == 'K'){       // Tashkeel behavior
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_KEEP;
                    }
                    else if(arabicOptionSet[9] == 'Z'){
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_CUSTOMIZED_WITHZEROWIDTH;
                    }
                    else if(arabicOptionSet[9] == 'W'){
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_CUSTOMIZED_WITHWIDTH;
                    }
                    else if(arabicOptionSet[9] == 'B'){
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_CUSTOMIZED_ATBEGIN;
                    }
                    else if(arabicOptionSet[9] == 'E'){
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_CUSTOMIZED_ATEND;
                    }
                    else if(arabicOptionSet[9] == 'A'){
                      option &=(~TASHKEEL_MASK);
                      option |= ITASHKEEL_AUTO;
                    }
                }
            }
          }
    }
    value = option;
  }
  /**
   * Equal exactly when the packed ints match, which keeps it consistent with hashCode.
   */
  public boolean equals(Object obj) {
    if (obj == null)
        return (false);
    if (!(obj instanceof ArabicOptionSet))
        return (false);
    if(this.value == ((ArabicOptionSet)obj).value)
       return true;
    else
       return false;
  }
  /**
   * The default branch handles a field holding no listed code, such as zero, and answers
   * LAMALEF_ATBEGIN instead of AUTO.
   */
  public ArabicOption getLamAlefMode()
  {
    switch(value & LAMALEF_MASK)
    {
      case ILAMALEF_AUTO :
        return ArabicOption.LAMALEF_AUTO;
      case ILAMALEF_NEAR :
        return ArabicOption.LAMALEF_NEAR;
      case ILAMALEF_ATBEGIN :
        return ArabicOption.LAMALEF_ATBEGIN;
      case ILAMALEF_ATEND :
        return ArabicOption.LAMALEF_ATEND;
      case ILAMALEF_RESIZE_BUFFER :
        return ArabicOption.LAMALEF_RESIZE_BUFFER;
      default : return ArabicOption.LAMALEF_ATBEGIN;
    }
  }
  public ArabicOption getSeenMode()
  {      
    // A zero or unlisted seen field falls back to SEEN_NEAR.
    switch(value & SEEN_MASK)
    {
      case ISEEN_AUTO :
        return ArabicOption.SEEN_AUTO;
      case ISEEN_ATBEGIN :
        return ArabicOption.SEEN_ATBEGIN;
      case ISEEN_ATEND :
        return ArabicOption.SEEN_ATEND;
      case ISEEN_NEAR :
        return ArabicOption.SEEN_NEAR;
      default : return ArabicOption.SEEN_NEAR;

    }
    
  }
  public ArabicOption getYehHamzaMode()
  {
    // A zero or unlisted yeh-hamza field falls back to YEHHAMZA_TWO_CELL_NEAR.
    switch(value & YEHHAMZA_MASK)
    {
      case IYEHHAMZA_AUTO :
        return ArabicOption.YEHHAMZA_AUTO;
      case IYEHHAMZA_TWO_CELL_ATBEGIN :
        return ArabicOption.YEHHAMZA_TWO_CELL_ATBEGIN;
      case IYEHHAMZA_TWO_CELL_ATEND :
        return ArabicOption.YEHHAMZA_TWO_CELL_ATEND;
      case IYEHHAMZA_TWO_CELL_NEAR :
        return ArabicOption.YEHHAMZA_TWO_CELL_NEAR;
      case IYEHHAMZA_ONE_CELL :
        return ArabicOption.YEHHAMZA_ONE_CELL;
      default : return ArabicOption.YEHHAMZA_TWO_CELL_NEAR;
    }
  }
  public ArabicOption getTashkeelMode()
  {
    // A zero or unlisted tashkeel field falls back to TASHKEEL_KEEP.
    switch(value & TASHKEEL_MASK)
    {
      case ITASHKEEL_AUTO :
        return ArabicOption.TASHKEEL_AUTO;
      case ITASHKEEL_CUSTOMIZED_WITHZEROWIDTH :
        return ArabicOption.TASHKEEL_CUSTOMIZED_WITHZEROWIDTH;
      case ITASHKEEL_CUSTOMIZED_WITHWIDTH :
        return ArabicOption.TASHKEEL_CUSTOMIZED_WITHWIDTH;
      case ITASHKEEL_CUSTOMIZED_ATBEGIN :
        return ArabicOption.TASHKEEL_CUSTOMIZED_ATBEGIN;
      case ITASHKEEL_CUSTOMIZED_ATEND :
        return ArabicOption.TASHKEEL_CUSTOMIZED_ATEND;
      case ITASHKEEL_KEEP :
        return ArabicOption.TASHKEEL_KEEP;
      default : return ArabicOption.TASHKEEL_KEEP;
    }
  }
  public int hashCode() {
    return value;
  }
  /**
   * Replaces every field at once by copying the other set's packed int.
   */
  public void setAllOptions(ArabicOptionSet set)
  {
    value=set.value;    
  }
  /**
   * Uses the option's own mask and value, so the option decides which field changes while the
   * other three are left as they were.
   */
  public void setOneOption(ArabicOption option)
  {
    // Clearing before OR-ing is required: OR-ing 0x05000000 onto 0x03000000 without it would give
    // 0x07000000, which is the ATEND code.
    value&=(~option.mask);
    value|=option.value;
  }
}
