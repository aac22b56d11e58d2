package com.ellefen.openedgeutil;

/**
 * Transliterator for the code pages typed SUNIO; the VM's own character sets convert them.
 */
public class SunIoTransliterator extends VmTransliterator {
  private static String footprint = "$Revision: #1 $";

  public SunIoTransliterator(String charsetName) throws OpenEdgeException {
    // Adds nothing to VmTransliterator; the charset name passes through unchanged.
    super(charsetName);
  }
}
