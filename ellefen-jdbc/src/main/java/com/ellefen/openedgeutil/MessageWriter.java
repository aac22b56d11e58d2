package com.ellefen.openedgeutil;

/**
 * Collects one request frame and sends it in a single write. It puts itself between a DataWriter
 * and the consumer the DataWriter was made with (the socket): every primitive the DataWriter
 * writes lands in the frame buffer, and the DataWriter's flush sends the whole frame (up to the
 * furthest byte written, whatever the current position) to the socket.
 */
public class MessageWriter implements FrameWriter, UtilDataConsumer {
  private static String footprint = "$Revision: #1 $";

  private UtilDataConsumer sink;

  private RequestFlow flow;

  private byte[] buffer;

  private int position = 0;

  private int length = 0;

  public MessageWriter(DataWriter writer) {
    // Same order as MessageReader: take the socket consumer before redirecting the writer to this
    // object.
    this.sink = writer.getConsumer();
    writer.setConsumer(this);
  }

  /**
   * Uses the request buffer of the given flow for the frames; called before the first frame
   * (ClientConnection.attachRequest).
   */
  public void attach(RequestFlow flow) {
    this.flow = flow;
    this.buffer = flow.getRequestBuffer(0);
  }

  public void reset() {
    position = 0;
    length = 0;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) throws OpenEdgeException {
    // position may reach length but not go past it, so patching never leaves a gap of unwritten
    // bytes.
    if (position < 0 || position > length) {
      throw new OpenEdgeException(1018, "frame position " + position + " outside 0.." + length);
    }
    this.position = position;
  }

  private final void ensure(int needed) {
    if (buffer.length < needed) {
      buffer = flow.getRequestBuffer(needed);
    }
  }

  public void writeByte(byte value) throws OpenEdgeException {
    ensure(position + 1);
    buffer[position++] = value;
    // Overwriting after moving back never shrinks length; the frame keeps its furthest byte.
    if (position > length) {
      length = position;
    }
  }

  public void writeBytes(byte[] value, int start, int count) throws OpenEdgeException {
    // Nothing to copy, and no buffer growth is requested.
    if (count <= 0) {
      return;
    }
    ensure(position + count);
    System.arraycopy(value, start, buffer, position, count);
    position += count;
    if (position > length) {
      length = position;
    }
  }

  /**
   * Sends the frame to the socket and starts a new one.
   */
  public void flush() throws OpenEdgeException {
    // An empty frame sends no bytes, but the socket is still flushed.
    if (length > 0) {
      sink.writeBytes(buffer, 0, length);
    }
    sink.flush();
    // Reached only if sending succeeded, so a failed send keeps the frame.
    reset();
  }
}
