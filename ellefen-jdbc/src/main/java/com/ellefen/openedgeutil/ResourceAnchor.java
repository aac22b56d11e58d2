package com.ellefen.openedgeutil;

/**
 * Marks the package whose resources (transliteration.properties, code page tables) are loaded
 * relative to it.
 */
public class ResourceAnchor {
  /**
   * Moving or renaming this class moves where the table resources are looked up.
   */
  private static String footprint = "$Revision: #1 $";
}
