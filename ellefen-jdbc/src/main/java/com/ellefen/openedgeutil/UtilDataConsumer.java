package com.ellefen.openedgeutil;

/**
 * Destination for bytes written out; flush pushes any buffered bytes through.
 */
public interface UtilDataConsumer {
  public static String footprint = "$Revision: #1 $";

  public void writeByte(byte value) throws OpenEdgeException;

  public void writeBytes(byte [] value, int start, int length) throws OpenEdgeException;

  public void flush() throws OpenEdgeException;

}
