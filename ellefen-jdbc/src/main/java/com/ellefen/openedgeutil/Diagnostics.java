package com.ellefen.openedgeutil;

/**
 * Internal consistency checks. A failed check means the driver reached a state its code does not
 * allow, so it raises an IllegalStateException carrying the given text.
 */
public final class Diagnostics {
  private static String footprint = "$Revision: #1 $";

  /**
   * Only static checks; no instances.
   */
  private Diagnostics() {
  }

  /**
   * Throws IllegalStateException with the text when the condition is false.
   */
  public static void check(String text, boolean condition) {
    if (!condition) {
      // Unchecked, so callers need no throws clause.
      throw new IllegalStateException(text);
    }
  }
}
