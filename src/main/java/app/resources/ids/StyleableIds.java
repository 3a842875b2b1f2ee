/*
 * Groups fixed int values: three state constants, two mode constants and seven int arrays of fixed
 * numbers. Nothing here computes or changes them.
 */
package app.resources.ids;

public abstract class StyleableIds {
  /**
   * The state values are 0, 1 and 2 and are distinct from each other.
   */
  public static final int stateIdle = 0;

  public static final int stateBusy = 1;

  public static final int stateDone = 2;

  /**
   * The mode values 0 and 1 overlap the state values, so a mode and a state cannot be told apart
   * by value alone.
   */
  public static final int modeFirst = 0;

  public static final int modeSecond = 1;

  public static final int[] attrsFirst = {
    16843173,
    16843551,
    16844359,
    2130968620,
    2130969129
  };

  public static final int[] attrsSecond = {
    2130969028,
    2130969029,
    2130969030,
    2130969031,
    2130969032,
    2130969033,
    2130969034
  };

  public static final int[] attrsThird = {
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130969025,
    2130969035,
    2130969036,
    2130969037,
    2130969712
  };

  public static final int[] attrsFourth = {
    16842755,
    16842960,
    16842961
  };

  /**
   * Holds the first and last entries of attrsFourth, without its middle entry.
   */
  public static final int[] attrsFifth = {
    16842755,
    16842961
  };

  public static final int[] attrsSixth = {
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };

  public static final int[] attrsSeventh = {
    16843173,
    16844052
  };
}
