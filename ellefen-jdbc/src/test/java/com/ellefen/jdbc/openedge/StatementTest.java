/*
 * Exercises plain Statement behaviour of the driver: update counts and result sets from execute,
 * reading each column type and nulls, block fetching and row limits, result metadata, refused
 * large and SQLType methods, mapped server error states, and cancel and query timeout. Each test
 * opens its own connection from the fixture, creates any table it needs and drops it at the end.
 * The static pause method is registered in the server's database as a SQL function, so a query can
 * be made to run for a set time.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import com.ellefen.jdbc.openedgebase.OpenEdgeResultSet;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class StatementTest extends StandInServerFixture {

  /** Called by the stand-in's H2 through CREATE ALIAS: a query that takes its time. */
  public static int pause(int millis) throws InterruptedException {
    // Sleeping here keeps the calling statement busy on the server for the given number of
    // milliseconds.
    Thread.sleep(millis);
    return millis;
  }

  @Test
  void ddlAndDmlReturnTheServersCounts() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      // DDL reports 0 rows, and a multi-row INSERT counts every row, so two VALUES tuples give 2.
      assertEquals(0, statement.executeUpdate("CREATE TABLE counts (id INTEGER, name VARCHAR(20))"));
      assertEquals(1, statement.executeUpdate("INSERT INTO counts VALUES (1, 'a')"));
      assertEquals(2, statement.executeUpdate("INSERT INTO counts VALUES (2, 'b'), (3, 'c')"));
      assertEquals(2, statement.executeUpdate("UPDATE counts SET name = 'x' WHERE id > 1"));

      // execute returns false when the result is a count, and getResultSet must then be null.
      assertFalse(statement.execute("DELETE FROM counts WHERE id = 3"));
      assertEquals(1, statement.getUpdateCount());
      assertNull(statement.getResultSet());

      assertTrue(statement.execute("SELECT name FROM counts ORDER BY id"));
      ResultSet rows = statement.getResultSet();
      assertInstanceOf(OpenEdgeResultSet.class, rows);
      // While a result set is current, the update count is -1.
      assertEquals(-1, statement.getUpdateCount());
      assertTrue(rows.next());
      assertEquals("a", rows.getString(1));
      assertTrue(rows.next());
      // The column was created unquoted as name, and lookup by the upper-case label also succeeds.
      assertEquals("x", rows.getString("NAME"));
      assertFalse(rows.next());
      // getMoreResults returning false together with an update count of -1 means no further
      // results remain.
      assertFalse(statement.getMoreResults());
      assertEquals(-1, statement.getUpdateCount());

      assertEquals(0, statement.executeUpdate("DROP TABLE counts"));
    }
  }

  @Test
  void readsEveryServerTypeAndNulls() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE every_type (id INTEGER, c CHAR(5), vc VARCHAR(20), "
          + "nc NCHAR(4), nvc NVARCHAR(20), ti TINYINT, si SMALLINT, i INTEGER, bi BIGINT, r REAL, "
          + "d DOUBLE PRECISION, n NUMERIC(12,3), b BIT, dt DATE, tm TIME, ts TIMESTAMP, "
          + "bn BINARY(3), vb VARBINARY(10))");
      statement.executeUpdate("INSERT INTO every_type VALUES (1, 'ab', 'h\u00e9llo', 'xy', '\u65e5\u672c', "
          + "-7, -300, 123456, 9007199254740993, 1.5, -2.25, -12345.678, TRUE, DATE '2024-02-29', "
          + "TIME '23:59:58', TIMESTAMP '1999-12-31 23:59:59.123', X'010203', X'FF00')");
      statement.executeUpdate("INSERT INTO every_type VALUES (2, NULL, NULL, NULL, NULL, NULL, NULL, "
          + "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
      statement.executeUpdate("INSERT INTO every_type (id, n) VALUES (3, 0), (4, 0.05), (5, 987654321.5)");

      try (ResultSet rows = statement.executeQuery("SELECT * FROM every_type ORDER BY id")) {
        assertTrue(rows.next());
        // CHAR(5) and NCHAR(4) values come back padded with spaces to their declared length.
        assertEquals("ab   ", rows.getString("c"));
        assertEquals("h\u00e9llo", rows.getString("vc"));
        assertEquals("xy  ", rows.getString("nc"));
        assertEquals("\u65e5\u672c", rows.getString("nvc"));
        assertEquals(-7, rows.getByte("ti"));
        assertEquals(-300, rows.getShort("si"));
        assertEquals(123456, rows.getInt("i"));
        // This BIGINT is odd and above 2^53, so a double cannot hold it exactly; it must arrive
        // intact as a long.
        assertEquals(9007199254740993L, rows.getLong("bi"));
        assertEquals(1.5f, rows.getFloat("r"));
        assertEquals(-2.25, rows.getDouble("d"));
        assertEquals(new BigDecimal("-12345.678"), rows.getBigDecimal("n"));
        assertTrue(rows.getBoolean("b"));
        assertEquals(Date.valueOf("2024-02-29"), rows.getDate("dt"));
        assertEquals(Time.valueOf("23:59:58"), rows.getTime("tm"));
        assertEquals(Timestamp.valueOf("1999-12-31 23:59:59.123"), rows.getTimestamp("ts"));
        assertArrayEquals(new byte[] {1, 2, 3}, rows.getBytes("bn"));
        assertArrayEquals(new byte[] {(byte) 0xFF, 0}, rows.getBytes("vb"));
        // getObject on an INTEGER column returns an Integer equal to 123456, and getString formats
        // the same value as text.
        assertEquals(123456, rows.getObject("i"));
        assertEquals("123456", rows.getString("i"));
        assertFalse(rows.wasNull());

        assertTrue(rows.next());
        // Row 2 holds NULL in every column from 2 to 18, which is all the columns after id.
        for (int column = 2; column <= 18; column++) {
          assertNull(rows.getObject(column), "column " + column);
          assertTrue(rows.wasNull(), "column " + column);
        }
        // A numeric getter on NULL returns 0, so wasNull is the only way to tell it apart from a
        // real zero.
        assertEquals(0, rows.getInt("i"));
        assertTrue(rows.wasNull());

        // BigDecimal.equals also compares scale, so each value must keep the column's scale of 3:
        // 0 comes back as 0.000 and 0.05 as 0.050.
        String[] decimals = {"0.000", "0.050", "987654321.500"};
        for (String expected : decimals) {
          assertTrue(rows.next());
          assertEquals(new BigDecimal(expected), rows.getBigDecimal("n"));
        }
        assertFalse(rows.next());
      }
      statement.executeUpdate("DROP TABLE every_type");
    }
  }

  @Test
  void fetchesAcrossBlocksAndStopsAtMaxRows() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE many AS SELECT X AS id FROM SYSTEM_RANGE(1, 130)");
      // 130 rows in blocks of 7 take 19 fetches, the last one holding 4 rows, and every id must
      // still arrive in order across the block boundaries.
      statement.setFetchSize(7);
      try (ResultSet rows = statement.executeQuery("SELECT id FROM many ORDER BY id")) {
        int expected = 1;
        while (rows.next()) {
          assertEquals(expected++, rows.getInt(1));
        }
        // expected ends one past the last id read, so 131 means all 130 rows came back.
        assertEquals(131, expected);
      }
      // Fetch size 0 hands the block size back to the driver, so only the max-rows limit of 55
      // shapes the next query.
      statement.setFetchSize(0);
      statement.setMaxRows(55);
      try (ResultSet rows = statement.executeQuery("SELECT id FROM many ORDER BY id")) {
        int count = 0;
        while (rows.next()) {
          count++;
        }
        assertEquals(55, count);
      }
      assertThrows(SQLException.class, () -> statement.setFetchSize(-1));
      // 0 removes the row limit again.
      statement.setMaxRows(0);
      statement.executeUpdate("DROP TABLE many");
    }
  }

  @Test
  void describesTheResultColumns() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE described (id INTEGER NOT NULL, amount NUMERIC(9,2), "
          + "label VARCHAR(30), at TIMESTAMP)");
      try (ResultSet rows = statement.executeQuery("SELECT id, amount AS total, label, at FROM described")) {
        ResultSetMetaData meta = rows.getMetaData();
        assertEquals(4, meta.getColumnCount());
        // The alias declared as total is reported upper-case as the column label.
        assertEquals("TOTAL", meta.getColumnLabel(2));
        assertEquals(Types.INTEGER, meta.getColumnType(1));
        assertEquals(Types.NUMERIC, meta.getColumnType(2));
        assertEquals(9, meta.getPrecision(2));
        assertEquals(2, meta.getScale(2));
        assertEquals(Types.VARCHAR, meta.getColumnType(3));
        assertEquals(Types.TIMESTAMP, meta.getColumnType(4));
        // NOT NULL on id makes it columnNoNulls, while label, declared without it, is
        // columnNullable.
        assertEquals(ResultSetMetaData.columnNoNulls, meta.isNullable(1));
        assertEquals(ResultSetMetaData.columnNullable, meta.isNullable(3));
        // Type names are compared lower-cased, so the check holds whatever case the server reports
        // them in.
        assertEquals("integer", meta.getColumnTypeName(1).toLowerCase());
        assertEquals("varchar", meta.getColumnTypeName(3).toLowerCase());
        assertEquals(4, rows.findColumn("AT"));
        assertThrows(SQLException.class, () -> rows.findColumn("missing"));
      }
      statement.executeUpdate("DROP TABLE described");
    }
  }

  @Test
  void refusesTheLargeAndSqlTypeFormsWithState0A000() throws Exception {
    // The call to abs and SELECT 1 only supply a CallableStatement and an open ResultSet on which
    // to call the refused methods.
    try (Connection connection = connect(); Statement statement = connection.createStatement();
        CallableStatement call = connection.prepareCall("{call abs(?)}");
        ResultSet rows = statement.executeQuery("SELECT 1")) {
      Executable[] refused = {() -> statement.executeLargeUpdate("SELECT 1"),
          () -> statement.executeLargeUpdate("SELECT 1", Statement.NO_GENERATED_KEYS),
          () -> statement.executeLargeUpdate("SELECT 1", new int[] {1}),
          () -> statement.executeLargeUpdate("SELECT 1", new String[] {"a"}), statement::executeLargeBatch,
          statement::getLargeUpdateCount, () -> statement.setLargeMaxRows(1), call::executeLargeUpdate,
          call::executeLargeBatch, () -> call.setObject(1, 1, JDBCType.INTEGER),
          () -> call.registerOutParameter(1, JDBCType.INTEGER), rows::getCursorName};
      // Each listed method must throw SQLFeatureNotSupportedException with SQLState 0A000; the
      // message is passed to the assertion so that a failure shows it.
      for (Executable method : refused) {
        SQLException e = assertThrows(SQLFeatureNotSupportedException.class, method);
        assertEquals("0A000", e.getSQLState(), e.getMessage());
      }
    }
  }

  @Test
  void serverErrorsCarryTheMappedStateAndTheConnectionStaysUsable() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      // A misspelled keyword maps to 42000, a missing table to 42S02, and a repeated primary key
      // to 23000.
      SQLException syntax = assertThrows(SQLException.class, () -> statement.execute("SELEKT 1"));
      assertEquals("42000", syntax.getSQLState(), syntax.getMessage());
      SQLException noTable = assertThrows(SQLException.class,
          () -> statement.executeQuery("SELECT * FROM no_such_table"));
      assertEquals("42S02", noTable.getSQLState(), noTable.getMessage());

      statement.executeUpdate("CREATE TABLE keyed (id INTEGER PRIMARY KEY)");
      statement.executeUpdate("INSERT INTO keyed VALUES (1)");
      SQLException duplicate = assertThrows(SQLException.class,
          () -> statement.executeUpdate("INSERT INTO keyed VALUES (1)"));
      assertEquals("23000", duplicate.getSQLState(), duplicate.getMessage());

      // After three failed statements the same connection still runs queries, and the count of 1
      // shows that the duplicate insert left no row.
      try (ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM keyed")) {
        assertTrue(rows.next());
        assertEquals(1, rows.getInt(1));
      }
      statement.executeUpdate("DROP TABLE keyed");

      // Plain SQL text comes back from nativeSQL unchanged.
      assertEquals("SELECT 1", connection.nativeSQL("SELECT 1"));
      statement.setQueryTimeout(5);
      assertEquals(5, statement.getQueryTimeout());
      // cancel with nothing running must not throw, and once the statement is closed any further
      // execute fails.
      statement.cancel();
      statement.close();
      assertTrue(statement.isClosed());
      assertThrows(SQLException.class, () -> statement.executeQuery("SELECT 1"));
    }
  }

  @Test
  void cancelAndQueryTimeoutStopALongQuery() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      // Registers pause as a SQL function backed by this class's static method, found through the
      // class's fully qualified name.
      statement.execute("CREATE ALIAS pause FOR \"" + StatementTest.class.getName() + ".pause\"");
      // The canceller fires 300 ms after it starts, while the cross join of two 100000-row ranges
      // is still counting.
      Thread canceller = new Thread(() -> {
        try {
          Thread.sleep(300);
          statement.cancel();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      canceller.start();
      long start = System.nanoTime();
      assertThrows(SQLException.class, () -> statement.executeQuery(
          "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) a, SYSTEM_RANGE(1, 100000) b"));
      canceller.join();
      // The time bound checks that the exception came from the cancel and not after a full count
      // of the 10^10-row join.
      assertTrue(System.nanoTime() - start < 4_000_000_000L);
      // A cancelled query leaves the statement usable for the next one.
      try (ResultSet rows = statement.executeQuery("SELECT pause(1)")) {
        assertTrue(rows.next());
      }

      // A 1-second timeout against a 2.5-second pause ends in SQLState 08S01, and unlike after
      // cancel the connection is no longer valid.
      statement.setQueryTimeout(1);
      SQLException timedOut = assertThrows(SQLException.class, () -> statement.executeQuery("SELECT pause(2500)"));
      assertEquals("08S01", timedOut.getSQLState(), timedOut.getMessage());
      assertFalse(connection.isValid(1));
    }
    // The alias is dropped through a fresh connection because the timeout left the one above
    // invalid.
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.execute("DROP ALIAS pause");
    }
  }
}
