package com.ellefen.openedgeutil;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteUtil {
  private static String footprint = "$Revision: #1 $";

  /**
   * Returns the first length bytes of source in a new array.
   */
  public static byte[] copyOf(byte[] source, int length) {
    // Arrays.copyOf pads with zero bytes when length is larger than source, and throws
    // NegativeArraySizeException when it is negative.
    return Arrays.copyOf(source, length);
  }
}
