package com.ellefen.openedgeutil;

/**
 * Argument checks for constructors and methods. A failed check means the caller passed an
 * argument the callee cannot work with, so it raises an IllegalArgumentException carrying the text.
 */
public final class Preconditions {
  private static String footprint = "$Revision: #1 $";

  private Preconditions() {
  }

  /**
   * Throws IllegalArgumentException with the text when the condition is false.
   */
  public static void require(String text, boolean condition) {
    if (!condition) {
      // Unchecked; unlike Diagnostics.check, this blames the caller's argument, not the driver's
      // state.
      throw new IllegalArgumentException(text);
    }
  }
}
