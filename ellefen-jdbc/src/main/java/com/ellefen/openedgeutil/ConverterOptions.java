package com.ellefen.openedgeutil;

/**
 * Options a Transliterator may be given; none of the transliterators takes any.
 */
public class ConverterOptions {
  /**
   * The only member; the class holds no option values.
   */
  private static String footprint = "$Revision: #1 $";
}
