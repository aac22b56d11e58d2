/*
 * Checks the driver's connect path through DriverManager against the server and credentials that
 * StandInServerFixture supplies through connect(), url(), USER and PASSWORD. The tests cover
 * opening and closing, URL acceptance and property info, version output and the debug log, and
 * login options that the server must apply. They also check the SQLState and message of each
 * connect failure, the login timeout, and a TLS route using a key store generated at run time.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.jupiter.api.Assertions.*;

import com.ellefen.standin.StandInServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ConnectTest extends StandInServerFixture {

  @Test
  void connectsThroughDriverManagerAndCloses() throws Exception {
    Connection connection = connect();
    assertFalse(connection.isClosed());
    // The product name here comes from the live connection's metadata, so a successful connect is
    // shown by more than isClosed alone.
    assertEquals("OpenEdge", connection.getMetaData().getDatabaseProductName());
    connection.close();
    assertTrue(connection.isClosed());
  }

  @Test
  void takesUserAndPasswordFromProperties() throws Exception {
    Properties props = new Properties();
    props.setProperty("user", USER);
    props.setProperty("password", PASSWORD);
    // The credentials arrive only as "user" and "password" properties, which isValid then
    // exercises with a five-second limit.
    try (Connection connection = DriverManager.getConnection(url(), props)) {
      assertTrue(connection.isValid(5));
    }
  }

  @Test
  void driverAcceptsItsUrlsAndDescribesItself() throws Exception {
    Driver driver = DriverManager.getDriver(url());
    assertInstanceOf(OpenEdgeDriver.class, driver);
    // A URL is accepted only if both the subprotocol and the "openedge" part match, so changing
    // either one is refused.
    assertTrue(driver.acceptsURL("jdbc:ellefen:openedge://host:1234;databaseName=x"));
    assertFalse(driver.acceptsURL("jdbc:other:openedge://host:1234"));
    assertFalse(driver.acceptsURL("jdbc:ellefen:oracle://host:1234"));
    assertEquals(5, driver.getMajorVersion());
    assertEquals(0, driver.getMinorVersion());

    // Asking with an empty Properties still lists databaseName as required and offers SSL among
    // the encryptionMethod choices.
    DriverPropertyInfo[] info = driver.getPropertyInfo(url(), new Properties());
    assertTrue(Arrays.stream(info).anyMatch(p -> p.name.equals("databaseName") && p.required));
    assertTrue(Arrays.stream(info).anyMatch(p -> p.name.equals("encryptionMethod")
        && Arrays.asList(p.choices).contains("SSL")));
  }

  @Test
  void mainPrintsTheVersionAndTheDebugLogGoesToStandardOut() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush makes every println reach the buffer at once, and the finally block restores the
    // real System.out even when an assertion fails.
    System.setOut(new PrintStream(out, true));
    try {
      OpenEdgeDriver.main(new String[0]);
      assertTrue(out.toString().contains("5.0"), out.toString());
      // The version text is cleared first, so the empty check below proves that a plain connect
      // writes nothing to standard out.
      out.reset();
      connect().close();
      assertEquals("", out.toString());
      // Only this option turns on the log, and its text stays in the buffer, which the assertions
      // after the finally block read.
      DriverManager.getConnection(url() + ";debug_to_standard_out=true", USER, PASSWORD).close();
    } finally {
      System.setOut(old);
    }
    assertTrue(out.toString().contains("connected"), out.toString());
    assertTrue(out.toString().contains("closed"), out.toString());
  }

  @Test
  void loginOptionsTakeEffectOnTheServer() throws Exception {
    try (Connection setup = connect(); Statement statement = setup.createStatement()) {
      // The schema and table are made on a separate connection, so that the next connection can
      // find the table unqualified only through defaultSchema.
      statement.execute("CREATE SCHEMA j03s");
      statement.execute("CREATE TABLE j03s.j03_in_schema (v INTEGER)");
    }
    try (Connection connection = DriverManager.getConnection(url()
            + ";defaultSchema=j03s;isolationLevel=SERIALIZABLE;lockWaitTimeout=3", USER, PASSWORD);
        ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(v), LOCK_TIMEOUT(), (SELECT "
            + "ISOLATION_LEVEL FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()) FROM j03_in_schema")) {
      assertTrue(rows.next());
      // lockWaitTimeout is given in seconds and comes back in milliseconds: 3 becomes 3000.
      assertEquals(3000, rows.getInt(2));
      assertEquals("SERIALIZABLE", rows.getString(3));
    }
  }

  @Test
  void connectErrorsAreRaisedAsTheCodeDefines() throws Exception {
    // A URL without a port is refused before any network contact, and the message names
    // portNumber.
    SQLException noPort = assertThrows(SQLException.class, () -> DriverManager.getConnection(
        "jdbc:ellefen:openedge://127.0.0.1;databaseName=testdb", USER, PASSWORD));
    assertTrue(noPort.getMessage().contains("portNumber"), noPort.getMessage());

    SQLException noPassword = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(url(), USER, ""));
    assertTrue(noPassword.getMessage().toLowerCase().contains("password"), noPassword.getMessage());

    // A wrong password gets SQLState 28000, the standard class for an invalid authorization.
    SQLException refused = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(url(), USER, "wrong"));
    assertEquals("28000", refused.getSQLState(), refused.getMessage());
    assertTrue(refused.getMessage().contains("Login refused"), refused.getMessage());

    int freePort;
    // Binding port 0 picks a free port, and closing the socket leaves nothing listening, so the
    // connect fails with 08001.
    try (ServerSocket socket = new ServerSocket(0)) {
      freePort = socket.getLocalPort();
    }
    SQLException unreachable = assertThrows(SQLException.class, () -> DriverManager.getConnection(
        "jdbc:ellefen:openedge://127.0.0.1:" + freePort + ";databaseName=testdb", USER, PASSWORD));
    assertEquals("08001", unreachable.getSQLState(), unreachable.getMessage());

    SQLException malformed = assertThrows(SQLException.class, () -> DriverManager.getConnection(
        "jdbc:ellefen:openedge://127.0.0.1:notaport", USER, PASSWORD));
    assertTrue(malformed.getMessage().endsWith("Invalid URL."), malformed.getMessage());
  }

  @Test
  @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // unbounded, it would wait for ever
  void loginTimeoutEndsTheConnectToAServerThatNeverAnswers() throws Exception {
    // The socket takes connections but never answers, so only the one-second login timeout can end
    // the attempt.
    try (ServerSocket silent = new ServerSocket(0)) {
      DriverManager.setLoginTimeout(1);
      SQLException timedOut = assertThrows(SQLException.class, () -> DriverManager.getConnection(
          "jdbc:ellefen:openedge://127.0.0.1:" + silent.getLocalPort() + ";databaseName=testdb", USER, PASSWORD));
      assertTrue(timedOut.getMessage().endsWith("The request to the server timed out."), timedOut.getMessage());
    } finally {
      // DriverManager's login timeout is global, so it is reset to 0 to keep it from reaching
      // other tests.
      DriverManager.setLoginTimeout(0);
    }
  }

  @Test
  void connectsOverSslToAStandInWithAKeyStore(@TempDir Path dir) throws Exception {
    String keyStore = dir.resolve("ks.p12").toString();
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "changeit",
        "-keypass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    // Port 0 lets the TLS server choose any free port; its one database and user mirror the
    // fixture's.
    StandInServer tls = StandInServer.start(0, "ssldb", Map.of(USER, PASSWORD), keyStore, "changeit".toCharArray());
    try {
      String url = "jdbc:ellefen:openedge://127.0.0.1:" + tls.getPort() + ";databaseName=ssldb;encryptionMethod=SSL";
      Properties props = new Properties();
      props.setProperty("user", USER);
      props.setProperty("password", PASSWORD);
      // The same file serves as the trust store, so the client trusts the self-signed certificate.
      props.setProperty("trustStore", keyStore);
      props.setProperty("trustStorePassword", "changeit");
      try (Connection connection = DriverManager.getConnection(url, props);
          ResultSet rows = connection.createStatement().executeQuery("SELECT 1")) {
        assertTrue(rows.next());
        assertEquals(1, rows.getInt(1));
        // getURL keeps what chooses the route (here TLS), so it opens the same connection again
        String again = connection.getMetaData().getURL();
        assertTrue(again.contains(";encryptionMethod=SSL;trustStore=" + keyStore), again);
        DriverManager.getConnection(again, props).close();
      }
      // Once certificate validation is requested and no trust store is given in the properties,
      // the same server is refused.
      assertThrows(SQLException.class,
          () -> DriverManager.getConnection(url + ";validateServerCertificate=true", USER, PASSWORD));
    } finally {
      tls.stop();
    }
  }
}
