package com.ellefen.openedgeutil;

import java.io.PrintStream;

/**
 * Debug log sink that writes each line to the standard output stream.
 */
public class ConsoleSink {
  private static String footprint = "$Revision: #1 $";

  private final PrintStream out;

  public ConsoleSink() {
    this(System.out);
  }

  public ConsoleSink(PrintStream out) {
    this.out = out;
  }

  /**
   * Writes one line and flushes it at once, so lines of several threads are not held back.
   */
  public void write(String line) {
    synchronized (out) {
      out.println(line);
      out.flush();
    }
  }
}
