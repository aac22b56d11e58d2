/*
 * One page of bytes with its page number, -1 when unassigned, and a dirty flag; reset keeps the
 * array for reuse.
 */
package com.ellefen.openedgeutil;

class TempBufferPage
{
  private static String footprint="Contained By: UtilPagedTempBuffer";

  public byte[]  data;
  public long    pageNumber;
  public boolean dirty;

  TempBufferPage(int size)
  {
    data = new byte[size];
    pageNumber = -1;
    dirty = false;
  }

  final void reset()
  {
    pageNumber = -1;
    dirty = false;
  }

}
