/*
 * Checks large objects going both ways: BLOB and CLOB values written through stream setters and
 * through Blob and Clob objects, then read back as streams and by position. It also checks that a
 * binary stream shorter than its declared length is refused without leaving a row behind, and that
 * a character stream can skip and then read to its end for both a CLOB and a plain string column.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class LobTest extends StandInServerFixture {

  @Test
  void lobColumnsAndParametersRoundTrip() throws Exception {
    byte[] bytes = new byte[70000];
    for (int i = 0; i < bytes.length; i++) {
      // Each byte holds its index times 7, cut to 8 bits, so every position can be checked: index
      // 37 gives 259, which is stored as 3.
      bytes[i] = (byte) (i * 7);
    }
    StringBuilder text = new StringBuilder();
    while (text.length() < 40000) {
      // Non-ASCII characters and the running length make the text vary along its whole 40000-plus
      // characters.
      text.append("lob \u00e9\u65e5 ").append(text.length()).append('\n');
    }
    String chars = text.toString();

    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE lobs (id INTEGER, bl BLOB, cl CLOB)");
      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO lobs VALUES (?, ?, ?)")) {
        insert.setInt(1, 1);
        insert.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
        // The declared length counts chars, not encoded bytes.
        insert.setCharacterStream(3, new StringReader(chars), chars.length());
        insert.executeUpdate();

        Blob blob = connection.createBlob();
        // Blob and Clob positions start at 1.
        blob.setBytes(1, new byte[] {1, 2, 3});
        Clob clob = connection.createClob();
        clob.setString(1, "small clob");
        insert.setInt(1, 2);
        insert.setBlob(2, blob);
        insert.setClob(3, clob);
        insert.executeUpdate();
      }
      try (ResultSet rows = statement.executeQuery("SELECT bl, cl FROM lobs ORDER BY id")) {
        assertTrue(rows.next());
        try (InputStream in = rows.getBinaryStream(1)) {
          assertArrayEquals(bytes, in.readAllBytes());
        }
        try (Reader reader = rows.getCharacterStream(2)) {
          StringBuilder back = new StringBuilder();
          char[] buf = new char[1000];
          // Reading stops at the first result that is not positive, so the comparison below proves
          // nothing was lost or added.
          for (int n; (n = reader.read(buf)) > 0; ) {
            back.append(buf, 0, n);
          }
          assertEquals(chars, back.toString());
        }

        assertTrue(rows.next());
        Blob blob = rows.getBlob(1);
        assertEquals(3, blob.length());
        // Two bytes starting at position 2 of {1, 2, 3} are {2, 3}.
        assertArrayEquals(new byte[] {2, 3}, blob.getBytes(2, 2));
        Clob clob = rows.getClob(2);
        assertEquals(10, clob.length());
        // In "small clob", the space is character 6, so "clob" starts at 7 and runs for 4
        // characters.
        assertEquals("clob", clob.getSubString(7, 4));
        assertEquals(7, clob.position("clob", 1));
        assertFalse(rows.next());
      }
      statement.executeUpdate("DROP TABLE lobs");
    }
  }

  @Test
  void aStreamShorterThanDeclaredIsRefusedAndLeavesNothingBehind() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE short_lob (bl BLOB, vb VARBINARY(200))");
      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO short_lob (vb) VALUES (?)")) {
        insert.setBinaryStream(1, new ByteArrayInputStream(new byte[10]), 100); // not a LOB column: sent inline
        assertThrows(SQLException.class, insert::executeUpdate);
      }
      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO short_lob (bl) VALUES (?)")) {
        insert.setBinaryStream(1, new ByteArrayInputStream(new byte[10]), 100);
        // For a LOB column the short stream is refused with this message. The same statement then
        // inserts exactly 100 bytes, and only that one row is found afterwards.
        SQLException refused = assertThrows(SQLException.class, insert::executeUpdate);
        assertTrue(refused.getMessage().endsWith("The length of the stream differs from the length that was given."),
            refused.getMessage());
        insert.setBinaryStream(1, new ByteArrayInputStream(new byte[100]), 100);
        assertEquals(1, insert.executeUpdate());
      }
      try (ResultSet rows = statement.executeQuery("SELECT bl FROM short_lob")) {
        assertTrue(rows.next());
        assertEquals(100, rows.getBytes(1).length);
        assertFalse(rows.next());
      }
      statement.executeUpdate("DROP TABLE short_lob");
    }
  }

  @Test
  void aCharacterStreamReadsToItsEndAfterASkip() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement();
         ResultSet rows = statement.executeQuery("SELECT CAST('abcdef' AS CLOB), 'ghijkl'")) {
      assertTrue(rows.next());
      for (int column = 1; column <= 2; column++) {
        try (Reader reader = rows.getCharacterStream(column)) {
          assertEquals(2, reader.skip(2));
          char[] buf = new char[10];
          assertEquals(4, reader.read(buf));
          assertEquals(-1, reader.read(buf));
        }
      }
    }
  }
}
