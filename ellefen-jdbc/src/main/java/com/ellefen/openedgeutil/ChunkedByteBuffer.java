package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Paged byte store. Pages stay in memory until the store grows past its memory limit (or
 * buffering is turned off); then they move to a TempFile and one cached page is kept, written
 * back when it is dirty and another page is wanted.
 */
public class ChunkedByteBuffer implements UtilTempBuffer {
  private static String footprint = "$Revision: #1 $";

  /**
   * Fixed once any data exists; setPageSize has no effect after that.
   */
  private int pageSize = 4096;

  private long memoryLimit;

  private long size;

  private ArrayList<TempBufferPage> pages = new ArrayList<TempBufferPage>();

  private TempFile file;

  private TempBufferPage cache;

  public ChunkedByteBuffer() {
    // 1 MiB, which is 256 pages of 4096 bytes.
    this(1048576);
  }

  public ChunkedByteBuffer(int memoryLimit) {
    this.memoryLimit = memoryLimit;
  }

  /**
   * The page that holds position pos, loaded and ready to read or write.
   */
  private TempBufferPage page(long pos) throws OpenEdgeException {
    // pos 5000 with 4096-byte pages is page 1, offset 904.
    long number = pos / pageSize;
    // Spills when the page would end past the limit: with 1048576 and 4096, page 255 ends exactly
    // at the limit and stays in memory, while page 256 spills.
    if (file == null && (number + 1) * pageSize > memoryLimit) {
      spill();
    }
    if (file == null) {
      // Every missing page up to number is created, so a write past the end leaves zero-filled
      // pages in between.
      while (pages.size() <= number) {
        TempBufferPage page = new TempBufferPage(pageSize);
        page.pageNumber = pages.size();
        pages.add(page);
      }
      return pages.get((int) number);
    }
    // Once spilled, only one page is in memory; a dirty page is written back before another page
    // takes its place.
    if (cache.pageNumber != number) {
      if (cache.dirty) {
        file.writeAt(cache.pageNumber * pageSize, cache.data);
      }
      cache.reset();
      // Zeroed so that bytes past the data read as 0 rather than the previous page's contents.
      java.util.Arrays.fill(cache.data, (byte) 0);
      // Pages at or past size are not read from the file.
      if (number * pageSize < size) {
        file.readAt(number * pageSize, cache.data);
      }
      cache.pageNumber = number;
    }
    return cache;
  }

  /**
   * Moves the pages held in memory to a new temp file.
   */
  private void spill() throws OpenEdgeException {
    file = new TempFile();
    file.open("ctb");
    for (TempBufferPage page : pages) {
      file.writeAt(page.pageNumber * pageSize, page.data);
    }
    pages.clear();
    cache = new TempBufferPage(pageSize);
  }

  public int writeByte(long bufpos, byte newByte) throws OpenEdgeException {
    TempBufferPage page = page(bufpos);
    page.data[(int) (bufpos % pageSize)] = newByte;
    page.dirty = true;
    // size is one past the highest byte written; writes inside the data never shrink it.
    size = Math.max(size, bufpos + 1);
    return 1;
  }

  public int writeBytes(long bufpos, byte[] newBytes, int start, int numberOfBytes)
      throws OpenEdgeException {
    int done = 0;
    while (done < numberOfBytes) {
      long pos = bufpos + done;
      TempBufferPage page = page(pos);
      int offset = (int) (pos % pageSize);
      // A write that crosses pages is split: bufpos 4000 with 200 bytes gives 96 bytes, then 104.
      int n = Math.min(numberOfBytes - done, pageSize - offset);
      System.arraycopy(newBytes, start + done, page.data, offset, n);
      page.dirty = true;
      done += n;
    }
    size = Math.max(size, bufpos + numberOfBytes);
    return numberOfBytes;
  }

  public byte readByte(long bufpos) throws OpenEdgeException {
    // A single-byte read past the data throws 1002, whereas readBytes returns -1.
    if (bufpos >= size) {
      throw new OpenEdgeException(1002);
    }
    return page(bufpos).data[(int) (bufpos % pageSize)];
  }

  /**
   * Reads up to numberOfBytes, fewer at the end of the data; -1 at the end.
   */
  public int readBytes(long bufpos, byte[] bytes, int start, int numberOfBytes)
      throws OpenEdgeException {
    if (bufpos >= size) {
      return -1;
    }
    // Clamped to the bytes left, so the last read returns a short count.
    int total = (int) Math.min(numberOfBytes, size - bufpos);
    int done = 0;
    while (done < total) {
      long pos = bufpos + done;
      int offset = (int) (pos % pageSize);
      int n = Math.min(total - done, pageSize - offset);
      System.arraycopy(page(pos).data, offset, bytes, start + done, n);
      done += n;
    }
    return total;
  }

  /**
   * Takes effect while the store is empty.
   */
  public void setPageSize(int newPageSize) throws OpenEdgeException {
    // Only while empty, because a new size would move the positions of stored pages.
    if (size == 0 && pages.isEmpty() && file == null) {
      pageSize = newPageSize;
    }
  }

  public void truncate(long newSize) throws OpenEdgeException {
    // Only shrinks; a larger newSize is ignored.
    if (newSize < size) {
      size = newSize;
      if (file != null) {
        file.truncate(newSize);
      }
    }
  }

  /**
   * Turning buffering off moves the data to the temp file at once.
   */
  public void setBuffered(boolean buffered) throws OpenEdgeException {
    // Once spilled, the data stays in the file; turning buffering back on does not move it back.
    if (!buffered && file == null) {
      spill();
    }
  }

  public long size() {
    return size;
  }

  /**
   * Empties the store; it can be written again.
   */
  public void clear() throws OpenEdgeException {
    close();
  }

  /**
   * Drops the data and releases the temp file.
   */
  public void close() {
    pages.clear();
    size = 0;
    // With file and cache cleared, page() goes back to in-memory pages on the next write.
    cache = null;
    if (file != null) {
      try {
        file.release();
      } catch (IOException e) {
        // the file is gone either way
      }
      file = null;
    }
  }

  public OutputStream getOutputStream() {
    return new TempBufferOutputStream(this);
  }

  public InputStream getInputStream() {
    return new TempBufferInputStream(this);
  }
  /**
   * Writes numberOfBytes bytes at bufpos; the same as writeBytes, returning the count written.
   */
  public int write(long bufpos, byte[] newBytes, int start, int numberOfBytes)
      throws OpenEdgeException {
    return writeBytes(bufpos, newBytes, start, numberOfBytes);
  }

  /**
   * Writes all of newBytes at bufpos.
   */
  public int writeBytes(long bufpos, byte[] newBytes) throws OpenEdgeException {
    return writeBytes(bufpos, newBytes, 0, newBytes.length);
  }

  /**
   * Appends a big-endian 4-byte int at the end of the data.
   */
  public void appendInt(int value) throws OpenEdgeException {
    byte[] b = new byte[4];
    // 0x01020304 is stored as the bytes 01 02 03 04.
    for (int i = 3; i >= 0; i--) {
      b[i] = (byte) value;
      value >>>= 8;
    }
    // Written at size, so the int always follows the last byte of the data.
    writeBytes(size, b, 0, 4);
  }

  /**
   * Appends a big-endian 8-byte long at the end of the data.
   */
  public void appendLong(long value) throws OpenEdgeException {
    byte[] b = new byte[8];
    for (int i = 7; i >= 0; i--) {
      b[i] = (byte) value;
      value >>>= 8;
    }
    writeBytes(size, b, 0, 8);
  }

  /**
   * Reads the big-endian int that appendInt wrote at bufpos.
   */
  public int readInt(long bufpos) throws OpenEdgeException {
    byte[] b = readBytes(bufpos, 4);
    return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
  }

  /**
   * Reads the big-endian long that appendLong wrote at bufpos.
   */
  public long readLong(long bufpos) throws OpenEdgeException {
    byte[] b = readBytes(bufpos, 8);
    long value = 0;
    for (int i = 0; i < 8; i++) {
      value = (value << 8) | (b[i] & 0xFF);
    }
    return value;
  }

  /**
   * Reads exactly length bytes at bufpos; 1002 when the data ends before that.
   */
  public byte[] readBytes(long bufpos, int length) throws OpenEdgeException {
    byte[] b = new byte[length];
    // length 0 returns an empty array without reading, even past the end of the data.
    if (length > 0 && readBytes(bufpos, b, 0, length) != length) {
      throw new OpenEdgeException(1002);
    }
    return b;
  }

  /**
   * A stream over the whole data, from the start.
   */
  public InputStream getContents() {
    return getInputStream();
  }

  /**
   * Drops the data and releases the temp file, as close does; the store can be written again.
   */
  public void release(boolean dropFile) throws OpenEdgeException {
    close();
  }
}
