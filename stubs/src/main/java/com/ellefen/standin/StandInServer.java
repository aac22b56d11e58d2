/*
 * Stand-in for the database server (for tests and the example): listener, settings and database.
 */
package com.ellefen.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import javax.sql.XAConnection;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the database server, which cannot be had here. It speaks the driver's wire protocol
 * on one TCP port of 127.0.0.1 (a broker request is answered with that same port, so one port serves
 * both connect steps) and runs the SQL on an in-memory H2 database named after the served database,
 * with one H2 connection per session so that transactions are real.
 *
 * <p>Command line: {@code StandInServer <port> <databaseName> [user=password ...]}; port 0 picks a
 * free port. Tests use {@link #start}, {@link #getPort} and {@link #stop}.
 */
public final class StandInServer {

    /** Product name and version reported at login ("name version", the version as N.N[A-J][dd]). */
    static final String PRODUCT_NAME = "OpenEdge";
    static final String PRODUCT_VERSION = "11.7";

    /** Credentials of the connection that keeps the in-memory database alive while the server runs. */
    private static final String KEEPER_USER = "STANDIN";
    private static final String KEEPER_PASSWORD = UUID.randomUUID().toString();

    private final ServerSocket listener;
    private final String databaseName;
    private final Map<String, String> users;
    private final Connection keeper;
    private final Set<Session> sessions = Collections.synchronizedSet(new HashSet<>());
    private final AtomicLong sessionIds = new AtomicLong(1000);
    private final Thread acceptor;
    private volatile boolean stopped;

    private StandInServer(ServerSocket listener, String databaseName, Map<String, String> users, Connection keeper) {
        this.listener = listener;
        this.databaseName = databaseName;
        this.users = users;
        this.keeper = keeper;
        this.acceptor = new Thread(this::acceptLoop, "standin-acceptor-" + listener.getLocalPort());
        this.acceptor.setDaemon(true);
    }

    /**
     * Starts a server on 127.0.0.1:{@code port} (0 = a free port) serving {@code databaseName} to the
     * given users (name to password).
     */
    public static StandInServer start(int port, String databaseName, Map<String, String> users)
            throws IOException, SQLException {
        if (databaseName == null || !databaseName.matches("[A-Za-z][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Database name must be a plain identifier: " + databaseName);
        }
        Map<String, String> accounts = Collections.unmodifiableMap(new LinkedHashMap<>(users));
        Connection keeper = dataSource(databaseName, KEEPER_USER, KEEPER_PASSWORD).getConnection();
        try {
            createUsers(keeper, accounts);
            try (Statement statement = keeper.createStatement()) {
                for (String view : SqlMapper.catalogViews()) {
                    statement.execute(view);
                }
            }
        } catch (SQLException e) {
            keeper.close();
            throw e;
        }
        ServerSocket listener;
        try {
            listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            try {
                keeper.close();
            } catch (SQLException ignored) {
                // the bind error is the one to report
            }
            throw e;
        }
        StandInServer server = new StandInServer(listener, databaseName, accounts, keeper);
        server.acceptor.start();
        return server;
    }

    private static JdbcDataSource dataSource(String databaseName, String user, String password) {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + databaseName);
        ds.setUser(user);
        ds.setPassword(password);
        return ds;
    }

    /** Each configured user becomes an H2 user with the same password, so H2 runs as that user. */
    private static void createUsers(Connection keeper, Map<String, String> users) throws SQLException {
        try (Statement statement = keeper.createStatement()) {
            for (Map.Entry<String, String> user : users.entrySet()) {
                String name = "\"" + user.getKey().toUpperCase(java.util.Locale.ROOT).replace("\"", "\"\"") + "\"";
                String password = "'" + user.getValue().replace("'", "''") + "'";
                statement.execute("CREATE USER IF NOT EXISTS " + name + " PASSWORD " + password + " ADMIN");
                statement.execute("ALTER USER " + name + " SET PASSWORD " + password);
                statement.execute("ALTER USER " + name + " ADMIN TRUE");
            }
        }
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    String getDatabaseName() {
        return databaseName;
    }

    boolean checkUser(String user, String password) {
        String expected = users.get(user);
        return expected != null && expected.equals(password);
    }

    XAConnection openXAConnection(String user, String password) throws SQLException {
        return dataSource(databaseName, user, password).getXAConnection();
    }

    long nextSessionId() {
        return sessionIds.incrementAndGet();
    }

    void remove(Session session) {
        synchronized (sessions) {
            sessions.remove(session);
            sessions.notifyAll();
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                break; // listener closed by stop()
            }
            try {
                socket.setTcpNoDelay(true);
                Session session = new Session(this, socket);
                sessions.add(session);
                if (stopped) {
                    session.close();
                }
                Thread reader = new Thread(session, "standin-session-" + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // nothing more to do for this link
                }
            }
        }
    }

    /** Closes the listener and every session (clients see the link lost), then drops the database. */
    public void stop() {
        stopped = true;
        try {
            listener.close();
        } catch (IOException ignored) {
            // closed already
        }
        Session[] open;
        synchronized (sessions) {
            open = sessions.toArray(new Session[0]);
        }
        for (Session session : open) {
            session.close();
        }
        try {
            acceptor.join(5000);
            // sessions end on their own threads; wait until they have closed their H2 connections
            long deadline = System.currentTimeMillis() + 30_000;
            synchronized (sessions) {
                while (!sessions.isEmpty() && System.currentTimeMillis() < deadline) {
                    sessions.wait(Math.max(1, deadline - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            keeper.close();
        } catch (SQLException ignored) {
            // the database goes when its last connection closes
        }
    }

    /** {@code StandInServer <port> <databaseName> [user=password ...]}: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <databaseName> [user=password ...]");
            System.exit(2);
        }
        Map<String, String> users = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                System.err.println("user must be given as user=password: " + args[i]);
                System.exit(2);
            }
            users.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        StandInServer server = start(Integer.parseInt(args[0]), args[1], users);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort() + ", database "
                + args[1] + ", users " + users.keySet());
        server.acceptor.join();
    }
}
