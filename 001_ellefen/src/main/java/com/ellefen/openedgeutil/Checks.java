package com.ellefen.openedgeutil;

/**
 * Argument checks used by the LOB streams; a failed check raises the same
 * IllegalArgumentException as Preconditions.require.
 */
public final class Checks {
  private static String footprint = "$Revision: #1 $";

  private Checks() {
  }

  public static void require(String text, boolean condition) {
    Preconditions.require(text, condition);
  }
}
