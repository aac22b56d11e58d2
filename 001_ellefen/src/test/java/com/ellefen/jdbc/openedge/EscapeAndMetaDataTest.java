package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

public class EscapeAndMetaDataTest extends StandInServerFixture {

  /** Called by the stand-in's H2 through CREATE ALIAS. */
  public static int twice(int value) {
    return 2 * value;
  }

  @Test
  void escapesAreTranslatedBeforeTheyReachTheServer() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      try (ResultSet rows = statement.executeQuery(
          "SELECT {d '2023-04-05'}, {t '10:11:12'}, {ts '2023-04-05 10:11:12.5'}, {fn UCASE('abc')}")) {
        assertTrue(rows.next());
        assertEquals(Date.valueOf("2023-04-05"), rows.getDate(1));
        assertEquals(Time.valueOf("10:11:12"), rows.getTime(2));
        assertEquals(Timestamp.valueOf("2023-04-05 10:11:12.5"), rows.getTimestamp(3));
        assertEquals("ABC", rows.getString(4));
      }
      assertFalse(connection.nativeSQL("SELECT {fn UCASE('x')}").contains("{"));

      statement.execute("CREATE ALIAS twice FOR \"" + EscapeAndMetaDataTest.class.getName() + ".twice\"");
      try (ResultSet rows = statement.executeQuery("{call twice(21)}")) {
        assertTrue(rows.next());
        assertEquals(42, rows.getInt(1));
      }
      statement.execute("DROP ALIAS twice");
    }
  }

  @Test
  void convertTakesTheJdbcTypeNames() throws Exception {
    try (Connection connection = connect(); ResultSet rows = connection.createStatement().executeQuery(
        "SELECT {fn CONVERT('12', SQL_INTEGER)}, {fn CONVERT(345, SQL_CHAR)}, {fn CONVERT('SQL_BIT', SQL_VARCHAR)}")) {
      assertTrue(rows.next());
      assertEquals(Types.INTEGER, rows.getMetaData().getColumnType(1));
      assertEquals(12, rows.getInt(1));
      assertEquals("345", rows.getString(2));
      assertEquals("SQL_BIT", rows.getString(3));
    }
  }

  @Test
  void outerJoinEscapeReturnsRowsWithoutPartner() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE oj1 (id INTEGER, a VARCHAR(10))");
      statement.execute("CREATE TABLE oj2 (id INTEGER, b VARCHAR(10))");
      statement.execute("INSERT INTO oj1 VALUES (1, 'one'), (2, 'two'), (3, 'three')");
      statement.execute("INSERT INTO oj2 VALUES (1, 'uno')");
      try (ResultSet rows = statement.executeQuery("SELECT oj1.id, y.b FROM {oj oj1 LEFT OUTER JOIN oj2 y"
          + " ON oj1.id = y.id} WHERE oj1.a <> 'three' ORDER BY oj1.id")) {
        assertTrue(rows.next());
        assertEquals(1, rows.getInt(1));
        assertEquals("uno", rows.getString(2));
        assertTrue(rows.next());
        assertEquals(2, rows.getInt(1));
        assertNull(rows.getString(2));
        assertFalse(rows.next());
      }
      statement.execute("DROP TABLE oj1");
      statement.execute("DROP TABLE oj2");
    }
  }

  @Test
  void databaseMetaDataAnswersFromTheDriverAndTheServer() throws Exception {
    try (Connection connection = connect()) {
      DatabaseMetaData meta = connection.getMetaData();
      assertEquals("OpenEdge", meta.getDatabaseProductName());
      assertEquals("11.7", meta.getDatabaseProductVersion());
      assertEquals(11, meta.getDatabaseMajorVersion());
      assertEquals(5, meta.getDriverMajorVersion());
      assertEquals(0, meta.getDriverMinorVersion());
      assertTrue(meta.getDriverName().contains("OpenEdge"), meta.getDriverName());
      assertEquals("\"", meta.getIdentifierQuoteString());
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, meta.getDefaultTransactionIsolation());
      assertTrue(meta.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
      assertSame(connection, meta.getConnection());

      int rows = 0;
      boolean sawInteger = false;
      try (ResultSet types = meta.getTypeInfo()) {
        while (types.next()) {
          rows++;
          sawInteger |= types.getInt("DATA_TYPE") == Types.INTEGER
              && "integer".equalsIgnoreCase(types.getString("TYPE_NAME"));
        }
      }
      assertEquals(20, rows);
      assertTrue(sawInteger);

      assertThrows(java.sql.SQLFeatureNotSupportedException.class, () -> meta.getTables(null, null, "%", null));
    }
  }
}
