/*
 * Converts between chars and single bytes through a 256-entry table loaded from a resource.
 * Decoding looks up each byte's char, and encoding searches the table for the char, falling back
 * to the substitution byte. Every char maps to one byte and every byte to one char, so byte and
 * char counts match in encode, decode and both stream wrappers.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Single-byte transliterator driven by a table of the 256 chars that the byte values stand for.
 * A table resource "<code page>.t", next to ResourceAnchor, holds those chars as 256 big-endian
 * 16-bit units. Chars outside the table encode as the substitution byte.
 */
public class TableTransliterator extends Transliterator {
  private static String footprint = "$Revision: #1 $";

  protected char[] decodeTable;

  protected byte substitution;

  public TableTransliterator(String tableName) throws OpenEdgeException {
    // Tables loaded by name use '?' as the substitution byte.
    this(tableName, readTable(tableName), (byte) '?');
  }

  public TableTransliterator(String codepageName, char[] decodeTable, byte substitution) {
    this.decodeTable = decodeTable;
    this.substitution = substitution;
    allocateDefaultBuffers();
  }

  /**
   * The table transliterator for the code page, or null when no table for it is shipped.
   */
  public static TableTransliterator tryCreate(String codepageName) {
    try {
      // Any failure to find or read the table, reported as error 1007, gives null.
      return new TableTransliterator(codepageName + ".t");
    } catch (OpenEdgeException e) {
      return null;
    }
  }

  private static char[] readTable(String tableName) throws OpenEdgeException {
    try (InputStream in = ResourceAnchor.class.getResourceAsStream(tableName)) {
      if (in == null) {
        throw new OpenEdgeException(1007, tableName);
      }
      byte[] raw = in.readAllBytes();
      // A table must be exactly 512 bytes, two per byte value; a shorter or longer resource is
      // rejected.
      if (raw.length != 512) {
        throw new OpenEdgeException(1007, tableName);
      }
      char[] table = new char[256];
      for (int i = 0; i < 256; i++) {
        // Byte value i decodes to the char built from raw bytes 2i (high) and 2i+1 (low); raw
        // bytes 0x00 0x41 at positions 130 and 131 make byte 65 decode to 'A'.
        table[i] = (char) (((raw[2 * i] & 0xFF) << 8) | (raw[2 * i + 1] & 0xFF));
      }
      return table;
    } catch (IOException e) {
      throw new OpenEdgeException(1007, tableName);
    }
  }

  public int getMaxBytesPerChar() {
    return 1;
  }

  public int getMaxCharsPerByte() {
    return 1;
  }

  private byte encodeChar(char c) {
    // The search runs from 0 up, so a char that several byte values decode to encodes as the
    // lowest of them.
    for (int b = 0; b < 256; b++) {
      if (decodeTable[b] == c) {
        return (byte) b;
      }
    }
    return substitution;
  }

  public byte[] encode(char[] inputChars, int offset, int nbrInputChars) {
    byte[] bytes = new byte[nbrInputChars];
    for (int i = 0; i < nbrInputChars; i++) {
      bytes[i] = encodeChar(inputChars[offset + i]);
    }
    return bytes;
  }

  public byte[] encode(String value) {
    return encode(value.toCharArray(), 0, value.length());
  }

  public byte[] encodeChecked(String value, int[] valueLength) {
    // The reported length is the char count, which equals the byte count here.
    valueLength[0] = value.length();
    return encode(value);
  }

  public void transcodeTo(Reader inputReader, int nbrBytesToTranslate, OutputStream outputStream)
      throws OpenEdgeException {
    transcodeInChunks(inputReader, nbrBytesToTranslate, outputStream);
  }

  public String decode(byte[] rawBytes, int offset, int nbrRawBytes) {
    if (nbrRawBytes == 0) {
      return emptyString;
    }
    char[] chars = new char[nbrRawBytes];
    for (int i = 0; i < nbrRawBytes; i++) {
      chars[i] = decodeTable[rawBytes[offset + i] & 0xFF];
    }
    return new String(chars);
  }

  public Reader wrapReader(final InputStream origStream) {
    return new Reader() {
      public int read(char[] cbuf, int off, int len) throws IOException {
        byte[] bytes = new byte[len];
        // At end of stream count is -1, so the loop does nothing and -1 goes back to the reader's
        // caller.
        int count = origStream.read(bytes, 0, len);
        for (int i = 0; i < count; i++) {
          cbuf[off + i] = decodeTable[bytes[i] & 0xFF];
        }
        return count;
      }

      public void close() throws IOException {
        origStream.close();
      }
    };
  }

  /**
   * The decoded chars of the stream as big-endian UTF-16 bytes.
   */
  public InputStream wrapStream(final InputStream origStream, int pageSize) {
    return new InputStream() {
      public int read() throws IOException {
        throw new IOException("Single byte reads are not supported by this InputStream derivative");
      }

      public int read(byte[] buffer, int off, int len) throws IOException {
        // Only half the room is asked for in bytes, since each becomes two: len 7 reads up to 3
        // bytes and fills 6, and len 1 returns 0 without reading.
        int siz = len / 2;
        if (siz == 0) {
          return 0;
        }
        byte[] bytes = new byte[siz];
        int count = origStream.read(bytes, 0, siz);
        if (count == -1) {
          return -1;
        }
        for (int i = 0; i < count; i++) {
          char c = decodeTable[bytes[i] & 0xFF];
          buffer[off + 2 * i] = (byte) (c >>> 8);
          buffer[off + 2 * i + 1] = (byte) c;
        }
        return count << 1;
      }

      public void close() throws IOException {
        origStream.close();
      }
    };
  }
}
