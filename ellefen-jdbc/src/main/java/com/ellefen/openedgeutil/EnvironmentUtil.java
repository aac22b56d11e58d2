package com.ellefen.openedgeutil;

/**
 * Facts about the Java runtime the driver runs on.
 */
public class EnvironmentUtil {
  private static String footprint = "$Revision: #1 $";

  /**
   * The specification version of the running Java, e.g. 1.8 or 17.
   */
  public static float getJavaVersion() {
    // Parsing as float handles both forms: "1.8" gives 1.8 and "17" gives 17.0.
    return Float.parseFloat(System.getProperty("java.specification.version"));
  }

  /**
   * True where java.security.AccessController is there to run privileged actions.
   */
  public static boolean usePrivilegedAccess() {
    try {
      // Only the presence of the class is tested; it is not loaded for use here.
      Class.forName("java.security.AccessController");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
