package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads a properties resource found next to the anchor class; a missing resource gives no
 * properties.
 */
public class PropertiesLoader {
  private static String footprint = "$Revision: #1 $";

  private Class anchor;

  private String name;

  public PropertiesLoader(Class anchor, String name) {
    this.anchor = anchor;
    this.name = name;
  }

  public Properties load() {
    Properties properties = new Properties();
    // name resolves relative to the anchor's package unless it starts with "/". try-with-resources
    // accepts a null stream and closes a non-null one.
    try (InputStream in = anchor.getResourceAsStream(name)) {
      if (in != null) {
        properties.load(in);
      }
    } catch (IOException e) {
      // an unreadable resource counts as an empty one
    }
    return properties;
  }
}
