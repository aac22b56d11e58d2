/*
 * Checks that ChunkedByteBuffer gives back exactly the bytes written to it, whether it was built
 * with no argument or with 4096. Each test writes through getOutputStream(), then reads through
 * getInputStream() or by position. It also checks truncation and what a stream does after close().
 */
package com.ellefen.openedgeutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.jupiter.api.Test;

class ChunkedByteBufferTest {
  private static byte[] pattern(int length) {
    byte[] data = new byte[length];
    for (int i = 0; i < length; i++) {
      // The byte value depends on i and on i / 251, so bytes moved or repeated across a boundary
      // break the array compare.
      data[i] = (byte) (i * 31 + i / 251);
    }
    return data;
  }

  /**
   * Needs data.length > 1000: it writes one array slice, one single byte, then the rest from
   * offset 1001, so all three write paths fill one buffer.
   */
  private static void roundTrip(ChunkedByteBuffer buffer, byte[] data) throws IOException {
    OutputStream out = buffer.getOutputStream();
    out.write(data, 0, 1000);
    out.write(data[1000]);
    out.write(data, 1001, data.length - 1001);
    out.close();
    assertEquals(data.length, buffer.size());

    InputStream in = buffer.getInputStream();
    byte[] back = in.readAllBytes();
    assertArrayEquals(data, back);
    // After readAllBytes, a further read must still report end of data.
    assertEquals(-1, in.read());
  }

  @Test
  void streamsCarryManyPagesInMemory() throws Exception {
    ChunkedByteBuffer buffer = new ChunkedByteBuffer();
    // 3 * 4096 + 17 = 12305 bytes.
    roundTrip(buffer, pattern(3 * 4096 + 17));
    buffer.close();
  }

  @Test
  void pagesPastTheMemoryLimitGoToATempFile() throws Exception {
    ChunkedByteBuffer buffer = new ChunkedByteBuffer(4096);
    byte[] data = pattern(5 * 4096 + 5);
    roundTrip(buffer, data);

    // random access across pages of the file after the streams
    assertEquals(data[4096 * 2 + 7], buffer.readByte(4096 * 2 + 7));
    // Bytes 4000..8999 cross the 4096 and 8192 offsets, so one read spans three 4096-byte ranges.
    byte[] middle = new byte[5000];
    assertEquals(5000, buffer.readBytes(4000, middle, 0, 5000));
    for (int i = 0; i < 5000; i++) {
      assertEquals(data[4000 + i], middle[i]);
    }
    buffer.truncate(10);
    assertEquals(10, buffer.size());
    // Position 10 now equals size(), so a read there returns -1.
    assertEquals(-1, buffer.readBytes(10, middle, 0, 1));
    buffer.close();
  }

  @Test
  void closedStreamsReportTheClosedError() throws Exception {
    ChunkedByteBuffer buffer = new ChunkedByteBuffer();
    OutputStream out = buffer.getOutputStream();
    out.close();
    IOException e = assertThrows(IOException.class, () -> out.write(1));
    assertEquals(OpenEdgeException.getMessageText(1017, null), e.getMessage());
  }
}
