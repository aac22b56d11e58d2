package com.ellefen.openedgeutil;

/**
 * The frame buffers of one connection: the MessageWriter builds each request frame in the request
 * buffer and the MessageReader holds each reply frame in the reply buffer. Both start at the size
 * given to allocateBuffers and grow when a frame needs more room.
 */
public class RequestFlow {
  private static String footprint = "$Revision: #1 $";

  /**
   * Starts empty, so a get call before allocateBuffers still works by growing from zero.
   */
  private byte[] requestBuffer = new byte[0];

  private byte[] replyBuffer = new byte[0];

  /**
   * Allocates both buffers with the given size.
   */
  public void allocateBuffers(int size) {
    requestBuffer = new byte[size];
    replyBuffer = new byte[size];
  }

  /**
   * Returns the request buffer, enlarged (keeping its contents) to hold at least needed bytes.
   */
  byte[] getRequestBuffer(int needed) {
    requestBuffer = grow(requestBuffer, needed);
    return requestBuffer;
  }

  /**
   * Returns the reply buffer, enlarged (keeping its contents) to hold at least needed bytes.
   */
  byte[] getReplyBuffer(int needed) {
    replyBuffer = grow(replyBuffer, needed);
    return replyBuffer;
  }

  private static byte[] grow(byte[] buffer, int needed) {
    if (buffer.length >= needed) {
      return buffer;
    }
    // At least doubles, with a floor of 256: from 0 needing 10 gives 256, from 300 needing 400
    // gives 600, from 300 needing 1000 gives 1000.
    int size = Math.max(needed, Math.max(2 * buffer.length, 256));
    byte[] larger = new byte[size];
    // The result may be a new array, so callers must use the returned reference, not one fetched
    // earlier.
    System.arraycopy(buffer, 0, larger, 0, buffer.length);
    return larger;
  }
}
