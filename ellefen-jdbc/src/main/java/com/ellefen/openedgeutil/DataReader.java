package com.ellefen.openedgeutil;

/**
 * Reads the primitives of the wire protocol from a UtilDataProvider, with the widths DataWriter
 * writes them: big-endian numbers unless byte swapping is on, then with their bytes reversed.
 * readMessage reads the next reply frame through the MessageReader attached to this reader, and
 * the other methods then read from that frame.
 */
public class DataReader {
  private static String footprint = "$Revision: #1 $";

  private UtilDataProvider provider;

  /**
   * readMessage needs a MessageReader set here first; the MessageReader constructor does that.
   */
  private MessageReader frames = null;

  private boolean byteSwap = false;

  private Transliterator codec = null;

  /**
   * Holds the bytes of one number; 8 fits the widest, a long or double.
   */
  private final byte[] scratch = new byte[8];

  public DataReader(UtilDataProvider provider) {
    this.provider = provider;
  }

  UtilDataProvider getProvider() {
    return provider;
  }

  void setProvider(UtilDataProvider provider) {
    this.provider = provider;
  }

  void setFrames(MessageReader frames) {
    this.frames = frames;
  }

  /**
   * From now on the bytes of every number are read in reverse (little-endian) order.
   */
  public void enableByteSwap() {
    byteSwap = true;
  }

  /**
   * From now on numbers are read big-endian.
   */
  public void disableByteSwap() {
    byteSwap = false;
  }

  /**
   * Returns the codec strings are decoded with (UTF-8).
   */
  public Transliterator getCodec() throws OpenEdgeException {
    if (codec == null) {
      codec = new Utf8Transliterator();
    }
    return codec;
  }

  /**
   * Reads the next whole frame and positions at its first header byte.
   */
  public void readMessage() throws OpenEdgeException {
    frames.readMessage(byteSwap);
  }

  /**
   * Reads exactly length bytes into buf; returns length.
   */
  public int read(byte[] buf, int start, int length) throws OpenEdgeException {
    int done = 0;
    // A provider may return fewer bytes than asked, so loop until all have arrived. A count of 0
    // or less means the data ended early, and that is an error rather than a short result.
    while (done < length) {
      int count = provider.readBytes(buf, start + done, length - done);
      if (count <= 0) {
        throw new OpenEdgeException(1018, OpenEdgeException.getMessageText(1002, ""));
      }
      done += count;
    }
    return length;
  }

  public byte[] readBytes(int length) throws OpenEdgeException {
    if (length < 0) {
      throw new OpenEdgeException(1018, "invalid length " + length);
    }
    byte[] bytes = new byte[length];
    read(bytes, 0, length);
    return bytes;
  }

  /**
   * Skips count bytes; a count of 0 or less skips nothing.
   */
  public void skip(int count) throws OpenEdgeException {
    // The buffer is at most 1024 bytes and is reused per step: skip(2500) reads 1024, 1024, then
    // 452. A negative count gives an empty array and the loop never runs.
    byte[] discard = new byte[Math.min(Math.max(count, 0), 1024)];
    while (count > 0) {
      int step = Math.min(count, discard.length);
      read(discard, 0, step);
      count -= step;
    }
  }

  private final long readNumber(int size) throws OpenEdgeException {
    read(scratch, 0, size);
    long value = 0;
    for (int i = 0; i < size; i++) {
      // With byteSwap the last byte read is the most significant: bytes 01 02 give 0x0102 normally
      // and 0x0201 swapped.
      int index = byteSwap ? size - 1 - i : i;
      // The mask stops a byte of 0x80 or more from sign-extending into the higher bits.
      value = (value << 8) | (scratch[index] & 0xFF);
    }
    return value;
  }

  public byte readByte() throws OpenEdgeException {
    return provider.readByte();
  }

  public int readUnsignedByte() throws OpenEdgeException {
    return provider.readByte() & 0xFF;
  }

  public short readShort() throws OpenEdgeException {
    // The cast restores the sign (FF FF gives -1); readUnsignedShort keeps it as 65535.
    return (short) readNumber(2);
  }

  public int readUnsignedShort() throws OpenEdgeException {
    return (int) readNumber(2);
  }

  public int readInt() throws OpenEdgeException {
    return (int) readNumber(4);
  }

  public long readUnsignedInt() throws OpenEdgeException {
    // Kept as a long, so the range is 0..4294967295 rather than a negative int.
    return readNumber(4);
  }

  public long readLong() throws OpenEdgeException {
    return readNumber(8);
  }

  public float readFloat() throws OpenEdgeException {
    return Float.intBitsToFloat((int) readNumber(4));
  }

  public double readDouble() throws OpenEdgeException {
    return Double.longBitsToDouble(readNumber(8));
  }

  /**
   * Reads length bytes and decodes them with the codec.
   */
  public String readString(int length) throws OpenEdgeException {
    // readBytes rejects a negative length before the codec sees it.
    byte[] bytes = readBytes(length);
    return getCodec().decode(bytes, 0, length);
  }
}
