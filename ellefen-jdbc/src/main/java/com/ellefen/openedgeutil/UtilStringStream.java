/*
 * Sends a string through a Transliterator filter; any exception may escape.
 */
package com.ellefen.openedgeutil;

public interface UtilStringStream
{
  public static String footprint = "$Revision: #1 $";

  public void streamTo(String source, Transliterator filter)
      throws Exception;

}
