/*
 * Converts between Java text and bytes in one character set that the VM looks up by name. An
 * unknown or malformed name fails construction with OpenEdgeException 1007. Encoding uses
 * String.getBytes and decoding uses the String constructor or an InputStreamReader, all with that
 * charset, while transcodeTo hands its work to the inherited transcodeInChunks. wrapStream decodes
 * a byte stream and gives its characters back as big-endian UTF-16 bytes, one page-sized chunk at
 * a time.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Transliterator over a character set of the Java VM, named as the VM knows it (e.g. MS932,
 * Cp1252).
 */
public class VmTransliterator extends Transliterator {
  private static String footprint = "$Revision: #1 $";

  protected Charset charset;

  private int maxBytesPerChar;

  public VmTransliterator(String charsetName) throws OpenEdgeException {
    try {
      // Charset.forName reports both unsupported and malformed names as IllegalArgumentException
      // subclasses, so this one catch maps either case to error 1007.
      charset = Charset.forName(charsetName);
    } catch (IllegalArgumentException e) {
      throw new OpenEdgeException(1007, charsetName);
    }
    CharsetEncoder encoder = charset.newEncoder();
    // The encoder reports a float, so rounding up never undercounts: a reported 3.0 gives 3, and
    // 1.1 would give 2.
    maxBytesPerChar = (int) Math.ceil(encoder.maxBytesPerChar());
    allocateDefaultBuffers();
  }

  public int getMaxBytesPerChar() {
    return maxBytesPerChar;
  }

  public int getMaxCharsPerByte() {
    return 1;
  }

  public byte[] encode(char[] inputChars, int offset, int nbrInputChars) {
    return new String(inputChars, offset, nbrInputChars).getBytes(charset);
  }

  public byte[] encode(String value) {
    return value.getBytes(charset);
  }

  public byte[] encodeChecked(String value, int[] valueLength) {
    byte[] bytes = value.getBytes(charset);
    // The caller must pass an array with at least one element, and element 0 receives the encoded
    // byte count.
    valueLength[0] = bytes.length;
    return bytes;
  }

  public void transcodeTo(Reader inputReader, int nbrBytesToTranslate, OutputStream outputStream)
      throws OpenEdgeException {
    transcodeInChunks(inputReader, nbrBytesToTranslate, outputStream);
  }

  public String decode(byte[] rawBytes, int offset, int nbrRawBytes) {
    // Zero bytes return the inherited emptyString without building a new String.
    if (nbrRawBytes == 0) {
      return emptyString;
    }
    return new String(rawBytes, offset, nbrRawBytes, charset);
  }

  public Reader wrapReader(InputStream origStream) {
    return new InputStreamReader(origStream, charset);
  }

  /**
   * The decoded characters of the stream as big-endian UTF-16 bytes, as the other
   * transliterators' streams give them.
   */
  public InputStream wrapStream(InputStream origStream, final int pageSize) {
    final Reader reader = wrapReader(origStream);
    return new InputStream() {
      private byte[] pending = new byte[0];
      private int pos;

      public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
      }

      public int read(byte[] buffer, int off, int len) throws IOException {
        if (pos == pending.length) {
          // Each refill asks for half of pageSize in chars because every UTF-16 char becomes two
          // bytes. For example, pageSize 4096 reads up to 2048 chars, which is at most 4096 bytes.
          // The max keeps at least one char for a pageSize of 0 or 1.
          char[] chars = new char[Math.max(1, pageSize / 2)];
          int count = reader.read(chars, 0, chars.length);
          if (count == -1) {
            return -1;
          }
          pending = new String(chars, 0, count).getBytes(StandardCharsets.UTF_16BE);
          pos = 0;
        }
        // A call returns at most what is left of the current chunk, so it can return fewer bytes
        // than len; a refill happens only once the chunk is used up.
        int n = Math.min(len, pending.length - pos);
        System.arraycopy(pending, pos, buffer, off, n);
        pos += n;
        return n;
      }

      public void close() throws IOException {
        reader.close();
      }
    };
  }
}
