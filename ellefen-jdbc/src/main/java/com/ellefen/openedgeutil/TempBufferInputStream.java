/*
 * Reads a UtilTempBuffer as an InputStream by keeping its own position and passing it to the
 * buffer's positional reads. The length is the buffer size taken at construction and again on
 * reset. OpenEdgeException is rethrown as IOException with its message. A NullPointerException,
 * such as one raised after close clears the buffer, becomes message 1017.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;

public class TempBufferInputStream extends InputStream 
{
  private static String footprint = "$Revision: #1 $";
  private UtilTempBuffer buffer;
  private int position;
  private int markPosition = 0;
  private long length;

  public TempBufferInputStream(UtilTempBuffer buffer)
  {
    this.buffer = buffer;
    this.position = 0;
    this.length = buffer.size();
  }

  public int read() throws IOException {

    if ( position == length ) {
      return -1;
    }

    try {
      byte b = buffer.readByte(position);
      position++;
      // Masking returns the byte as 0 to 255, so a stored byte of -1 is not taken for end of
      // stream.
      return (b & 0xFF);
    } catch ( OpenEdgeException e ) {
      throw new IOException( e.getMessage() );
    } catch (NullPointerException npe) {
      throw new IOException(errorMessage(1017));
    }
  }

  public int read(byte[] b) throws IOException {
    return read( b, 0, b.length );
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if ( position == length ) {
      return -1;
    }
    try {
      int bytesRead = buffer.readBytes(position, b, off, len);
      // The position advances by the count that readBytes reports, not by len.
      position += bytesRead;
      return bytesRead;
    } catch ( OpenEdgeException e ) {
      throw new IOException( e.getMessage() );
    } catch (NullPointerException npe) {
      throw new IOException(errorMessage(1017));
    }
  }

  public void close() throws IOException {
    buffer = null;
    // After close, a position of -1 never equals a length of 0, so read goes on to the null buffer
    // and reports message 1017.
    position = -1;
    length = 0;
  }

  public void reset() {
    position = markPosition;
    // The size is re-read, so bytes written to the buffer since construction become readable after
    // a reset.
    length = buffer.size();
  }

  public void mark(int readlimit) {
    this.markPosition = position;
  }

  public boolean markSupported() {
    return true;
  }
  private final String errorMessage(int messageNumber) {
    return new OpenEdgeException(messageNumber).getMessage();
  }
}
