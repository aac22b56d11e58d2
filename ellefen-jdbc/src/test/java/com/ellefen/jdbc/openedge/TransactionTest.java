/*
 * Checks transaction and session handling on a driver connection. It covers commit, rollback and
 * auto-commit as seen from a second connection, and setting and reading back isolation, catalog
 * and client info. It also checks how a connection reports a server that has gone away. The count
 * helper runs SELECT COUNT(*) on a new statement of whichever connection it is given.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import com.ellefen.standin.StandInServer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class TransactionTest extends StandInServerFixture {

  private static int count(Connection connection, String table) throws SQLException {
    try (Statement statement = connection.createStatement();
        ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
      // COUNT(*) always returns exactly one row, so the result of next is not checked.
      rows.next();
      return rows.getInt(1);
    }
  }

  @Test
  void commitAndRollbackAreSeenFromAnotherConnection() throws Exception {
    try (Connection first = connect(); Connection second = connect()) {
      try (Statement statement = first.createStatement()) {
        statement.executeUpdate("CREATE TABLE tx (id INTEGER)");
      }
      assertTrue(first.getAutoCommit());
      first.setAutoCommit(false);
      try (Statement statement = first.createStatement()) {
        statement.executeUpdate("INSERT INTO tx VALUES (1)");
        first.rollback();
        // The rolled-back insert is gone even for the connection that made it.
        assertEquals(0, count(first, "tx"));

        statement.executeUpdate("INSERT INTO tx VALUES (2)");
        first.commit();
        assertEquals(1, count(second, "tx"));

        statement.executeUpdate("INSERT INTO tx VALUES (3)");
        // Turning auto-commit back on commits the pending insert of 3, so the second connection
        // sees 2 rows without an explicit commit.
        first.setAutoCommit(true);
        assertEquals(2, count(second, "tx"));

        statement.executeUpdate("INSERT INTO tx VALUES (4)");
        assertEquals(3, count(second, "tx"));
        statement.executeUpdate("DROP TABLE tx");
      }
    }
  }

  @Test
  void sessionSettingsAreSetAndReadBack() throws Exception {
    Properties props = new Properties();
    props.setProperty("user", USER);
    props.setProperty("password", PASSWORD);
    props.setProperty("applicationName", "reporting");
    try (Connection connection = DriverManager.getConnection(url(), props)) {
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
      // The loop ends on READ_COMMITTED, so the later check shows that the rejected
      // TRANSACTION_NONE left the level unchanged.
      for (int level : new int[] {Connection.TRANSACTION_SERIALIZABLE, Connection.TRANSACTION_REPEATABLE_READ,
          Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED}) {
        connection.setTransactionIsolation(level);
        assertEquals(level, connection.getTransactionIsolation());
      }
      assertThrows(SQLException.class, () -> connection.setTransactionIsolation(Connection.TRANSACTION_NONE));
      assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());

      // The catalog is first reported upper-case; a name containing a double quote is refused and
      // the previous catalog is kept.
      assertEquals("TESTDB", connection.getCatalog());
      connection.setCatalog("testdb");
      assertEquals("testdb", connection.getCatalog());
      assertThrows(SQLException.class, () -> connection.setCatalog("other\"db"));
      assertEquals("testdb", connection.getCatalog());

      assertFalse(connection.isReadOnly());
      // The applicationName connection property is reported back as the ApplicationName client
      // info.
      assertEquals("reporting", connection.getClientInfo("ApplicationName"));
      connection.setClientInfo("ClientUser", "bob");
      assertEquals("bob", connection.getClientInfo().getProperty("ClientUser"));
      connection.clearWarnings();
      assertNull(connection.getWarnings());
      assertTrue(connection.isValid(5));
    }
  }

  @Test
  void aLostServerMakesTheConnectionInvalid() throws Exception {
    // A separate server is started here, so stopping it leaves the class's shared server running.
    StandInServer own = StandInServer.start(0, "lostdb", Map.of(USER, PASSWORD));
    Connection connection = DriverManager.getConnection(
        "jdbc:ellefen:openedge://127.0.0.1:" + own.getPort() + ";databaseName=lostdb", USER, PASSWORD);
    assertTrue(connection.isValid(5));
    own.stop();
    assertFalse(connection.isValid(5));
    // createStatement may itself throw once the link is gone, which the catch handles; either way
    // the SQLState must be in class 08.
    try (Statement statement = connection.createStatement()) {
      SQLException lost = assertThrows(SQLException.class, () -> statement.executeQuery("SELECT 1"));
      assertTrue(lost.getSQLState().startsWith("08"), lost.getSQLState() + " " + lost.getMessage());
    } catch (SQLException closedAlready) {
      assertTrue(closedAlready.getSQLState().startsWith("08"), closedAlready.getMessage());
    }
    assertFalse(connection.isValid(5));
    connection.close();
  }
}
