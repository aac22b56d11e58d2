package com.ellefen.openedgeutil;

/**
 * Internal consistency check used by the column code; a failed check raises the same
 * IllegalStateException as Diagnostics.check.
 */
public final class Assertion {
  private static String footprint = "$Revision: #1 $";

  private Assertion() {
  }

  public static void check(String text, boolean condition) {
    Diagnostics.check(text, condition);
  }
}
