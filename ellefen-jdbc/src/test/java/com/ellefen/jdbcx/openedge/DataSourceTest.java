/*
 * Tests the javax.sql side of the driver: plain, pooled and XA connections from
 * OpenEdgeDataSource, the spy logging option, and the refusal of bulk load. The class runs its own
 * server for all of its tests. dataSource builds a new, fully configured data source on each call,
 * so no test sees settings made by another.
 */
package com.ellefen.jdbcx.openedge;

import static org.junit.jupiter.api.Assertions.*;

import com.ellefen.jdbc.extensions.DDBulkLoadFactory;
import com.ellefen.standin.StandInServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataSourceTest {
  static StandInServer server;

  @BeforeAll
  static void startServer() throws Exception {
    server = StandInServer.start(0, "dsdb", Map.of("alice", "secret"));
  }

  @AfterAll
  static void stopServer() {
    server.stop();
  }

  private static OpenEdgeDataSource dataSource() {
    OpenEdgeDataSource ds = new OpenEdgeDataSource();
    ds.setServerName("127.0.0.1");
    ds.setPortNumber(server.getPort());
    ds.setDatabaseName("dsdb");
    ds.setUser("alice");
    ds.setPassword("secret");
    return ds;
  }

  private static int count(Connection connection, String table) throws SQLException {
    try (Statement statement = connection.createStatement();
        ResultSet rows = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
      rows.next();
      return rows.getInt(1);
    }
  }

  @Test
  void dataSourceConnects() throws Exception {
    try (Connection connection = dataSource().getConnection()) {
      // The derived table (VALUES 1) has one row, so a count of 1 shows that a query ran over the
      // connection.
      assertEquals(1, count(connection, "(VALUES 1)"));
    }
  }

  @Test
  void pooledConnectionHandlesFireEventsAndReuseTheLink() throws Exception {
    PooledConnection pooled = dataSource().getPooledConnection();
    List<String> events = new ArrayList<>();
    // Both event kinds are recorded, so the expected lists show that only close events arrive and
    // no error event.
    pooled.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) {
        events.add("closed");
      }

      public void connectionErrorOccurred(ConnectionEvent event) {
        events.add("error");
      }
    });
    Connection first = pooled.getConnection();
    try (Statement statement = first.createStatement()) {
      statement.executeUpdate("CREATE TABLE pooled (id INTEGER)");
    }
    // Closing the handle fires a closed event and makes that handle unusable, while the pooled
    // connection stays open.
    first.close();
    assertEquals(List.of("closed"), events);
    assertThrows(SQLException.class, first::createStatement);

    Connection second = pooled.getConnection();
    // The second handle sees the table created through the first, so a count of 0, rather than an
    // error, shows that both handles reach the same database.
    assertEquals(0, count(second, "pooled"));
    second.close();
    assertEquals(List.of("closed", "closed"), events);
    pooled.close();
  }

  @Test
  void xaBranchesPrepareCommitAndRollBack() throws Exception {
    try (Connection setup = dataSource().getConnection(); Statement statement = setup.createStatement()) {
      statement.executeUpdate("CREATE TABLE xa_rows (id INTEGER)");
    }
    XAConnection xa = dataSource().getXAConnection();
    XAResource resource = xa.getXAResource();
    Connection connection = xa.getConnection();

    Xid committed = new TestXid(1);
    resource.start(committed, XAResource.TMNOFLAGS);
    try (Statement statement = connection.createStatement()) {
      statement.executeUpdate("INSERT INTO xa_rows VALUES (1)");
    }
    // A local commit is refused while an XA branch is active on the connection.
    assertThrows(SQLException.class, connection::commit);
    resource.end(committed, XAResource.TMSUCCESS);
    assertEquals(XAResource.XA_OK, resource.prepare(committed));
    // recover may return its own Xid objects, so the match compares the format id and the global
    // transaction id by value, using Arrays.equals for the bytes.
    assertTrue(List.of(resource.recover(XAResource.TMSTARTRSCAN)).stream()
        .anyMatch(x -> x.getFormatId() == committed.getFormatId()
            && java.util.Arrays.equals(x.getGlobalTransactionId(), committed.getGlobalTransactionId())));
    XAConnection other = dataSource().getXAConnection();
    other.getXAResource().commit(committed, false); // the preparing link stays free for new branches

    Xid elsewhere = new TestXid(5);
    // This branch is prepared on the other connection and later rolled back through the first
    // resource, so its update of every id to 5 must not survive.
    other.getXAResource().start(elsewhere, XAResource.TMNOFLAGS);
    try (Statement statement = other.getConnection().createStatement()) {
      statement.executeUpdate("UPDATE xa_rows SET id = 5");
    }
    other.getXAResource().end(elsewhere, XAResource.TMSUCCESS);
    other.getXAResource().prepare(elsewhere);

    Xid rolledBack = new TestXid(2);
    resource.start(rolledBack, XAResource.TMNOFLAGS);
    try (Statement statement = connection.createStatement()) {
      statement.executeUpdate("INSERT INTO xa_rows VALUES (2)");
    }
    resource.end(rolledBack, XAResource.TMSUCCESS);
    // Only elsewhere is prepared at this point: committed is finished, and rolledBack has ended
    // but was never prepared, so recover lists one branch.
    assertEquals(1, resource.recover(XAResource.TMSTARTRSCAN).length);
    resource.rollback(rolledBack);
    resource.rollback(elsewhere);
    Xid failed = new TestXid(6);
    resource.start(failed, XAResource.TMNOFLAGS);
    try (Statement statement = connection.createStatement()) {
      statement.executeUpdate("INSERT INTO xa_rows VALUES (6)");
    }
    // Ending with TMFAIL marks the branch rollback-only, so prepare reports XA_RBROLLBACK.
    resource.end(failed, XAResource.TMFAIL);
    assertEquals(XAException.XA_RBROLLBACK, assertThrows(XAException.class, () -> resource.prepare(failed)).errorCode);
    // Xids 7, 3 and 4 were never started, so prepare, commit and rollback each report XAER_NOTA.
    assertEquals(XAException.XAER_NOTA,
        assertThrows(XAException.class, () -> resource.prepare(new TestXid(7))).errorCode);
    assertEquals(XAException.XAER_NOTA,
        assertThrows(XAException.class, () -> resource.commit(new TestXid(3), true)).errorCode);
    assertEquals(XAException.XAER_NOTA,
        assertThrows(XAException.class, () -> resource.rollback(new TestXid(4))).errorCode);
    try (Statement statement = connection.createStatement()) {
      // Back outside any branch, only row 1 exists, and a local commit works again.
      assertEquals(1, statement.executeUpdate("UPDATE xa_rows SET id = 1 WHERE id = 1"));
      connection.commit();
    }
    other.close();
    xa.close();
    // An XAResource obtained before its XAConnection is closed can no longer start branches
    // afterwards.
    XAConnection gone = dataSource().getXAConnection();
    XAResource goneResource = gone.getXAResource();
    gone.close();
    assertEquals(XAException.XAER_RMFAIL, // the link is gone
        assertThrows(XAException.class, () -> goneResource.start(new TestXid(8), XAResource.TMNOFLAGS)).errorCode);

    try (Connection check = dataSource().getConnection()) {
      // Only the row from the committed branch remains; the inserts of 2 and 6 and the update to 5
      // were all rolled back.
      assertEquals(1, count(check, "xa_rows"));
    }
  }

  @Test
  void spyLogsCallsAndBulkLoadIsRefused() throws Exception {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // System.out is replaced so that the spy log, configured to write there, can be captured; the
    // finally block restores it before the assertions run.
    System.setOut(new PrintStream(log, true));
    try {
      OpenEdgeDataSource ds = dataSource();
      ds.setSpyAttributes("log=System.out");
      try (Connection connection = ds.getConnection()) {
        assertEquals(1, count(connection, "(VALUES 1)"));
        // Asking for a bulk loader on this connection must fail with an SQLException, not return a
        // loader.
        SQLException refused = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(connection));
        assertTrue(refused.getMessage().endsWith("Bulk load is not supported for this database."), refused.getMessage());
      }
      PooledConnection pooled = ds.getPooledConnection();
      try (Connection handle = pooled.getConnection()) {
        count(handle, "(VALUES 2)");
      }
      pooled.close();
    } finally {
      System.setOut(old);
    }
    assertTrue(log.toString().contains("executeQuery"), log.toString());
    // The log must show a handle being taken from a PooledConnection, numbered in brackets, before
    // a query run on it.
    assertTrue(log.toString().matches("(?s).*PooledConnection\\[\\d+\\]\\.getConnection\\(\\).*executeQuery.*"), log.toString());
  }

  /**
   * Xid with a fixed format id, a three-byte global id whose last byte is the id, and a one-byte
   * branch qualifier equal to the id; two instances with the same id describe the same branch, and
   * ids above 127 wrap when cast to byte.
   */
  static final class TestXid implements Xid {
    private final int id;

    TestXid(int id) {
      this.id = id;
    }

    public int getFormatId() {
      return 4660;
    }

    public byte[] getGlobalTransactionId() {
      return new byte[] {1, 2, (byte) id};
    }

    public byte[] getBranchQualifier() {
      return new byte[] {(byte) id};
    }
  }
}
