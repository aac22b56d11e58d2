package com.ellefen.openedgeutil;

/**
 * Holds one reply frame. It puts itself between a DataReader and the provider the DataReader was
 * made with (the socket): readMessage reads a whole frame from the socket (the 16-byte header,
 * then as many body bytes as the header's length field at offset 4 says) and the DataReader then
 * reads its primitives from that frame. Reading past the end of the frame is an error; bytes of a
 * frame that are not read are dropped by the next readMessage.
 */
public class MessageReader implements UtilDataProvider {
  private static String footprint = "$Revision: #1 $";

  /** Size of the frame header. */
  static final int HEADER_SIZE = 16;

  /** Largest body accepted; a longer length field means the stream is out of step. */
  static final int MAX_BODY = 256 * 1024 * 1024;

  private UtilDataProvider source;

  private RequestFlow flow;

  private byte[] buffer;

  private int position = 0;

  private int limit = 0;

  public MessageReader(DataReader reader) {
    // Order matters: the socket provider is taken before the reader is pointed at this object.
    // Otherwise source would be this object and reads would loop back into the frame.
    this.source = reader.getProvider();
    reader.setProvider(this);
    reader.setFrames(this);
  }

  /**
   * Uses the reply buffer of the given flow for the frames; called before the first frame
   * (ClientConnection.attachRequest).
   */
  public void attach(RequestFlow flow) {
    this.flow = flow;
    // Starts with the flow's current buffer; ensure grows it per frame.
    this.buffer = flow.getReplyBuffer(0);
  }

  private final void ensure(int needed) {
    // The flow is asked again only when the buffer is too small, so one buffer serves many frames.
    if (buffer.length < needed) {
      buffer = flow.getReplyBuffer(needed);
    }
  }

  private final void readFully(int offset, int count) throws OpenEdgeException {
    while (count > 0) {
      int read = source.readBytes(buffer, offset, count);
      if (read <= 0) {
        throw new OpenEdgeException(1018, OpenEdgeException.getMessageText(1002, ""));
      }
      offset += read;
      count -= read;
    }
  }

  /**
   * Reads the next frame from the socket and positions at its first header byte.
   *
   * @param byteSwap true when the length field is stored with its bytes reversed
   */
  void readMessage(boolean byteSwap) throws OpenEdgeException {
    // Cleared first, so if the header read fails, later reads throw instead of returning bytes of
    // the previous frame.
    position = 0;
    limit = 0;
    ensure(HEADER_SIZE);
    readFully(0, HEADER_SIZE);
    int b0 = buffer[4] & 0xFF;
    int b1 = buffer[5] & 0xFF;
    int b2 = buffer[6] & 0xFF;
    int b3 = buffer[7] & 0xFF;
    // Length bytes 00 00 01 00 give 256, or 65536 when swapped.
    int bodyLength = byteSwap ? (b3 << 24) | (b2 << 16) | (b1 << 8) | b0
                              : (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    // A set top bit shows up as a negative length. MAX_BODY is 268435456.
    if (bodyLength < 0 || bodyLength > MAX_BODY) {
      throw new OpenEdgeException(1018, "invalid message length " + bodyLength);
    }
    // Header and body must fit in one buffer, because offsets run from the frame start.
    ensure(HEADER_SIZE + bodyLength);
    readFully(HEADER_SIZE, bodyLength);
    // Set only after the whole body has arrived.
    limit = HEADER_SIZE + bodyLength;
  }

  public byte readByte() throws OpenEdgeException {
    if (position >= limit) {
      throw new OpenEdgeException(1018, OpenEdgeException.getMessageText(1002, ""));
    }
    return buffer[position++];
  }

  public int readBytes(byte[] buf, int start, int length) throws OpenEdgeException {
    // A zero length returns 0 without error, even at the end of the frame.
    if (length <= 0) {
      return 0;
    }
    // Returns only what is left in the frame; the caller's loop then fails on the next call.
    int count = Math.min(length, limit - position);
    if (count <= 0) {
      throw new OpenEdgeException(1018, OpenEdgeException.getMessageText(1002, ""));
    }
    System.arraycopy(buffer, position, buf, start, count);
    position += count;
    return count;
  }

  public void close() {
    source.close();
  }
}
