/*
 * Presents an InputStream as a Reader by turning each byte into the char with the same value, 0 to
 * 255, with no charset decoding.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ByteStreamReader extends Reader {
  private static String footprint = "$Revision: #1 $";
  InputStream stream;

  public ByteStreamReader(InputStream in) {
     this.stream = in;
  }

  public int read() throws IOException {
    return stream.read();
  }

  /**
   * Fills cbuf one byte at a time until len chars are stored or the stream ends. It returns -1
   * only when the stream ended before any byte was read, so a short count at end of stream still
   * comes back as a count.
   */
  public int read(char[] cbuf, int off, int len) throws IOException {
    if (len <= 0) {
      return 0;
    }
    int overallRead = 0;
    boolean finished = false;
    while (!finished) {
      int oneRead = read();
      if (oneRead == -1) {
        finished = true;
      } else {
        cbuf[off + overallRead] = (char) oneRead;
        overallRead++;
        if (overallRead == len) {
          finished = true;
        }
      }
    }
    if (overallRead == 0) {
      return -1;
    }
    return overallRead;
  }

  public void close() throws IOException {
    stream.close();
  }
}
