package com.ellefen.openedgeutil;

/**
 * State a Transliterator may keep between conversions; none of the transliterators keeps any.
 */
public class ConverterState {
  /**
   * The only member; instances store no conversion state.
   */
  private static String footprint = "$Revision: #1 $";
}
