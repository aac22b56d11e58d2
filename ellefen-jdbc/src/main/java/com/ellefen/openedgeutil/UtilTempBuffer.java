/*
 * A byte buffer addressed by long positions, with single and bulk reads and writes at a given
 * position plus page size, buffering, truncation and size. Writes and bulk reads return int
 * counts, which the temp buffer streams add to their own positions.
 */
package com.ellefen.openedgeutil;

public interface UtilTempBuffer {
  public static String footprint="$Revision: #2 $";

  public int writeByte(long    bufpos,
                       byte    newByte)
    throws OpenEdgeException;

  public int writeBytes(long     bufpos,
                        byte []  newBytes,
                        int      start,
                        int      numberOfBytes)
    throws OpenEdgeException;

  public byte readByte(long    bufpos)
    throws OpenEdgeException;

  public int readBytes(long      bufpos,
                        byte []  bytes,
                        int      start,
                        int      numberOfBytes)
    throws OpenEdgeException;

  public void setPageSize(int  newPageSize)
    throws OpenEdgeException;

  public void truncate(long newSize)
    throws OpenEdgeException;

  public void setBuffered(boolean buffered)
    throws OpenEdgeException;

  /**
   * TempBufferInputStream treats this value as the end of readable data.
   */
  public long size();

}
