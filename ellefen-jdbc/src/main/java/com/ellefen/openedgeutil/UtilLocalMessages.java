package com.ellefen.openedgeutil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up message texts by number in a resource bundle that must be set before use.
 */
public class UtilLocalMessages {

  private static String footprint = "$Revision: #1 $";

  protected ResourceBundle bundle;

  /**
   * Set the bundle that contains all the messages in the specified locale.
   */
  public void setBundle(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * Retrieve a message text by its number. The arguments are not
   * substituted into the text.
   *
   * @param messageNumber the message number
   * @param arguments the message arguments
   *
   * @return the message text.
   * @exception MissingResourceException if the message key is not found in the resource bundle
   */
  public String getMessage(int messageNumber, String arguments[])
      throws MissingResourceException {

    // Obtain message text from the resource bundle
    return bundle.getString(Integer.toString(messageNumber));
  }
  
}
