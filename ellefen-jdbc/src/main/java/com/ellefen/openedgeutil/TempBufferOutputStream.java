/*
 * Writes into a UtilTempBuffer at a position it keeps itself, advancing by the count returned by
 * writeByte or writeBytes. A negative count is taken by its absolute value, and a count of zero
 * means the buffer is full and raises an IOException with message 1023. Buffer errors are rethrown
 * as IOException. A NullPointerException, such as one raised after close sets the buffer to null,
 * becomes message 1017.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.OutputStream;

public class TempBufferOutputStream extends OutputStream
{
  private static String footprint = "$Revision: #1 $";
  private UtilTempBuffer buffer;
  private int position;

  public TempBufferOutputStream(UtilTempBuffer buffer)
  {
    this.buffer = buffer;
    this.position = 0;
  }

  public void write(int b) throws IOException {
    try {
      // The cast keeps only the low 8 bits, so write(0x1FF) stores 0xFF.
      int bytesWritten = buffer.writeByte(position, (byte)b);
      if (bytesWritten < 0) {
        // For example, a return of -1 still advances the position by one byte.
        bytesWritten = -bytesWritten;
      }
      position += bytesWritten;
      if (bytesWritten == 0) {
        throw new IOException(errorMessageWithText(1023,
                "The temp buffer is full"));
      }
    } catch ( OpenEdgeException e ) {
      throw new IOException( e.getMessage() );
    } catch (NullPointerException npe) {
      throw new IOException(errorMessage(1017));
    }
  }

  public void write(byte[] b) throws IOException {
    write( b, 0, b.length );
  }

  public void write(byte[] b, int off, int len) throws IOException {
    try {
      int bytesWritten = buffer.writeBytes(position, b, off, len);
      if (bytesWritten < 0) {
        bytesWritten = -bytesWritten;
      }
      position += bytesWritten;
      // A zero count is reported as full whatever len was, so the outcome of a zero-length write
      // depends on what writeBytes returns for it.
      if (bytesWritten == 0) {
        throw new IOException(errorMessageWithText(1023,
                "The temp buffer is full"));
      }
    } catch ( OpenEdgeException e ) {
      throw new IOException( e.getMessage() );
    } catch (NullPointerException npe) {
      throw new IOException(errorMessage(1017));
    }
  }

  public void close() throws IOException {
    buffer = null;
    position = -1;
  }

  private final String errorMessage(int messageNumber) {
    return new OpenEdgeException(messageNumber).getMessage();
  }

  private final String errorMessageWithText(int messageNumber, String text) {
    return new OpenEdgeException(messageNumber, text).getMessage();
  }
}
