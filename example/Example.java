/*
 * Runs a short JDBC session against the URL, user and password given as arguments. It prints the
 * product name and version, creates a table, inserts two rows and lists them, then inserts and
 * selects a third row through bound parameters. Finally it drops the table. Each
 * try-with-resources block closes its result set, statement and connection in reverse order of
 * opening, even when a step throws.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects through DriverManager, prints the server's product name and version, runs a few
 * statements, and closes.
 * Usage: java -cp <driver jar> example/Example.java <url> <user> <password>
 */
public class Example {
  public static void main(String[] args) throws Exception {
    // The arguments are read by position, so fewer than three ends the run with an exception
    // before any connection.
    try (Connection connection = DriverManager.getConnection(args[0], args[1], args[2])) {
      DatabaseMetaData metaData = connection.getMetaData();
      System.out.println(metaData.getDatabaseProductName() + " " + metaData.getDatabaseProductVersion());

      try (Statement statement = connection.createStatement()) {
        statement.executeUpdate("CREATE TABLE example_item (id INTEGER PRIMARY KEY, name VARCHAR(40))");
        statement.executeUpdate("INSERT INTO example_item VALUES (1, 'first')");
        statement.executeUpdate("INSERT INTO example_item VALUES (2, 'second')");
        // ORDER BY id makes the output "1 first" then "2 second".
        try (ResultSet rows = statement.executeQuery("SELECT id, name FROM example_item ORDER BY id")) {
          while (rows.next()) {
            System.out.println(rows.getInt(1) + " " + rows.getString(2));
          }
        }
      }

      try (PreparedStatement insert = connection.prepareStatement("INSERT INTO example_item VALUES (?, ?)")) {
        insert.setInt(1, 3);
        insert.setString(2, "third");
        // executeUpdate returns the count of rows inserted, 1 here.
        System.out.println("inserted " + insert.executeUpdate());
      }
      try (PreparedStatement select = connection.prepareStatement("SELECT name FROM example_item WHERE id = ?")) {
        select.setInt(1, 3);
        try (ResultSet rows = select.executeQuery()) {
          while (rows.next()) {
            // Reads the column by its label rather than its position.
            System.out.println("id 3: " + rows.getString("name"));
          }
        }
      }

      try (Statement statement = connection.createStatement()) {
        statement.executeUpdate("DROP TABLE example_item");
      }
    }
  }
}
