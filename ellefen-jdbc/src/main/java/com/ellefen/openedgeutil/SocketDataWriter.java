/*
 * Writes bytes to a socket's output stream, which is fetched on first use and then reused. Every
 * I/O failure becomes an OpenEdgeException with code 1018, so UtilDataConsumer callers see one
 * error type.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketDataWriter implements UtilDataConsumer {
  private static String footprint = "$Revision: #1 $";

  private Socket socket;

  private OutputStream outputStream = null;

  public SocketDataWriter(Socket socket) {
    this.socket = socket;
  }

  private final OutputStream getOutputStream() throws IOException {
    if (outputStream == null) {
      outputStream = socket.getOutputStream();
    }
    return outputStream;
  }

  public void writeByte(byte value) throws OpenEdgeException {
    try {
      getOutputStream().write(value);
    } catch (InterruptedIOException ioe) {
      String message = OpenEdgeException.getMessageText(1033,
          (String) null);
      throw new OpenEdgeException(1018, message);
    } catch (IOException e) {
      throw new OpenEdgeException(1018, e.getMessage());
    }
  }

  public void writeBytes(byte [] value, int start, int length) throws OpenEdgeException {
    // A zero or negative length writes nothing and does not fetch the stream.
    if (length <= 0) {
      return;
    }
    try { 
      getOutputStream().write(value,start,length);
    } catch (InterruptedIOException ioe) {
      String message = OpenEdgeException.getMessageText(1033,
          (String) null);
      throw new OpenEdgeException(1018, message);
    } catch (IOException e) {
      throw new OpenEdgeException(1018, e.getMessage());
    }
  }

  /**
   * The stream is fetched here too if nothing has been written yet. An interrupted flush falls to
   * the IOException branch and carries its own message.
   */
  public void flush() throws OpenEdgeException {
    try { 
      getOutputStream().flush();
    } catch (IOException e) {
      throw new OpenEdgeException(1018, e.getMessage());
    }
  }

}
