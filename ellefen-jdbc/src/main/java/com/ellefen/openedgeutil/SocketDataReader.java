package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Reads from a socket, fetching its input stream only on first use. lastCount keeps the size of
 * the last bulk read.
 */
public class SocketDataReader implements UtilDataProvider {
  private static String footprint = "$Revision: #1 $";

  private Socket socket;

  int lastCount = 1024;

  private InputStream inputStream = null;

  private int pending;

  public SocketDataReader(Socket socket) {
    this.socket = socket;
    this.pending = 0;
  }

  private final InputStream getInputStream() throws IOException {
    if (inputStream == null) {
      inputStream = socket.getInputStream();
    }
    return inputStream;
  }
  /* (non-Javadoc)
   * @see com.ellefen.openedgeutil.UtilDataProvider#readByte()
   */
  public byte readByte() throws OpenEdgeException {
    int value;
    try {
      value = getInputStream().read();
      // End of stream counts as an error here, not as a value, because the result is a plain byte.
      if (value == -1) {
        throw new OpenEdgeException(1018,
            OpenEdgeException.getMessageText(1002, ""));
      }
    } catch (InterruptedIOException ioe) {
      throw new OpenEdgeException(1029);
    } catch (IOException e) {
      throw new OpenEdgeException(1018, e.getMessage());
    }

    return (byte)value;
  }

  public int readBytes(byte [] buf, int pos, int len) throws OpenEdgeException {
    if (len <= 0) {
      return 0; // Attempt to read zero bytes
    }
    try {
      // This may return fewer bytes than len; callers must loop until they have what they need.
      lastCount = this.getInputStream().read(buf, pos, len);
      if (lastCount == -1) {
        throw new OpenEdgeException(1018,
            OpenEdgeException.getMessageText(1002, ""));
      }
    } catch (InterruptedIOException ioe) {
      throw new OpenEdgeException(1029);
    } catch (IOException e) {
      throw new OpenEdgeException(1018, e.getMessage());
    }

    return lastCount;
  }

  /**
   * Discards pending input in chunks of up to 1024 bytes while the socket reports bytes that can
   * be read without blocking. End of stream ends it, and all errors are swallowed.
   */
  public void drain() throws OpenEdgeException {
    byte[] buf = new byte[1024];
    boolean connected = true;
    InputStream stream;
    try {
      stream = socket.getInputStream();
      if (stream.available() > 0 ) {
        // Each read takes only bytes that have arrived, so it does not block; end of stream (1018)
        // ends the loop.
        while (connected && stream.available() > 0) {
          try {
            readBytes(buf, 0, buf.length);
          } catch(OpenEdgeException e) {
            if (e.getErrorCode() == 1018 || e.getErrorCode() == 1001) {
              connected =false;
            }
            else {
              throw e;
            }
          }
        }
      } 
    } catch(Exception e) {
    }

  }

  /**
   * Does nothing; the socket is not closed here.
   */
  public void close(){
  }

}
