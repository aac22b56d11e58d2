/*
 * Checks the Transliterator that forName picks for a code-page name. Its encode and decode must
 * match the JDK charsets. wrapReader must yield chars, and wrapStream must always yield UTF-16BE
 * bytes. The tests also feed sources that hand out few bytes per read, and check one StringUtil
 * trimming rule.
 */
package com.ellefen.openedgeutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class TransliteratorTest {
  /**
   * Mixes 2-byte UTF-8 chars, 3-byte ones (the euro sign and two CJK chars) and a surrogate pair
   * that takes 4 UTF-8 bytes.
   */
  private static final String TEXT = "Gr\u00fc\u00dfe \u20ac \u65e5\u672c \uD83D\uDE00 end";

  private static String readAll(Reader reader) throws Exception {
    StringBuilder out = new StringBuilder();
    // A 3-char buffer forces many reads and can split the surrogate pair between two reads. The
    // loop ends on any count of 0 or less.
    char[] buf = new char[3];
    for (int n; (n = reader.read(buf, 0, buf.length)) > 0; ) {
      out.append(buf, 0, n);
    }
    return out.toString();
  }

  private static byte[] readAll(InputStream in, int chunk) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[chunk];
    // Only -1 ends this loop; a read of 0 bytes just loops again.
    for (int n; (n = in.read(buf, 0, chunk)) >= 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /** A stream that hands out at most 3 bytes a read, as a network stream may. */
  private static InputStream inThrees(byte[] bytes) {
    return new FilterInputStream(new ByteArrayInputStream(bytes)) {
      @Override
      public int read(byte[] b, int off, int len) throws java.io.IOException {
        // With a 3-byte cap, a UTF-16 source arrives with half a char at the end of every other
        // read.
        return super.read(b, off, Math.min(len, 3));
      }
    };
  }

  @Test
  void utf8RoundTripsMultiByteAndSurrogatePairs() throws Exception {
    Transliterator utf8 = Transliterator.forName("UTF-8", new Properties());
    assertInstanceOf(Utf8Transliterator.class, utf8);
    byte[] bytes = utf8.encode(TEXT);
    assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), bytes);
    // decode gets an offset and a length, here the whole array.
    assertEquals(TEXT, utf8.decode(bytes, 0, bytes.length));
    assertEquals(TEXT, readAll(utf8.wrapReader(new ByteArrayInputStream(bytes))));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The count is TEXT.length() in UTF-16 units, so the surrogate pair counts as 2.
    utf8.transcodeTo(new StringReader(TEXT), TEXT.length(), out);
    assertArrayEquals(bytes, out.toByteArray());
  }

  @Test
  void utf8RejectsATruncatedSequence() throws Exception {
    // The spelling without a hyphen must resolve too.
    Transliterator utf8 = Transliterator.forName("UTF8", new Properties());
    byte[] bytes = "\u20ac".getBytes(StandardCharsets.UTF_8);
    // The euro sign takes 3 UTF-8 bytes; decoding only 2 leaves an incomplete sequence, which must
    // throw.
    assertThrows(OpenEdgeException.class, () -> utf8.decode(bytes, 0, 2));
  }

  @Test
  void ucs2RoundTripsInBothByteOrders() throws Exception {
    Transliterator ucs2 = Transliterator.forName("UTF-16", new Properties());
    assertInstanceOf(Utf16Transliterator.class, ucs2);
    byte[] big = ucs2.encode(TEXT);
    assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_16BE), big);
    assertEquals(TEXT, ucs2.decode(big, 0, big.length));

    ((Utf16Transliterator) ucs2).useLittleEndian();
    byte[] little = ucs2.encode(TEXT);
    assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_16LE), little);
    assertEquals(TEXT, ucs2.decode(little, 0, little.length));
  }

  @Test
  void otherCodePagesGoToTheVmCharsetAndUnknownOnesFail() throws Exception {
    Transliterator latin1 = Transliterator.forName("ISO-8859-1", new Properties());
    byte[] bytes = latin1.encode("caf\u00e9");
    assertArrayEquals(new byte[] {'c', 'a', 'f', (byte) 0xE9}, bytes);
    assertEquals("caf\u00e9", latin1.decode(bytes, 0, 4));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    latin1.transcodeTo(new StringReader("caf\u00e9"), 4, out);
    assertArrayEquals(bytes, out.toByteArray());
    // Asking for 3 chars from a 2-char reader must throw rather than write a short result.
    assertThrows(OpenEdgeException.class, () -> latin1.transcodeTo(new StringReader("ab"), 3, out));

    OpenEdgeException e = assertThrows(OpenEdgeException.class,
        () -> Transliterator.forName("NoSuchCodePage", new Properties()));
    // The unknown name must fail with error code 1007 and a message that contains the name.
    assertEquals(1007, e.getErrorCode());
    assertTrue(e.getMessage().contains("NoSuchCodePage"), e.getMessage());
  }

  @Test
  void streamsWrappedByOneTransliteratorEachReadTheirOwnSource() throws Exception {
    for (String name : new String[] {"US-ASCII", "UTF-16", "UTF-8"}) {
      Transliterator t = Transliterator.forName(name, new Properties());
      // The second argument equals the char count of each text (5 and 6). Both outputs must be
      // UTF-16BE, whatever the source code page.
      InputStream first = t.wrapStream(new ByteArrayInputStream(t.encode("first")), 5);
      InputStream second = t.wrapStream(new ByteArrayInputStream(t.encode("second")), 6);
      assertArrayEquals("first".getBytes(StandardCharsets.UTF_16BE), readAll(first, 64), name);
      assertArrayEquals("second".getBytes(StandardCharsets.UTF_16BE), readAll(second, 64), name);
    }

    // A 4-byte lead byte held back by one UTF-8 stream stays with that stream.
    Transliterator utf8 = Transliterator.forName("UTF-8", new Properties());
    InputStream pair = utf8.wrapStream(new ByteArrayInputStream("\uD83D\uDE00".getBytes(StandardCharsets.UTF_8)), 4);
    byte[] buf = new byte[4];
    // The emoji needs 4 output bytes but only 2 are asked for, so the read returns 0 and the
    // stream keeps its pending input.
    assertEquals(0, pair.read(buf, 0, 2));
    InputStream plain = utf8.wrapStream(new ByteArrayInputStream(new byte[] {'A'}), 1);
    // A second stream from the same transliterator must not pick up the first stream's pending
    // byte.
    assertArrayEquals("A".getBytes(StandardCharsets.UTF_16BE), readAll(plain, 4));
    assertArrayEquals("\uD83D\uDE00".getBytes(StandardCharsets.UTF_16BE), readAll(pair, 4));
  }

  @Test
  void ucs2KeepsCharsWholeWhenTheSourceHandsOutAnOddByteCount() throws Exception {
    Utf16Transliterator ucs2 = (Utf16Transliterator) Transliterator.forName("UTF-16", new Properties());
    assertEquals(TEXT, readAll(ucs2.wrapReader(inThrees(TEXT.getBytes(StandardCharsets.UTF_16BE)))));
    ucs2.useLittleEndian();
    assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_16BE),
        readAll(ucs2.wrapStream(inThrees(TEXT.getBytes(StandardCharsets.UTF_16LE)), 0), 4));
  }

  @Test
  void trailingTrimOfOnlyWhitespaceGivesAnEmptyString() {
    // Mode 2 trims only the end: " ab \n" becomes " ab", and all-whitespace input becomes "".
    assertEquals("", StringUtil.trimByMode(" \t ", 2));
    assertEquals(" ab", StringUtil.trimByMode(" ab \n", 2));
  }
}
