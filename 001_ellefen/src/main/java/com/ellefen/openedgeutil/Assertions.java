package com.ellefen.openedgeutil;

/**
 * Internal consistency check used by the LOB streams; a failed check raises the same
 * IllegalStateException as Diagnostics.check.
 */
public final class Assertions {
  private static String footprint = "$Revision: #1 $";

  private Assertions() {
  }

  public static void check(String text, boolean condition) {
    Diagnostics.check(text, condition);
  }
}
