/*
 * Shares one server per test class. startServer runs before any test of the class and stopServer
 * runs after all of them. connect opens a new connection on each call through DriverManager.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.standin.StandInServer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in server on a free port of 127.0.0.1 for the tests of a class.
 */
abstract class StandInServerFixture {
  static final String USER = "alice";
  static final String PASSWORD = "secret";

  static StandInServer server;

  @BeforeAll
  static void startServer() throws Exception {
    // Port 0 lets the server take any free port, and url reads the actual port back through
    // getPort.
    server = StandInServer.start(0, "testdb", Map.of(USER, PASSWORD));
  }

  @AfterAll
  static void stopServer() {
    server.stop();
  }

  static String url() {
    return "jdbc:ellefen:openedge://127.0.0.1:" + server.getPort() + ";databaseName=testdb";
  }

  static Connection connect() throws SQLException {
    return DriverManager.getConnection(url(), USER, PASSWORD);
  }
}
