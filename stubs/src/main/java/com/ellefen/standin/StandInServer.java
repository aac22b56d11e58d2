/*
 * Stand-in for the database server (for tests and the example): listener, settings and database.
 */
package com.ellefen.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sql.XAConnection;
import javax.transaction.xa.Xid;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the database server, which cannot be had here. It speaks the driver's wire protocol
 * on one TCP port of 127.0.0.1 (a broker request is answered with that same port, so one port serves
 * both connect steps) and runs the SQL on an in-memory H2 database named after the served database,
 * with one H2 connection per session so that transactions are real. Given a PKCS12 key store it
 * also serves SSL: a broker request for SSL (msg 34, sent over the plain port) is answered with the
 * port of a second, TLS listener of 127.0.0.1, where the client then logs in.
 *
 * <p>Command line: {@code StandInServer [--keystore=PATH --keystore-password=PW] <port> <databaseName>
 * [user=password ...]}; port 0 picks a free port. Tests use {@link #start}, {@link #getPort} and
 * {@link #stop}.
 */
public final class StandInServer {

    /** Product name and version reported at login ("name version", the version as N.N[A-J][dd]). */
    static final String PRODUCT_NAME = "OpenEdge";
    static final String PRODUCT_VERSION = "11.7";

    /** Credentials of the connection that keeps the in-memory database alive while the server runs. */
    private static final String KEEPER_USER = "STANDIN";
    private static final String KEEPER_PASSWORD = UUID.randomUUID().toString();

    private final ServerSocket listener;
    /** The TLS listener, or null when the server was started without a key store. */
    private final ServerSocket tlsListener;
    private final String databaseName;
    private final Map<String, String> users;
    private final Connection keeper;
    private final Set<Session> sessions = Collections.synchronizedSet(new HashSet<>());
    /** Prepared XA branches, each on its own H2 connection until a commit or rollback names it. */
    final Map<Xid, XAConnection> parked = new ConcurrentHashMap<>();
    private final AtomicLong sessionIds = new AtomicLong(1000);
    private final Thread acceptor;
    private final Thread tlsAcceptor;
    private volatile boolean stopped;

    private StandInServer(ServerSocket listener, ServerSocket tlsListener, String databaseName,
            Map<String, String> users, Connection keeper) {
        this.listener = listener;
        this.tlsListener = tlsListener;
        this.databaseName = databaseName;
        this.users = users;
        this.keeper = keeper;
        this.acceptor = acceptor(listener);
        this.tlsAcceptor = tlsListener == null ? null : acceptor(tlsListener);
    }

    private Thread acceptor(ServerSocket on) {
        Thread thread = new Thread(() -> acceptLoop(on), "standin-acceptor-" + on.getLocalPort());
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Starts a server on 127.0.0.1:{@code port} (0 = a free port) serving {@code databaseName} to the
     * given users (name to password).
     */
    public static StandInServer start(int port, String databaseName, Map<String, String> users)
            throws IOException, SQLException {
        return start(port, databaseName, users, null, null);
    }

    /**
     * As {@link #start(int, String, Map)}; with a PKCS12 key store (its password also unlocks the key)
     * the server also listens for TLS on another free port of 127.0.0.1 and answers SSL broker
     * requests with that port. {@code keyStorePath} null = no SSL.
     */
    public static StandInServer start(int port, String databaseName, Map<String, String> users,
            String keyStorePath, char[] keyStorePassword) throws IOException, SQLException {
        SSLContext tls = keyStorePath == null ? null : tlsContext(keyStorePath, keyStorePassword);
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
        ServerSocket listener = null;
        ServerSocket tlsListener = null;
        try {
            // Binds only the loopback address, so only clients on this machine can connect, unlike
            // the real server, which also takes remote clients.
            listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            if (tls != null) {
                tlsListener = tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.close();
            }
            try {
                keeper.close();
            } catch (SQLException ignored) {
                // the bind error is the one to report
            }
            throw e;
        }
        StandInServer server = new StandInServer(listener, tlsListener, databaseName, accounts, keeper);
        server.acceptor.start();
        if (server.tlsAcceptor != null) {
            server.tlsAcceptor.start();
        }
        return server;
    }

    /** A TLS context whose key is the (only) key entry of the PKCS12 key store. */
    private static SSLContext tlsContext(String keyStorePath, char[] password) throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(keyStorePath))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the key store " + keyStorePath + ": " + e.getMessage(), e);
        }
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

    /** The TLS listener's port, or -1 when the server was started without a key store. */
    public int getTlsPort() {
        return tlsListener == null ? -1 : tlsListener.getLocalPort();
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

    private void acceptLoop(ServerSocket on) {
        while (!stopped) {
            Socket socket;
            try {
                socket = on.accept();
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
        for (ServerSocket on : new ServerSocket[] {listener, tlsListener}) {
            try {
                if (on != null) {
                    on.close();
                }
            } catch (IOException ignored) {
                // closed already
            }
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
            if (tlsAcceptor != null) {
                tlsAcceptor.join(5000);
            }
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
        for (XAConnection branch : parked.values()) {
            try {
                branch.close();
            } catch (SQLException ignored) {
                // the database goes anyway
            }
        }
        try {
            keeper.close();
        } catch (SQLException ignored) {
            // the database goes when its last connection closes
        }
    }

    /**
     * {@code StandInServer [--keystore=PATH --keystore-password=PW] <port> <databaseName> [user=password ...]}:
     * serves until the process ends.
     */
    public static void main(String[] args) throws Exception {
        String keyStore = null;
        String keyStorePassword = "";
        List<String> rest = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--keystore=")) {
                keyStore = arg.substring("--keystore=".length());
            } else if (arg.startsWith("--keystore-password=")) {
                keyStorePassword = arg.substring("--keystore-password=".length());
            } else {
                rest.add(arg);
            }
        }
        if (rest.size() < 2) {
            System.err.println("usage: StandInServer [--keystore=PATH --keystore-password=PW] <port> <databaseName>"
                    + " [user=password ...]");
            System.exit(2);
        }
        Map<String, String> users = new LinkedHashMap<>();
        for (String user : rest.subList(2, rest.size())) {
            int eq = user.indexOf('=');
            if (eq <= 0) {
                System.err.println("user must be given as user=password: " + user);
                System.exit(2);
            }
            users.put(user.substring(0, eq), user.substring(eq + 1));
        }
        StandInServer server = start(Integer.parseInt(rest.get(0)), rest.get(1), users, keyStore,
                keyStorePassword.toCharArray());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort()
                + (server.getTlsPort() < 0 ? "" : " (TLS sessions on port " + server.getTlsPort() + ")")
                + ", database " + rest.get(1) + ", users " + users.keySet());
        server.acceptor.join();
    }
}
