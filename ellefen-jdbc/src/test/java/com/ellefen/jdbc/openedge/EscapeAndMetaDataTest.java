/*
 * Checks that JDBC escape clauses ({d}, {t}, {ts}, {fn}, {call}, {oj}) are rewritten before the
 * SQL reaches the server, and that DatabaseMetaData answers from the driver and the server's
 * catalog. The public static methods are bound into the server's H2 through CREATE ALIAS so that
 * {call} has something to run. The rows helper flattens chosen columns of a result set into
 * space-joined strings, so that catalog answers can be compared as plain lists.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

public class EscapeAndMetaDataTest extends StandInServerFixture {

  /** Called by the stand-in's H2 through CREATE ALIAS. */
  public static int twice(int value) {
    // This must be public and static so that H2 can call it by class and method name.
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
      // nativeSQL only translates the text without running it, so no brace may remain.
      assertFalse(connection.nativeSQL("SELECT {fn UCASE('x')}").contains("{"));

      // The class name is read at run time so that the alias follows the class wherever it is
      // packaged. The alias is dropped at the end so the name is free again.
      statement.execute("CREATE ALIAS twice FOR \"" + EscapeAndMetaDataTest.class.getName() + ".twice\"");
      // The {call} escape runs the aliased method and returns its value as a one-row result: 21
      // becomes 42.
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
      // Row 3 is removed by the WHERE clause, and row 2 has no partner in oj2, so its b comes back
      // null and only ids 1 and 2 remain.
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
      // The count is read row by row, which proves the type list can be walked to its end and has
      // exactly 20 entries, with integer mapped to Types.INTEGER.
      try (ResultSet types = meta.getTypeInfo()) {
        while (types.next()) {
          rows++;
          sawInteger |= types.getInt("DATA_TYPE") == Types.INTEGER
              && "integer".equalsIgnoreCase(types.getString("TYPE_NAME"));
        }
      }
      assertEquals(20, rows);
      assertTrue(sawInteger);
    }
  }

  @Test
  void catalogCallsListWhatTheProgramMade() throws Exception {
    try (Connection connection = connect(); Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE md_a (id INTEGER PRIMARY KEY, name VARCHAR(20) NOT NULL, note CLOB)");
      statement.execute("CREATE TABLE mdxa (n INTEGER, a_id INTEGER REFERENCES md_a(id) ON DELETE CASCADE)");
      statement.execute("CREATE INDEX md_ix ON mdxa(n)");
      statement.execute("CREATE VIEW md_v AS SELECT name FROM md_a");
      statement.execute("CREATE ROLE md_reader");
      statement.execute("GRANT SELECT ON md_a TO md_reader");
      statement.execute("INSERT INTO md_a VALUES (7, 'seven', NULL)");
      DatabaseMetaData meta = connection.getMetaData();

      // Columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE. Rows come ordered by type
      // and then by name, and MDXA sorts before MD_A because 'X' sorts before '_'.
      assertEquals(List.of("PUBLIC MDXA TABLE", "PUBLIC MD_A TABLE", "PUBLIC MD_V VIEW"),
          rows(meta.getTables(null, null, "MD%", null), 2, 3, 4));
      // The escaped underscore matches only a literal '_', so MDXA, which an unescaped '_' would
      // match, drops out.
      assertEquals(List.of("MD_A"), rows(meta.getTables(null, "PUBLIC", "MD\\_A", new String[] {"TABLE"}), 3));
      assertTrue(rows(meta.getSchemas(), 1).contains("PUBLIC"));
      // The chosen columns are name, DATA_TYPE, TYPE_NAME, size, decimal digits, position and
      // IS_NULLABLE. The CLOB shows up as lvarchar, type -1 (LONGVARCHAR), with size
      // Integer.MAX_VALUE. Decimal digits are null for non-numeric columns.
      assertEquals(List.of("ID 4 integer 10 0 1 NO", "NAME 12 varchar 20 null 2 NO",
          "NOTE -1 lvarchar 2147483647 null 3 YES"),
          rows(meta.getColumns(null, null, "MD\\_A", "%"), 4, 5, 6, 7, 9, 17, 18));
      // Reading all 24 columns checks that every column of the getColumns result can be fetched,
      // not only the ones compared above.
      assertEquals(3, rows(meta.getColumns(null, null, "MD\\_A", "%"), IntStream.rangeClosed(1, 24).toArray()).size());
      assertEquals(List.of("ID 1"), rows(meta.getPrimaryKeys(null, "PUBLIC", "MD_A"), 4, 5));
      // The compared columns are PK table and column, FK table and column, KEY_SEQ and
      // DELETE_RULE; ON DELETE CASCADE must map to importedKeyCascade.
      assertEquals(List.of("MD_A ID MDXA A_ID 1 " + DatabaseMetaData.importedKeyCascade),
          rows(meta.getImportedKeys(null, null, "MDXA"), 3, 4, 7, 8, 9, 11));
      // Columns 4, 6 and 9 are NON_UNIQUE, INDEX_NAME and COLUMN_NAME. contains is used because
      // other indexes on MDXA may be listed too.
      assertTrue(rows(meta.getIndexInfo(null, null, "MDXA", false, true), 4, 6, 9).contains("true MD_IX N"));
      assertEquals(List.of("MD_READER SELECT"), rows(meta.getTablePrivileges(null, null, "MD\\_A"), 5, 6));

      // The best row identifier's column name is itself selectable, and an unknown table gives an
      // empty list rather than an error.
      String rowId = rows(meta.getBestRowIdentifier(null, null, "MD_A", DatabaseMetaData.bestRowSession, false), 2)
          .get(0);
      assertEquals(List.of(), rows(meta.getBestRowIdentifier(null, null, "MD_NONE", 0, false), 2));
      String id;
      // The identifier's value for row 7 is read as a string and then used as a parameter to find
      // the same row again.
      try (ResultSet row = statement.executeQuery("SELECT " + rowId + " FROM md_a")) {
        assertTrue(row.next());
        id = row.getString(1);
      }
      try (PreparedStatement byRowId = connection.prepareStatement("SELECT name FROM md_a WHERE " + rowId + " = ?")) {
        byRowId.setString(1, id);
        assertEquals(List.of("seven"), rows(byRowId.executeQuery(), 1));
      }
      // The view and mdxa depend on md_a, so they are dropped before it.
      statement.execute("DROP VIEW md_v");
      statement.execute("DROP TABLE mdxa");
      statement.execute("DROP TABLE md_a");
      statement.execute("DROP ROLE md_reader");
    }
  }

  /** The given columns of each row, joined by spaces; closes the result set. */
  private static List<String> rows(ResultSet rs, int... columns) throws Exception {
    // Each row becomes the chosen column values in order, separated by one space. A null appends
    // as "null", as in "NAME 12 varchar 20 null 2 NO". try (rs) closes the result set even when a
    // read fails.
    List<String> rows = new ArrayList<>();
    try (rs) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int c : columns) {
          row.append(row.length() == 0 ? "" : " ").append(rs.getObject(c));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }
}
