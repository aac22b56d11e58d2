/*
 * Searches for a byte or char pattern within data of a given length and returns the result as an
 * int index.
 */
package com.ellefen.openedgeutil;

public interface UtilSearchStrategy {
  public static String footprint = "$Revision: #1 $";

  public int indexOf( byte [] src, byte [] dst, int dataLength ) throws OpenEdgeException;

  public int indexOf( char [] src, char [] dst, int dataLength ) throws OpenEdgeException;
}
