package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Reads from a socket, fetching its input stream only on first use. lastCount keeps the size of
 * the last bulk read for drain.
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
   * Discards pending input in 1024-byte chunks while each read fills the whole chunk. It starts
   * only if bytes are available, and all errors are swallowed.
   */
  public void drain() throws OpenEdgeException {
    byte[] buf = new byte[1024];
    boolean connected = true;
    InputStream stream;
    try {
      stream = socket.getInputStream();
      if (stream.available() > 0 ) {
        // lastCount starts at 1024, so the loop runs at least once. A short read then ends it,
        // which is taken as the sign the data ran out.
        while (connected && lastCount == 1024) {
          try {
            readBytes(buf, 0, buf.length);
          } catch(OpenEdgeException e) {
            if (e.getErrorCode() == 1001) {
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
