/*
 * Checks prepared and callable statements against the server from StandInServerFixture. Every
 * parameter type and typed null is written and read back. Parameters are re-bound on the same
 * statement, batched, described before execution, and checked for unset and out-of-range indexes.
 * setObject conversions to a target type are also covered. The static methods are bound into the
 * server's H2 through CREATE ALIAS so that calls with IN, OUT and INOUT parameters can run.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

public class PreparedStatementTest extends StandInServerFixture {

  /** Called by the stand-in's H2 through CREATE ALIAS. */
  public static int addOne(int value) {
    return value + 1;
  }

  /** Called by the stand-in's H2 through CREATE ALIAS; its result has no fixed scale. */
  public static BigDecimal half(BigDecimal value) {
    // Dividing by 2 always ends, so the quotient is exact: 5 becomes 2.5, with scale 1.
    return value.divide(BigDecimal.valueOf(2));
  }

  @Test
  void everyParameterTypeAndNullRoundTrips() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      // Each column has a different SQL type, so one row exercises every setter below.
      statement.executeUpdate("CREATE TABLE params (id INTEGER, vc VARCHAR(20), ti TINYINT, si SMALLINT, "
          + "bi BIGINT, r REAL, d DOUBLE PRECISION, n NUMERIC(10,2), b BIT, dt DATE, tm TIME, "
          + "ts TIMESTAMP, vb VARBINARY(10), o VARCHAR(10))");
      String insert = "INSERT INTO params VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      try (PreparedStatement ps = connection.prepareStatement(insert)) {
        ps.setInt(1, 1);
        ps.setString(2, "\u00e9t\u00e9");
        ps.setByte(3, (byte) -5);
        ps.setShort(4, (short) 1234);
        // This value lies outside the int range, so only a real BIGINT path keeps it.
        ps.setLong(5, -9876543210L);
        ps.setFloat(6, 0.5f);
        ps.setDouble(7, 3.25);
        ps.setBigDecimal(8, new BigDecimal("-45.67"));
        ps.setBoolean(9, true);
        ps.setDate(10, Date.valueOf("2020-01-02"));
        ps.setTime(11, Time.valueOf("01:02:03"));
        ps.setTimestamp(12, Timestamp.valueOf("2021-03-04 05:06:07.25"));
        ps.setBytes(13, new byte[] {9, 8, 7});
        ps.setObject(14, "obj");
        assertEquals(1, ps.executeUpdate());

        ps.setInt(1, 2);
        for (int i = 2; i <= 14; i++) {
          // Each null carries the type that the parameter metadata reports for its column.
          ps.setNull(i, ps.getParameterMetaData().getParameterType(i));
        }
        assertEquals(1, ps.executeUpdate());
      }
      try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM params WHERE id = ?")) {
        ps.setInt(1, 1);
        try (ResultSet rows = ps.executeQuery()) {
          assertTrue(rows.next());
          assertEquals("\u00e9t\u00e9", rows.getString(2));
          assertEquals(-5, rows.getByte(3));
          assertEquals(1234, rows.getShort(4));
          assertEquals(-9876543210L, rows.getLong(5));
          // 0.5 and 3.25 are exact in binary, so plain equality is valid for the float and the
          // double.
          assertEquals(0.5f, rows.getFloat(6));
          assertEquals(3.25, rows.getDouble(7));
          // BigDecimal.equals compares scale too, so the value must come back as -45.67 with scale
          // 2, matching NUMERIC(10,2).
          assertEquals(new BigDecimal("-45.67"), rows.getBigDecimal(8));
          assertTrue(rows.getBoolean(9));
          assertEquals(Date.valueOf("2020-01-02"), rows.getDate(10));
          assertEquals(Time.valueOf("01:02:03"), rows.getTime(11));
          assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.25"), rows.getTimestamp(12));
          assertArrayEquals(new byte[] {9, 8, 7}, rows.getBytes(13));
          assertEquals("obj", rows.getString(14));
          assertFalse(rows.next());
        }
        ps.setInt(1, 2);
        try (ResultSet rows = ps.executeQuery()) {
          assertTrue(rows.next());
          for (int i = 2; i <= 14; i++) {
            assertNull(rows.getObject(i), "column " + i);
          }
        }
      }
      statement.executeUpdate("DROP TABLE params");
    }
  }

  @Test
  void filtersReexecutesBatchesAndDescribes() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE items (id INTEGER, name VARCHAR(20))");
      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO items VALUES (?, ?)")) {
        for (int i = 1; i <= 4; i++) {
          insert.setInt(1, i);
          insert.setString(2, "item" + i);
          insert.addBatch();
        }
        // Four queued inserts give one update count each.
        assertArrayEquals(new int[] {1, 1, 1, 1}, insert.executeBatch());
      }
      try (PreparedStatement select = connection.prepareStatement("SELECT name FROM items WHERE id > ? ORDER BY id")) {
        // The result columns and parameter types are described before any execution.
        ResultSetMetaData before = select.getMetaData();
        assertEquals(1, before.getColumnCount());
        assertEquals(Types.VARCHAR, before.getColumnType(1));
        ParameterMetaData params = select.getParameterMetaData();
        assertEquals(1, params.getParameterCount());
        assertEquals(Types.INTEGER, params.getParameterType(1));

        // The same statement runs again with a new value: id > 2 gives item3 and item4, then id >
        // 3 gives item4 only.
        select.setInt(1, 2);
        assertEquals("item3 item4", names(select));
        select.setInt(1, 3);
        assertEquals("item4", names(select));
        select.clearParameters();
        // Running with parameters cleared fails with SQLState 07001.
        SQLException unset = assertThrows(SQLException.class, select::executeQuery);
        assertEquals("07001", unset.getSQLState(), unset.getMessage());
        SQLException range = assertThrows(SQLException.class, () -> select.setInt(2, 1));
        SQLException described = assertThrows(SQLException.class, () -> params.getParameterType(2));
        // There is only one parameter, so index 2 must fail the same way whether it is being set
        // or described.
        assertEquals(range.getMessage(), described.getMessage());
      }
      try (PreparedStatement update = connection.prepareStatement("UPDATE items SET name = ? WHERE id <= ?")) {
        update.setString(1, "low");
        update.setInt(2, 2);
        assertFalse(update.execute());
        // An UPDATE returns false from execute, and its count is 2 because ids 1 and 2 match.
        assertEquals(2, update.getUpdateCount());
      }
      try (PreparedStatement bad = connection.prepareStatement("INSERT INTO items VALUES (?, ?)")) {
        bad.setString(1, "not a number");
        bad.setString(2, "x");
        // The text cannot become the INTEGER id, and the failure shows up only at execution.
        assertThrows(SQLException.class, bad::executeUpdate);
      }
      try (ResultSet rows = statement.executeQuery("SELECT name FROM items WHERE id = 1")) {
        assertTrue(rows.next());
        // After the update, row 1 holds "low", which cannot be read as a date, and the message
        // names the conversion.
        SQLException refused = assertThrows(SQLException.class, () -> rows.getDate(1));
        assertTrue(refused.getMessage().contains("conversion"), refused.getMessage());
      }
      statement.executeUpdate("DROP TABLE items");
    }
  }

  @Test
  void convertsToTheTargetTypeAndReadsTrueAsABit() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.executeUpdate("CREATE TABLE targets (d DOUBLE PRECISION, ts TIMESTAMP, vc VARCHAR(10), b BIT)");
      try (PreparedStatement ps = connection.prepareStatement("INSERT INTO targets VALUES (?, ?, ?, ?)")) {
        // Converting 1.7 to INTEGER truncates it to 1 rather than rounding to 2, so the DOUBLE
        // column reads back 1.0.
        ps.setObject(1, 1.7d, Types.INTEGER);
        // Converting the timestamp to DATE drops its time, so it reads back as midnight.
        ps.setObject(2, Timestamp.valueOf("2020-01-01 10:11:12"), Types.DATE);
        ps.setObject(3, "77", Types.INTEGER);
        // The string "true" sent to a BIT column must read back as true.
        ps.setString(4, "true");
        assertEquals(1, ps.executeUpdate());
      }
      try (ResultSet rows = statement.executeQuery("SELECT * FROM targets")) {
        assertTrue(rows.next());
        assertEquals(1.0, rows.getDouble(1));
        assertEquals(Timestamp.valueOf("2020-01-01 00:00:00"), rows.getTimestamp(2));
        assertEquals("77", rows.getString(3));
        assertTrue(rows.getBoolean(4));
      }
      statement.executeUpdate("DROP TABLE targets");
    }
  }

  private static String names(PreparedStatement select) throws SQLException {
    // Joins column 1 of every row with single spaces and closes the result set before returning.
    StringBuilder out = new StringBuilder();
    try (ResultSet rows = select.executeQuery()) {
      while (rows.next()) {
        out.append(out.length() == 0 ? "" : " ").append(rows.getString(1));
      }
    }
    return out.toString();
  }

  @Test
  void callsProceduresWithInAndOutParameters() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.execute("CREATE ALIAS add_one FOR \"" + PreparedStatementTest.class.getName() + ".addOne\"");
      // add_one takes one argument, so the second marker receives its result.
      try (CallableStatement call = connection.prepareCall("{call add_one(?, ?)}")) {
        call.setInt(1, 41);
        call.registerOutParameter(2, Types.INTEGER);
        call.execute();
        assertEquals(42, call.getInt(2));
        assertFalse(call.wasNull());
        // getObject gives the INTEGER output back as an Integer equal to 42.
        assertEquals(42, call.getObject(2));
      }
      try (CallableStatement call = connection.prepareCall("{call add_one(?)}")) { // INOUT: in 41, back 42
        call.setInt(1, 41);
        call.registerOutParameter(1, Types.INTEGER);
        call.execute();
        assertEquals(42, call.getInt(1));
        assertFalse(call.wasNull());
      }
      // The {?=call ...} form is refused when its return marker is registered.
      try (CallableStatement call = connection.prepareCall("{?=call add_one(?)}")) {
        assertThrows(java.sql.SQLFeatureNotSupportedException.class,
            () -> call.registerOutParameter(1, Types.INTEGER));
      }
      statement.execute("DROP ALIAS add_one");
      statement.execute("CREATE ALIAS half FOR \"" + PreparedStatementTest.class.getName() + ".half\"");
      try (CallableStatement call = connection.prepareCall("{call half(?, ?)}")) {
        call.setBigDecimal(1, new BigDecimal("5"));
        // BigDecimal.equals compares scale, so asking for scale 2 must give 2.50, and 2.5 would
        // fail the check.
        call.registerOutParameter(2, Types.DECIMAL, 2);
        call.execute();
        assertEquals(new BigDecimal("2.50"), call.getBigDecimal(2));
      }
      statement.execute("DROP ALIAS half");
    }
  }
}
