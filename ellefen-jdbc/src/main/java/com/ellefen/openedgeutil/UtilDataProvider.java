/*
 * A source of bytes, read singly or into part of an array, that can be closed.
 */
package com.ellefen.openedgeutil;

public interface UtilDataProvider {
  public static String footprint = "$Revision: #1 $";

  public byte readByte() throws OpenEdgeException;
  
  public int readBytes(byte [] buf, int start, int length) throws OpenEdgeException;

  public void close();
}
