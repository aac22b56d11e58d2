package com.ellefen.openedgeutil;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Protocol trace (DDTDBG.PROTOCOLTRACEENABLE=true): wraps a connected socket so that every block
 * of bytes sent or received is written in hex to the driver's debug log (a DebugLogger with a
 * console sink). The wrapper passes the socket calls the driver makes (streams, close, timeouts,
 * TCP_NODELAY, SO_LINGER) to the wrapped socket.
 */
public class ProtocolTracer {
  private static String footprint = "$Revision: #1 $";

  /**
   * Returns a socket that traces the traffic of socket.
   */
  public static Socket traceSocket(Socket socket, Properties props) {
    // Each traced socket gets its own logger writing to the console.
    DebugLogger logger = new DebugLogger();
    logger.addSink(new ConsoleSink());
    return new TracedSocket(socket, logger);
  }

  /**
   * Logs one block as "label length:" followed by lines of 16 hex bytes.
   */
  static void dump(DebugLogger logger, String label, byte[] data, int offset, int length) {
    StringBuilder text = new StringBuilder();
    text.append(label).append(' ').append(length).append(" bytes");
    for (int i = 0; i < length; i++) {
      // A new line every 16 bytes: 20 bytes give a line of 16 and a line of 4.
      if (i % 16 == 0) {
        text.append("\n  ");
      }
      int b = data[offset + i] & 0xFF;
      // Two lowercase hex digits per byte: 0x0A gives "0a".
      text.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xF, 16)).append(' ');
    }
    logger.log(text.toString());
  }

  /**
   * Only the methods overridden below reach the wrapped socket; any other call acts on this
   * unconnected Socket.
   */
  private static final class TracedSocket extends Socket {
    private final Socket socket;
    private final DebugLogger logger;
    private InputStream in;
    private OutputStream out;

    TracedSocket(Socket socket, DebugLogger logger) {
      this.socket = socket;
      this.logger = logger;
    }

    public synchronized InputStream getInputStream() throws IOException {
      // Wrapped once and reused, so every read goes through the same tracing stream.
      if (in == null) {
        in = new FilterInputStream(socket.getInputStream()) {
          public int read() throws IOException {
            int b = super.read();
            // End of stream (-1) is not logged.
            if (b >= 0) {
              dump(logger, "received", new byte[] { (byte) b }, 0, 1);
            }
            return b;
          }

          public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            // Reads of 0 bytes or end of stream are not logged.
            if (n > 0) {
              dump(logger, "received", b, off, n);
            }
            return n;
          }
        };
      }
      return in;
    }

    public synchronized OutputStream getOutputStream() throws IOException {
      if (out == null) {
        out = new FilterOutputStream(socket.getOutputStream()) {
          public void write(int b) throws IOException {
            // Logged before writing, so the block appears even when the write fails.
            dump(logger, "sent", new byte[] { (byte) b }, 0, 1);
            // Writes to the wrapped stream directly. FilterOutputStream's array write calls
            // write(int) per byte, so going through it would log every byte a second time.
            super.out.write(b);
          }

          public void write(byte[] b, int off, int len) throws IOException {
            dump(logger, "sent", b, off, len);
            super.out.write(b, off, len);
          }
        };
      }
      return out;
    }

    public void close() throws IOException {
      // Closes the wrapped socket; the wrapper itself was never connected.
      socket.close();
    }

    public void setSoTimeout(int timeout) throws SocketException {
      socket.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
      return socket.getSoTimeout();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
      socket.setTcpNoDelay(on);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
      socket.setSoLinger(on, linger);
    }
  }
}
