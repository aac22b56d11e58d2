/*
 * Checks scrollable and updatable result sets from the driver against the server that
 * StandInServerFixture starts. Each test creates its own table, moves through results with the
 * JDBC cursor and update methods, and asserts row positions, values, types, concurrency and
 * warnings. Each test drops its table at the end, so the shared database is left as it was found.
 * The second test runs one edit sequence twice, first forward-only and then scroll-insensitive,
 * and appends the table contents after each pass to one string.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class ScrollableResultSetTest extends StandInServerFixture {

  @Test
  void scrollInsensitiveRowsMoveBothWays() throws Exception {
    try (Connection connection = connect();
        Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY)) {
      // Each row's notes is a CLOB holding id copies of 'b', so the length of notes equals the id:
      // id 50 gives 50 characters.
      statement.executeUpdate("CREATE TABLE scrolled AS SELECT X AS id, 'row' || X AS name, "
          + "CAST(REPEAT('b', X) AS CLOB) AS notes FROM SYSTEM_RANGE(1, 120)");
      // With 120 rows and a fetch size of 9, jumping to the last row and then back to row 50 needs
      // rows from several fetch blocks, not only the first.
      statement.setFetchSize(9);
      try (ResultSet rows = statement.executeQuery("SELECT id, name, notes FROM scrolled ORDER BY id")) {
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rows.getType());
        assertTrue(rows.isBeforeFirst());
        assertTrue(rows.last());
        assertEquals(120, rows.getRow());
        assertEquals("row120", rows.getString(2));
        assertTrue(rows.absolute(50));
        assertEquals(50, rows.getInt(1));
        assertEquals(50, rows.getString(3).length());
        assertTrue(rows.previous());
        assertEquals(49, rows.getInt(1));
        // From row 49, moving 48 rows back lands on row 1.
        assertTrue(rows.relative(-48));
        assertTrue(rows.isFirst());
        // A negative absolute position counts from the end, so -1 is row 120.
        assertTrue(rows.absolute(-1));
        assertTrue(rows.isLast());
        assertFalse(rows.next());
        assertTrue(rows.isAfterLast());
        assertTrue(rows.first());
        assertEquals("row1", rows.getString("name"));
        assertEquals("b", rows.getString("notes"));
        // Before the first row there is no current row, so reading a column must throw.
        rows.beforeFirst();
        assertThrows(SQLException.class, () -> rows.getInt(1));
      }
      try (Statement forward = connection.createStatement();
          ResultSet rows = forward.executeQuery("SELECT id FROM scrolled")) {
        assertEquals(ResultSet.TYPE_FORWARD_ONLY, rows.getType());
        assertThrows(SQLException.class, rows::previous);
      }
      try (Statement updatable = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
          ResultSet.CONCUR_UPDATABLE)) {
        // Asking for a sensitive, updatable statement already raises SQLState 01S02 at creation,
        // the JDBC state for an option value that the driver changed.
        assertEquals("01S02", updatable.getWarnings().getSQLState());
        try (ResultSet rows = updatable.executeQuery(
            "SELECT a.id FROM scrolled a JOIN scrolled b ON a.id = b.id ORDER BY a.id")) {
          // The self-join result is delivered scroll-insensitive and read-only instead of as
          // requested, so the update call below throws.
          assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rows.getType());
          assertEquals(ResultSet.CONCUR_READ_ONLY, rows.getConcurrency());
          assertTrue(rows.next());
          assertThrows(SQLException.class, () -> rows.updateInt(1, 5));
        }
      }
      statement.executeUpdate("DROP TABLE scrolled");
    }
  }

  @Test
  void updatableRowsAreWrittenBack() throws Exception {
    try (Connection connection = connect(); Statement check = connection.createStatement()) {
      check.executeUpdate("CREATE TABLE edited (id INT, name VARCHAR(20), data VARBINARY(8))");
      check.executeUpdate("INSERT INTO edited (id, name) VALUES (1, 'one'), (2, 'two'), (3, 'x'), (4, 'x'), (5, 'x')");
      StringBuilder seen = new StringBuilder();
      // TYPE_FORWARD_ONLY is 1003 and TYPE_SCROLL_INSENSITIVE is 1004, so the names written in
      // each pass carry those numbers.
      for (int type : new int[] {ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE}) {
        try (Statement updatable = connection.createStatement(type, ResultSet.CONCUR_UPDATABLE);
            ResultSet rows = updatable.executeQuery("SELECT id, name, data FROM edited ORDER BY id")) {
          assertEquals(ResultSet.CONCUR_UPDATABLE, rows.getConcurrency());
          assertEquals(3, rows.getMetaData().getColumnCount());
          assertTrue(rows.next());
          // Reader and stream setters are used, so updateRow has to send values supplied by
          // streams; the same row is then read back to show the written values.
          rows.updateCharacterStream("name", new StringReader("first" + type));
          rows.updateBinaryStream(3, new ByteArrayInputStream(new byte[] {7}), 1);
          rows.updateRow();
          assertEquals("first" + type, rows.getString(2));
          assertArrayEquals(new byte[] {7}, rows.getBytes(3));
          assertTrue(rows.next());
          rows.deleteRow();
          assertTrue(rows.rowDeleted());
          // a row deleted meanwhile by another statement is written to no more
          assertTrue(rows.next());
          check.executeUpdate("DELETE FROM edited WHERE id = " + rows.getInt(1));
          rows.updateString(2, "lost");
          // Row 3 was deleted by the other statement after this result fetched it, so updating it
          // fails with a message ending in 'row has been deleted.'.
          assertTrue(assertThrows(SQLException.class, rows::updateRow).getMessage().endsWith("row has been deleted."));
          // cancelRowUpdates discards the pending 'lost' value, so the row shows its fetched name
          // again.
          rows.cancelRowUpdates();
          assertEquals("x", rows.getString(2));
          assertTrue(assertThrows(SQLException.class, rows::deleteRow).getMessage().endsWith("row has been deleted."));
          rows.moveToInsertRow();
          rows.updateInt(1, type);
          rows.updateString(2, "new");
          rows.insertRow();
          rows.moveToCurrentRow();
          // Only a scrollable result can go back to the first row; refreshRow rereads that row
          // from the table and must show the name written earlier in this pass.
          if (type == ResultSet.TYPE_SCROLL_INSENSITIVE) {
            assertTrue(rows.first());
            rows.refreshRow();
            assertEquals("first" + type, rows.getString(2));
          }
        }
        try (ResultSet rows = check.executeQuery("SELECT id, name FROM edited ORDER BY id")) {
          // On this read-only, forward-only result, moving to the insert row throws, and reading
          // before next gives SQLState 24000, invalid cursor state.
          assertThrows(SQLException.class, rows::moveToInsertRow);
          assertEquals("24000", assertThrows(SQLException.class, () -> rows.getInt(1)).getSQLState());
          while (rows.next())
            seen.append(rows.getInt(1)).append(' ').append(rows.getString(2)).append(';');
        }
        seen.append('|');
      }
      // Pass 1003 renames row 1, deletes row 2, fails on row 3 after it is deleted outside, and
      // inserts 1003, which leaves 1, 4, 5, 1003. Pass 1004 then renames row 1, deletes row 4,
      // finds row 5 deleted outside, and inserts 1004.
      assertEquals("1 first1003;4 x;5 x;1003 new;|1 first1004;1003 new;1004 new;|", seen.toString());
      // rows that are not rows of the table are read-only
      try (Statement updatable = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
        for (String sql : new String[] {"SELECT DISTINCT name FROM edited", "SELECT name FROM edited GROUP BY name",
            "SELECT id FROM edited UNION SELECT id FROM edited"}) {
          try (ResultSet rows = updatable.executeQuery(sql)) {
            assertEquals(ResultSet.CONCUR_READ_ONLY, rows.getConcurrency());
            // The downgrade is reported as a warning on the statement after executeQuery, not as
            // an error.
            assertTrue(updatable.getWarnings().getMessage().endsWith("CONCUR_READ_ONLY is used instead."));
          }
        }
      }
      check.executeUpdate("DROP TABLE edited");
    }
  }
}
