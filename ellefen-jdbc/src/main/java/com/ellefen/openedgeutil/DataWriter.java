package com.ellefen.openedgeutil;

/**
 * Writes the primitives of the wire protocol to a UtilDataConsumer: one byte for write(byte) and
 * write(int), two for writeShort, four for writeInt and write(float), eight for write(long) and
 * write(double). Numbers are big-endian unless byte swapping is on, in which case the bytes of
 * each number are written in reverse order. Strings and character arrays are written as a 4-byte
 * byte count followed by their UTF-8 bytes.
 */
public class DataWriter {
  private static String footprint = "$Revision: #1 $";

  private UtilDataConsumer consumer;

  private boolean byteSwap = false;

  private Transliterator codec = null;

  private final byte[] scratch = new byte[8];

  public DataWriter(UtilDataConsumer consumer) {
    this.consumer = consumer;
  }

  UtilDataConsumer getConsumer() {
    return consumer;
  }

  void setConsumer(UtilDataConsumer consumer) {
    this.consumer = consumer;
  }

  /**
   * From now on the bytes of every number are written in reverse (little-endian) order.
   */
  public void enableByteSwap() {
    byteSwap = true;
  }

  /**
   * From now on numbers are written big-endian.
   */
  public void disableByteSwap() {
    byteSwap = false;
  }

  public boolean isByteOrderReversed() {
    return byteSwap;
  }

  /**
   * Returns the codec strings are encoded with (UTF-8).
   */
  public Transliterator getCodec() throws OpenEdgeException {
    if (codec == null) {
      codec = new Utf8Transliterator();
    }
    return codec;
  }

  private final void writeNumber(long value, int size) throws OpenEdgeException {
    for (int i = 0; i < size; i++) {
      // Without byteSwap byte 0 takes the highest bits: writeShort(0x0102) gives 01 02, and 02 01
      // when swapped.
      int shift = byteSwap ? 8 * i : 8 * (size - 1 - i);
      // The cast keeps the low 8 bits of the shifted value, so negative values need no special
      // case.
      scratch[i] = (byte) (value >> shift);
    }
    consumer.writeBytes(scratch, 0, size);
  }

  /** Writes one byte. */
  public void write(byte value) throws OpenEdgeException {
    consumer.writeByte(value);
  }

  /** Writes the low eight bits of value as one byte. */
  public void write(int value) throws OpenEdgeException {
    // Higher bits are dropped: write(0x1FF) sends FF.
    consumer.writeByte((byte) value);
  }

  /** Writes two bytes. */
  public void writeShort(int value) throws OpenEdgeException {
    // Only the low 16 bits of value are written.
    writeNumber(value, 2);
  }

  /** Writes four bytes. */
  public void writeInt(int value) throws OpenEdgeException {
    writeNumber(value, 4);
  }

  /** Writes eight bytes. */
  public void write(long value) throws OpenEdgeException {
    writeNumber(value, 8);
  }

  /** Writes the IEEE 754 bits of value as four bytes. */
  public void write(float value) throws OpenEdgeException {
    writeNumber(Float.floatToIntBits(value), 4);
  }

  /** Writes the IEEE 754 bits of value as eight bytes. */
  public void write(double value) throws OpenEdgeException {
    writeNumber(Double.doubleToLongBits(value), 8);
  }

  public void write(byte[] value, int start, int length) throws OpenEdgeException {
    consumer.writeBytes(value, start, length);
  }

  public void writeBytes(byte[] value) throws OpenEdgeException {
    consumer.writeBytes(value, 0, value.length);
  }

  /** Writes count copies of value. */
  public void fill(byte value, int count) throws OpenEdgeException {
    // A count of 0 or less writes nothing.
    for (int i = 0; i < count; i++) {
      consumer.writeByte(value);
    }
  }

  /**
   * Writes the encoded length of s as four bytes, then its encoded bytes; null is written as an
   * empty string. Returns the number of encoded bytes.
   */
  public int write(String s) throws OpenEdgeException {
    // null and "" both give a length of 0, so the reader cannot tell them apart.
    byte[] bytes = (s == null) ? new byte[0] : getCodec().encode(s);
    // The prefix counts encoded bytes, not characters: "abc" gives 00 00 00 03 61 62 63 without
    // swapping.
    writeInt(bytes.length);
    consumer.writeBytes(bytes, 0, bytes.length);
    return bytes.length;
  }

  /**
   * Same as write(String) for a character array.
   */
  public int write(char[] s) throws OpenEdgeException {
    byte[] bytes = (s == null) ? new byte[0] : getCodec().encode(s, 0, s.length);
    writeInt(bytes.length);
    consumer.writeBytes(bytes, 0, bytes.length);
    return bytes.length;
  }

  /**
   * Sends what was written (for a MessageWriter consumer: the whole frame).
   */
  public void flush() throws OpenEdgeException {
    consumer.flush();
  }
}
