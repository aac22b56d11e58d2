package com.ellefen.openedgeutil;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's debug log for one connection. Lines go to every sink added; with no sink the
 * logger is off and logging costs nothing.
 */
public class DebugLogger {
  private static String footprint = "$Revision: #1 $";

  /**
   * Guarded by this object's lock; every method that touches it is synchronized.
   */
  private final List<ConsoleSink> sinks = new ArrayList<ConsoleSink>();

  public DebugLogger() {
  }

  public synchronized void addSink(ConsoleSink sink) {
    if (sink != null) {
      sinks.add(sink);
    }
  }

  /**
   * True when at least one sink receives the log.
   */
  public synchronized boolean isEnabled() {
    return !sinks.isEmpty();
  }

  /**
   * Sends one line, prefixed with the current thread's name, to every sink.
   */
  public synchronized void log(String text) {
    // Returns before the line is built, so a disabled logger does no string work.
    if (sinks.isEmpty()) {
      return;
    }
    String line = "[" + Thread.currentThread().getName() + "] " + text;
    // Sinks are called under the logger lock, so lines from several threads never interleave
    // within one logger.
    for (ConsoleSink sink : sinks) {
      sink.write(line);
    }
  }
}
