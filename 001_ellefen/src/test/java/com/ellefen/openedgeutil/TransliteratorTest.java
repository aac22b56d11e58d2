package com.ellefen.openedgeutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class TransliteratorTest {
  private static final String TEXT = "Gr\u00fc\u00dfe \u20ac \u65e5\u672c \uD83D\uDE00 end";

  private static String readAll(Reader reader) throws Exception {
    StringBuilder out = new StringBuilder();
    char[] buf = new char[3];
    for (int n; (n = reader.read(buf, 0, buf.length)) > 0; ) {
      out.append(buf, 0, n);
    }
    return out.toString();
  }

  @Test
  void utf8RoundTripsMultiByteAndSurrogatePairs() throws Exception {
    Transliterator utf8 = Transliterator.forName("UTF-8", new Properties());
    assertInstanceOf(Utf8Transliterator.class, utf8);
    byte[] bytes = utf8.encode(TEXT);
    assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), bytes);
    assertEquals(TEXT, utf8.decode(bytes, 0, bytes.length));
    assertEquals(TEXT, readAll(utf8.wrapReader(new ByteArrayInputStream(bytes))));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    utf8.transcodeTo(new StringReader(TEXT), TEXT.length(), out);
    assertArrayEquals(bytes, out.toByteArray());
  }

  @Test
  void utf8RejectsATruncatedSequence() throws Exception {
    Transliterator utf8 = Transliterator.forName("UTF8", new Properties());
    byte[] bytes = "\u20ac".getBytes(StandardCharsets.UTF_8);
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
    assertThrows(OpenEdgeException.class, () -> latin1.transcodeTo(new StringReader("ab"), 3, out));

    OpenEdgeException e = assertThrows(OpenEdgeException.class,
        () -> Transliterator.forName("NoSuchCodePage", new Properties()));
    assertEquals(1007, e.getErrorCode());
    assertTrue(e.getMessage().contains("NoSuchCodePage"), e.getMessage());
  }
}
