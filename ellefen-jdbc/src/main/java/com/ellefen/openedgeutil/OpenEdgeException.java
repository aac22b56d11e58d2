package com.ellefen.openedgeutil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error raised by the utility and wire layers. The code selects a text in the
 * UtilMessages bundle; its arguments fill the {0}, {1}, ... places of that text.
 */
public class OpenEdgeException extends Exception {
  private static String footprint = "$Revision: #1 $";

  private static UtilLocalMessages messages;

  private int code;

  public OpenEdgeException(int code) {
    // The cast selects the array constructor; a bare null would be ambiguous between String and
    // String[].
    this(code, (String[]) null);
  }

  public OpenEdgeException(int code, String argument) {
    this(code, new String[] { argument });
  }

  public OpenEdgeException(int code, String[] arguments) {
    super(getMessageText(code, arguments));
    this.code = code;
  }

  private OpenEdgeException(String message) {
    super(message);
    // -1 marks an exception with no message number.
    this.code = -1;
  }

  /**
   * An exception that carries a text of its own and no message number.
   */
  public static OpenEdgeException fromMessage(String message) {
    return new OpenEdgeException(message);
  }

  public static String getMessageText(int code, String argument) {
    return getMessageText(code, new String[] { argument });
  }

  private static synchronized String getMessageText(int code, String[] arguments) {
    // The bundle is loaded once, on first use; synchronized so only one thread creates it.
    if (messages == null) {
      messages = new UtilLocalMessages();
      messages.setBundle(ResourceBundle.getBundle("com.ellefen.openedgeutil.UtilMessages"));
    }
    try {
      // null arguments format with an empty array, and MessageFormat then leaves {0} and similar
      // places in the text as written.
      return MessageFormat.format(messages.getMessage(code, arguments),
          arguments == null ? new Object[0] : arguments);
    } catch (MissingResourceException e) {
      // A missing text becomes e.g. "Error 1018" instead of failing while an error is being built.
      return "Error " + code;
    }
  }

  public int getErrorCode() {
    return code;
  }

  public boolean isConnectionLost() {
    return code == 1001 || code == 1046;
  }

  public IOException toIOException() {
    // This exception is kept as the cause, so getErrorCode stays reachable through getCause.
    return new IOException(getMessage(), this);
  }
}
