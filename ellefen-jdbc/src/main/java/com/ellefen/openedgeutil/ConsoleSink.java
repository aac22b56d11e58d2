package com.ellefen.openedgeutil;

import java.io.PrintStream;

/**
 * Debug log sink that writes each line to the standard output stream.
 */
public class ConsoleSink {
  private static String footprint = "$Revision: #1 $";

  /**
   * Writes one line and flushes it at once, so lines of several threads are not held back.
   */
  public void write(String line) {
    PrintStream out = System.out;
    // Locking System.out keeps the println and flush of one line together against other writers
    // that lock the same stream.
    synchronized (out) {
      out.println(line);
      out.flush();
    }
  }
}
