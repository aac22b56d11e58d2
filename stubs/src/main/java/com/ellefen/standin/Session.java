/*
 * Stand-in for the database server (for tests and the example): one client link and its messages.
 */
package com.ellefen.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * One TCP link from the driver. A reader thread takes whole frames off the socket (and cancels the
 * running H2 statement when msg 35 arrives); a worker thread answers them in order, one reply
 * frame per request. After login the session owns one H2 connection (from H2's XA data source, so
 * XA messages reach H2's own XA support) with auto-commit off: the driver commits with msg 11. An XA
 * prepare leaves that connection to the prepared branch and the session takes a fresh one.
 */
final class Session implements Runnable {

    private static final int MSG_DESCRIBE = 0, MSG_EXECUTE = 1, MSG_OPEN = 2, MSG_COLUMNS = 3, MSG_PARAMETERS = 4,
            MSG_FETCH = 5, MSG_CLOSE_CURSOR = 6, MSG_LOB_READ = 8, MSG_COMMIT = 11, MSG_ROLLBACK = 12,
            MSG_RESET = 13, MSG_LONG_DATA = 18, MSG_IMMEDIATE = 20, MSG_XA_START = 22, MSG_XA_END = 23,
            MSG_XA_PREPARE = 24, MSG_XA_COMMIT = 25, MSG_XA_ROLLBACK = 26, MSG_XA_RECOVER = 27,
            MSG_PREPARE = 28, MSG_DROP = 29, MSG_BROKER = 30, MSG_LOGIN = 32, MSG_BROKER_SSL = 34,
            MSG_CANCEL = 35;

    /** Broker status meaning "connect to the port in the body". */
    private static final int BROKER_REDIRECT = -30065;
    /** Broker status for an SSL request when the stand-in has no certificate to offer. */
    private static final int BROKER_NO_SSL = -30070;
    /** Protocol level sent at login; the driver's own protocol version is 2. */
    private static final int PROTOCOL_LEVEL = 2;

    private final StandInServer server;
    private final Socket socket;
    private final OutputStream out;
    private final ExecutorService worker;

    private long sessionId;
    /** User, password and login options, for each H2 connection the session takes. */
    private String[] login;
    private XAConnection xaConnection;
    private Connection connection;
    private final Map<Long, ServerStatement> statements = new HashMap<>();
    private long nextHandle = 1;
    private final Map<Long, Lob> lobs = new HashMap<>();
    private long nextLob = 1;
    private volatile java.sql.Statement running;
    /** The XA branch started on this session and not yet prepared, committed or rolled back. */
    private Xid xaBranch;
    /** A branch ended with TMFAIL: its work is rolled back, its prepare or commit answers XA_RBROLLBACK. */
    private Xid failedBranch;

    /** LOB contents handed out as a locator in a row. */
    private static final class Lob {
        final byte[] data;
        final boolean text;

        Lob(byte[] data, boolean text) {
            this.data = data;
            this.text = text;
        }
    }

    Session(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "standin-session-worker");
            t.setDaemon(true);
            return t;
        });
    }

    /** Reader loop: runs until the client closes the link or the server stops. */
    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            Frame frame;
            while ((frame = Frame.read(in)) != null) {
                if (frame.type == MSG_CANCEL) {
                    cancelRunning();
                }
                Frame request = frame;
                worker.execute(() -> answer(request));
            }
        } catch (IOException linkLost) {
            // the session ends as on a close
        } finally {
            end();
        }
    }

    /** Closes the link; the reader then ends the session. */
    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void cancelRunning() {
        java.sql.Statement statement = running;
        if (statement != null) {
            try {
                statement.cancel();
            } catch (SQLException ignored) {
                // the statement finished meanwhile
            }
        }
    }

    /** Session end: waits for the answer in progress, drops the statements and the H2 connection. */
    private void end() {
        cancelRunning();
        worker.shutdown();
        try {
            worker.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (ServerStatement statement : statements.values()) {
            try {
                statement.close();
            } catch (SQLException ignored) {
                // closing anyway
            }
        }
        statements.clear();
        lobs.clear();
        if (xaConnection != null) {
            try {
                connection.rollback();
            } catch (SQLException ignored) {
                // an XA branch or a broken connection: closing still ends it
            }
            try {
                xaConnection.close();
            } catch (SQLException ignored) {
                // nothing more to release
            }
        }
        close();
        server.remove(this);
    }

    /** Answers one request with exactly one reply frame. */
    private void answer(Frame request) {
        try {
            try {
                Frame.Out body = dispatch(request);
                if (body != null) {
                    Frame.write(out, request.type, 0, body);
                }
            } catch (SQLException e) {
                int code = SqlMapper.serverCode(e);
                sendError(request.type, code, e.getMessage(), e.getSQLState());
            } catch (XAException e) {
                int code = xaCode(e);
                sendError(request.type, code, e.getMessage() == null ? "XA error " + code : e.getMessage(), "HY000");
            } catch (Frame.ProtocolException e) {
                sendError(request.type, SqlMapper.ERR_PROTOCOL, e.getMessage(), "08S01");
            } catch (RuntimeException e) {
                sendError(request.type, SqlMapper.ERR_INTERNAL, "Stand-in server failure: " + e, "HY000");
            }
        } catch (IOException linkLost) {
            close();
        }
    }

    private void sendError(int type, int code, String message, String state) throws IOException {
        String text = message == null ? "" : message;
        String sqlState = state == null ? "HY000" : state;
        Frame.write(out, type, code, new Frame.Out().ca(code, 0, text, sqlState));
    }

    /** Runs a request; returns the reply body (null when the reply was sent already). */
    private Frame.Out dispatch(Frame f) throws SQLException, XAException, Frame.ProtocolException, IOException {
        switch (f.type) {
        case MSG_BROKER:
            Frame.write(out, f.type, BROKER_REDIRECT, new Frame.Out().fill(0, 8).i32(server.getPort()));
            return null;
        case MSG_BROKER_SSL:
            // answered over the plain broker link; the client opens its TLS session on the port sent
            if (server.getTlsPort() < 0) {
                sendError(f.type, BROKER_NO_SSL, "The stand-in server was started without a key store", "08001");
            } else {
                Frame.write(out, f.type, BROKER_REDIRECT, new Frame.Out().fill(0, 8).i32(server.getTlsPort()));
            }
            return null;
        case MSG_LOGIN:
            return login(f);
        case MSG_CANCEL:
            return new Frame.Out();
        default:
            break;
        }
        if (connection == null) {
            throw new SQLException("Not logged in", "08003", SqlMapper.ERR_NOT_LOGGED_IN);
        }
        if (f.i64() != sessionId) {
            throw new Frame.ProtocolException("Session id does not match this link");
        }
        switch (f.type) {
        case MSG_PREPARE:
            return prepare(f);
        case MSG_DESCRIBE:
            return describe(f);
        case MSG_COLUMNS:
            return describeColumns(f);
        case MSG_PARAMETERS:
            return describeParameters(f);
        case MSG_OPEN:
            return open(f);
        case MSG_FETCH:
            return fetch(f);
        case MSG_LOB_READ:
            return readLob(f);
        case MSG_EXECUTE:
            return execute(f);
        case MSG_LONG_DATA:
            return longData(f);
        case MSG_IMMEDIATE:
            return executeImmediate(f);
        case MSG_CLOSE_CURSOR:
            return closeCursor(f);
        case MSG_DROP:
            return drop(f);
        case MSG_COMMIT:
            connection.commit();
            return new Frame.Out();
        case MSG_ROLLBACK:
            connection.rollback();
            return new Frame.Out();
        case MSG_RESET:
            for (ServerStatement statement : statements.values()) {
                statement.longData.clear();
            }
            return new Frame.Out();
        case MSG_XA_START:
        case MSG_XA_END:
        case MSG_XA_PREPARE:
        case MSG_XA_COMMIT:
        case MSG_XA_ROLLBACK:
        case MSG_XA_RECOVER:
            return xa(f);
        default:
            throw new SQLException("Unknown request type " + f.type, "HY000", SqlMapper.ERR_UNKNOWN_MESSAGE);
        }
    }

    // ---------------------------------------------------------------- login

    private Frame.Out login(Frame f) throws SQLException, Frame.ProtocolException {
        f.i64(); // protocol version
        f.i64();
        f.i64();
        f.i64();
        f.i16();
        f.i16();
        String database = f.str();
        String user = f.str();
        String password = f.str();
        String options = f.str(); // connection parameters (code pages are UTF-8 only) and login options
        if (connection != null) {
            throw new Frame.ProtocolException("This link is logged in already");
        }
        if (!database.equalsIgnoreCase(server.getDatabaseName())) {
            throw new SQLException("Database " + database + " is not served here", "08004", SqlMapper.ERR_DATABASE);
        }
        if (!server.checkUser(user, password)) {
            throw new SQLException("Login refused for user " + user, "28000", SqlMapper.ERR_LOGIN);
        }
        login = new String[] {user, password, options};
        connect();
        sessionId = server.nextSessionId();
        return new Frame.Out().i64(sessionId).i8(0).i8(0).i16(PROTOCOL_LEVEL).str("UTF-8")
                .str(StandInServer.PRODUCT_NAME + " " + StandInServer.PRODUCT_VERSION);
    }

    /** Takes a fresh H2 connection with the login options and the schema and isolation of the one before. */
    private void connect() throws SQLException {
        XAConnection xa = server.openXAConnection(login[0], login[1]);
        try {
            Connection c = xa.getConnection();
            c.setAutoCommit(false);
            applyOptions(c, login[2]);
            if (connection != null) {
                c.setSchema(connection.getSchema());
                c.setTransactionIsolation(connection.getTransactionIsolation());
            }
            xaConnection = xa;
            connection = c;
        } catch (SQLException e) {
            xa.close();
            throw e;
        }
    }

    /**
     * Carries out the login options ({@code name=value}, split by ';') that H2 has a meaning for:
     * the default schema, the isolation level (by name, as in SET TRANSACTION ISOLATION LEVEL, or
     * the JDBC number) and the lock wait and query timeouts (seconds, as the driver's timeouts).
     * The others are accepted as they are.
     */
    private static void applyOptions(Connection c, String options) throws SQLException {
        for (String option : options.split(";")) {
            String name = option.substring(0, Math.max(0, option.indexOf('=')));
            String value = option.substring(option.indexOf('=') + 1);
            if (name.equals("defaultSchema")) {
                try {
                    c.setSchema(value);
                } catch (SQLException e) {
                    // an unquoted name: the server takes it in any case, H2 in upper case
                    c.setSchema(value.toUpperCase(Locale.ROOT));
                }
            } else if (name.equals("isolationLevel")) {
                SqlMapper.Special level = SqlMapper.special("SET TRANSACTION ISOLATION LEVEL " + value.replace('_', ' '));
                if (level != null) {
                    level.run(c);
                } else {
                    c.setTransactionIsolation(number(value));
                }
            } else if (name.equals("lockWaitTimeout") || name.equals("queryTimeout")) {
                try (PreparedStatement set = c.prepareStatement(name.equals("queryTimeout")
                        ? "SET QUERY_TIMEOUT ?" : "SET LOCK_TIMEOUT ?")) {
                    set.setLong(1, number(value) * 1000L);
                    set.execute();
                }
            }
        }
    }

    private static int number(String value) throws SQLException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid login option value " + value, "HY024", SqlMapper.ERR_LOGIN);
        }
    }

    // ---------------------------------------------------------------- statements

    private ServerStatement statement(long handle) throws SQLException {
        ServerStatement statement = statements.get(handle);
        if (statement == null) {
            throw new SQLException("Statement " + handle + " is not open", "HY000", SqlMapper.ERR_NO_STATEMENT);
        }
        return statement;
    }

    private Frame.Out prepare(Frame f) throws SQLException, Frame.ProtocolException {
        f.skip(4 * 8);
        f.str(); // cursor name
        String sql = SqlMapper.convertTypes(SqlMapper.rowIds(SqlMapper.outerJoins(f.str())));
        SqlMapper.Special special = SqlMapper.special(sql);
        PreparedStatement[] prepared = new PreparedStatement[1];
        int outCount = 0;
        if (special == null) {
            outCount = SqlMapper.prepareCall(sql, text -> prepared[0] = connection.prepareStatement(text));
        }
        long handle = nextHandle++;
        try {
            statements.put(handle, new ServerStatement(special, prepared[0], outCount, sql));
        } catch (SQLException e) {
            if (prepared[0] != null) {
                prepared[0].close();
            }
            throw e;
        }
        return new Frame.Out().i64(handle);
    }

    /** Applies the isolation the client sends with msgs 0 and 20 when it differs from the session's. */
    private void applyIsolation(int iso) throws SQLException {
        int level = SqlMapper.isolationFromWire(iso);
        if (level != 0 && level != connection.getTransactionIsolation()) {
            connection.setTransactionIsolation(level);
        }
    }

    private Frame.Out describe(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        applyIsolation(f.i32());
        return new Frame.Out().i32(statement.columns.length);
    }

    private Frame.Out describeColumns(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        Frame.Out body = new Frame.Out();
        writeDescription(body, statement.columns);
        for (ServerStatement.Column column : statement.columns) {
            if (ValueCodec.isLob(column.type)) {
                body.fill(0, 8);
            }
        }
        return body;
    }

    private Frame.Out describeParameters(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        Frame.Out body = new Frame.Out();
        writeDescription(body, statement.parameters);
        for (ServerStatement.Column parameter : statement.parameters) {
            if (ValueCodec.isLob(parameter.type)) {
                body.str(parameter.bindName);
            }
        }
        return body;
    }

    /** DESC: the arrays CP.readColumnDescriptions / readParameterDescriptions read. */
    private static void writeDescription(Frame.Out body, ServerStatement.Column[] columns) {
        body.i32(columns.length);
        if (columns.length == 0) {
            return;
        }
        ints(body, columns, c -> c.type);
        ints(body, columns, c -> c.precision);
        ints(body, columns, c -> c.scale);
        ints(body, columns, c -> c.displaySize);
        ints(body, columns, c -> c.nullable ? 1 : 0); // A5, echoed back in msg 5
        body.i32(1);
        strings(body, columns, c -> c.label); // names
        ints(body, columns, c -> c.type); // native type
        ints(body, columns, c -> c.nullable ? 1 : 0);
        ints(body, columns, c -> c.scale);
        ints(body, columns, c -> c.precision);
        ints(body, columns, c -> c.displaySize);
        ints(body, columns, c -> ValueCodec.isLob(c.type) ? 1 : 3); // searchable: LOBs only with LIKE
        ints(body, columns, c -> c.nullable ? 1 : 0);
        body.fill(0, 8 * columns.length); // two unused arrays
        strings(body, columns, c -> c.label);
        strings(body, columns, c -> c.table);
        strings(body, columns, c -> c.schema);
        strings(body, columns, c -> c.catalog);
        strings(body, columns, c -> c.name); // base column name
    }

    private static void ints(Frame.Out body, ServerStatement.Column[] columns, ToIntFunction<ServerStatement.Column> field) {
        for (ServerStatement.Column c : columns) {
            body.i32(field.applyAsInt(c));
        }
    }

    private static void strings(Frame.Out body, ServerStatement.Column[] columns, Function<ServerStatement.Column, String> field) {
        for (ServerStatement.Column c : columns) {
            body.str(field.apply(c));
        }
    }

    /**
     * Reads an SQLDA of {@code n} parameters and binds the values H2 takes. LOB slots take the
     * data collected from msg 18 under the parameter's bind name. Returns the parameters that
     * receive a value back: the declared arguments sent as INOUT and the trailing OUT markers.
     */
    private List<Integer> bindParameters(Frame f, ServerStatement statement, int n) throws SQLException, Frame.ProtocolException {
        int[] types = new int[n];
        for (int j = 0; j < n; j++) {
            types[j] = f.i32();
        }
        f.skip(2 * 4 * (n + 1) + 4); // length and flags arrays, each after a 1, and the 1 before the offsets
        int bound = Math.min(n, statement.boundParameters());
        List<Integer> outs = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            int offset = f.i32(); // bit 2: the client registered the parameter as OUT
            if (j < bound ? (offset & 2) != 0 : j < statement.parameters.length) {
                outs.add(j); // a declared argument sent as INOUT, or a trailing OUT marker
            }
        }
        int[] indicators = new int[n];
        for (int j = 0; j < n; j++) {
            indicators[j] = f.i32();
        }
        for (int j = 0; j < n; j++) {
            Object value = indicators[j] == 0 ? ValueCodec.read(f, types[j]) : null;
            if (j >= bound) {
                continue;
            }
            if (indicators[j] == 0 && ValueCodec.isLob(types[j])) {
                ByteArrayOutputStream data = j < statement.parameters.length
                        ? statement.longData.get(statement.parameters[j].bindName) : null;
                byte[] bytes = data == null ? new byte[0] : data.toByteArray();
                value = types[j] == ValueCodec.CLOB ? new String(bytes, StandardCharsets.UTF_8) : bytes;
            }
            statement.prepared.setObject(j + 1, value);
        }
        statement.longData.clear();
        return outs;
    }

    private Frame.Out open(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        int n = f.i16();
        if (statement.cursor != null && statement.cursorFromExecute) {
            statement.cursorFromExecute = false; // msg 1 ran it already: this opens that result
            return new Frame.Out();
        }
        if (statement.prepared == null || statement.columns.length == 0) {
            throw new SQLException("The statement has no result set", "24000", SqlMapper.ERR_NO_CURSOR);
        }
        if (n > 0) {
            bindParameters(f, statement, n);
        }
        running = statement.prepared;
        try {
            statement.openCursor(statement.prepared.executeQuery(), false);
        } finally {
            running = null;
        }
        return new Frame.Out();
    }

    private Frame.Out fetch(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        int columns = f.i32();
        if (columns < 0 || columns > statement.columns.length) {
            throw new Frame.ProtocolException("Fetch asks for " + columns + " columns");
        }
        int[] types = new int[columns];
        for (int c = 0; c < columns; c++) {
            types[c] = f.i32();
        }
        int fetchSize = f.i32();
        if (statement.cursor == null) {
            throw new SQLException("Cursor is not open", "24000", SqlMapper.ERR_NO_CURSOR);
        }
        boolean[] last = new boolean[1];
        List<Object[]> rows;
        running = statement.prepared;
        try {
            rows = statement.fetchBlock(types, fetchSize, last);
        } finally {
            running = null;
        }
        Frame.Out body = new Frame.Out().i32(rows.size()).i32(columns);
        if (!rows.isEmpty()) {
            for (int c = 0; c < columns; c++) {
                for (Object[] row : rows) {
                    body.i32(row[c] == null ? -1 : 0);
                }
            }
            for (int c = 0; c < columns; c++) {
                for (Object[] row : rows) {
                    if (row[c] == null) {
                        continue;
                    }
                    if (ValueCodec.isLob(types[c])) {
                        body.bin(locator(statement, (byte[]) row[c], types[c] == ValueCodec.CLOB));
                    } else {
                        ValueCodec.write(body, types[c], row[c]);
                    }
                }
            }
        }
        return last[0] ? body.ca(100, 0, "No more rows", "02000") : body.ca(0, 0, "", "");
    }

    /** Registers LOB contents for msg 8 and returns its locator (8 bytes, the id). */
    private byte[] locator(ServerStatement statement, byte[] data, boolean text) {
        long id = nextLob++;
        lobs.put(id, new Lob(data, text));
        statement.lobs.add(id);
        byte[] locator = new byte[8];
        for (int i = 0; i < 8; i++) {
            locator[i] = (byte) (id >>> (56 - 8 * i));
        }
        return locator;
    }

    private Frame.Out readLob(Frame f) throws SQLException, Frame.ProtocolException {
        f.i64(); // statement handle: locators are unique within the session
        f.i32(); // -1 clob or -4 blob
        int max = f.i32();
        int offset = f.i32();
        byte[] locator = f.bin();
        long id = 0;
        for (byte b : locator) {
            id = (id << 8) | (b & 0xFF);
        }
        Lob lob = locator.length == 8 ? lobs.get(id) : null;
        if (lob == null) {
            throw new SQLException("Unknown LOB locator", "HY000", SqlMapper.ERR_LOB);
        }
        int length = lob.data.length;
        int from = Math.max(0, Math.min(offset, length));
        int n = Math.min(max > 0 ? max : 32000, length - from);
        if (lob.text) {
            // never split a UTF-8 sequence between two chunks
            while (n > 0 && from + n < length && (lob.data[from + n] & 0xC0) == 0x80) {
                n--;
            }
        }
        boolean last = from + n >= length;
        Frame.Out body = new Frame.Out().i32(0).i32(n).str(lob.text ? "UTF-8" : "");
        if (offset == 0) {
            body.i32(length);
        }
        return body.i32(last ? 1 : 0).i32(n).bytes(lob.data, from, n).fill(0, Frame.pad(n)).i32(0);
    }

    private Frame.Out longData(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        int type = f.i32();
        f.i32(); // chunk length, repeated before the data
        int offset = f.i32();
        String bindName = f.str();
        if (type == ValueCodec.CLOB) {
            f.str(); // encoding: UTF-8
            f.i32();
        } else {
            f.skip(12);
        }
        byte[] chunk = f.bin();
        ByteArrayOutputStream data = statement.longData.computeIfAbsent(bindName, k -> new ByteArrayOutputStream());
        if (offset == 0) {
            data.reset();
        }
        data.write(chunk, 0, chunk.length);
        return new Frame.Out(); // the SQLDA after the chunk repeats what msg 1 sends
    }

    private Frame.Out execute(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        int n = f.i32();
        int updateCount = 0;
        Object[] outValues = null;
        List<Integer> outs = List.of();
        if (statement.special != null) {
            statement.special.run(connection);
        } else {
            if (n > 0) {
                outs = bindParameters(f, statement, n);
            }
            PreparedStatement prepared = statement.prepared;
            running = prepared;
            try {
                boolean hasRows = prepared.execute();
                if (!outs.isEmpty()) {
                    outValues = outValues(statement, outs, hasRows ? prepared.getResultSet() : null);
                } else if (hasRows) {
                    statement.openCursor(prepared.getResultSet(), true);
                } else {
                    updateCount = (int) Math.min(Integer.MAX_VALUE, Math.max(0, prepared.getLargeUpdateCount()));
                }
            } finally {
                running = null;
            }
        }
        Frame.Out body = new Frame.Out();
        if (outValues == null) {
            body.i32(0).i32(n);
        } else {
            body.i32(n);
            for (int j = 0; j < n; j++) {
                body.i16(outs.contains(j) ? 1 : 0);
            }
            body.fill(0, n % 2 == 1 ? 2 : 0).i32(n);
            for (Object value : outValues) {
                body.i32(value == null ? -1 : 0);
            }
            for (int k = 0; k < outs.size(); k++) {
                if (outValues[k] != null) {
                    ValueCodec.write(body, statement.parameters[outs.get(k)].type, outValues[k]);
                }
            }
        }
        return body.ca(0, updateCount, "", "");
    }

    /**
     * The OUT values of a CALL: the columns of the first row the function returned, in the order of
     * the parameters sent as OUT. When the statement describes result columns (no trailing OUT
     * markers), the rest of the rows stays its cursor.
     */
    private static Object[] outValues(ServerStatement statement, List<Integer> outs, ResultSet rs) throws SQLException {
        Object[] values = new Object[outs.size()];
        if (rs != null) {
            try {
                if (rs.next()) {
                    int columns = rs.getMetaData().getColumnCount();
                    for (int j = 0; j < values.length && j < columns; j++) {
                        values[j] = ValueCodec.fetch(rs, j + 1, statement.parameters[outs.get(j)].type);
                    }
                }
            } finally {
                if (statement.columns.length > 0) {
                    statement.openCursor(rs, true);
                } else {
                    rs.close();
                }
            }
        }
        return values;
    }

    private Frame.Out executeImmediate(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statement(f.i64());
        applyIsolation(f.i32());
        int updateCount = 0;
        if (statement.special != null) {
            statement.special.run(connection);
        } else {
            running = statement.prepared;
            try {
                if (statement.prepared.execute()) {
                    statement.openCursor(statement.prepared.getResultSet(), true);
                } else {
                    updateCount = (int) Math.min(Integer.MAX_VALUE, Math.max(0, statement.prepared.getLargeUpdateCount()));
                }
            } finally {
                running = null;
            }
        }
        return new Frame.Out().i32(statement.parameters.length).i32(statement.columns.length)
                .ca(0, updateCount, "", "");
    }

    private Frame.Out closeCursor(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statements.get(f.i64());
        if (statement != null) {
            statement.closeCursor();
        }
        return new Frame.Out();
    }

    private Frame.Out drop(Frame f) throws SQLException, Frame.ProtocolException {
        ServerStatement statement = statements.remove(f.i64());
        if (statement != null) {
            for (Long id : statement.lobs) {
                lobs.remove(id);
            }
            statement.close();
        }
        return new Frame.Out();
    }

    // ---------------------------------------------------------------- XA

    /** An XID as the driver sends it. */
    private static final class WireXid implements Xid {
        private final int formatId;
        private final byte[] global;
        private final byte[] branch;

        WireXid(int formatId, byte[] global, byte[] branch) {
            this.formatId = formatId;
            this.global = global;
            this.branch = branch;
        }

        @Override
        public int getFormatId() {
            return formatId;
        }

        @Override
        public byte[] getGlobalTransactionId() {
            return global.clone();
        }

        @Override
        public byte[] getBranchQualifier() {
            return branch.clone();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Xid && ((Xid) o).getFormatId() == formatId
                    && Arrays.equals(((Xid) o).getGlobalTransactionId(), global)
                    && Arrays.equals(((Xid) o).getBranchQualifier(), branch);
        }

        @Override
        public int hashCode() {
            return formatId ^ Arrays.hashCode(global) ^ Arrays.hashCode(branch);
        }
    }

    private static Xid readXid(Frame f) throws Frame.ProtocolException {
        int formatId = f.i32();
        byte[] global = f.bin();
        return new WireXid(formatId, global, f.bin());
    }

    private static void writeXid(Frame.Out body, Xid xid) {
        body.i32(xid.getFormatId()).bin(xid.getGlobalTransactionId()).bin(xid.getBranchQualifier());
    }

    private Frame.Out xa(Frame f) throws SQLException, XAException, Frame.ProtocolException {
        XAResource resource = xaConnection.getXAResource();
        Frame.Out body = new Frame.Out();
        try {
            switch (f.type) {
            case MSG_XA_START: {
                Xid xid = readXid(f);
                resource.start(xid, f.i32());
                xaBranch = xid;
                break;
            }
            case MSG_XA_END: {
                Xid xid = readXid(f);
                int flags = f.i32();
                resource.end(xid, flags);
                if (flags == XAResource.TMFAIL) {
                    resource.rollback(xid);
                    failedBranch = xid;
                }
                break;
            }
            case MSG_XA_PREPARE: {
                Xid xid = readXid(f);
                refuseFailed(xid);
                if (!xid.equals(xaBranch)) {
                    throw new XAException(XAException.XAER_NOTA);
                }
                body.i32(resource.prepare(xid));
                // H2 keeps the prepared transaction on its connection: that one waits at the server for the
                // branch's commit or rollback from any link, and this session goes on with a fresh one
                server.parked.put(xid, xaConnection);
                connect();
                for (ServerStatement statement : statements.values()) {
                    statement.prepareOn(connection);
                }
                branchDone(xid);
                break;
            }
            case MSG_XA_COMMIT: {
                Xid xid = readXid(f);
                boolean onePhase = f.i8() == 1;
                f.skip(3);
                refuseFailed(xid);
                if (endParked(xid, true)) {
                    break;
                }
                // H2 commits the session's transaction whatever the xid: only this session's branch
                if (onePhase && !xid.equals(xaBranch)) {
                    throw new XAException(XAException.XAER_NOTA);
                }
                resource.commit(xid, onePhase);
                branchDone(xid);
                break;
            }
            case MSG_XA_ROLLBACK: {
                Xid xid = readXid(f);
                if (endParked(xid, false)) {
                    break;
                }
                if (!xid.equals(xaBranch)) {
                    throw new XAException(XAException.XAER_NOTA);
                }
                // H2 rolls back by name once its recover has listed a prepared branch: forget clears that
                resource.forget(xid);
                resource.rollback(xid);
                branchDone(xid);
                break;
            }
            default: {
                Xid[] xids = resource.recover(f.i32());
                body.i32(xids == null ? 0 : xids.length);
                for (int i = 0; xids != null && i < xids.length; i++) {
                    writeXid(body, xids[i]);
                }
                break;
            }
            }
        } finally {
            // H2 switches auto-commit back on when a branch ends; the session commits by message
            if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
            }
        }
        return body;
    }

    private void branchDone(Xid xid) {
        if (xid.equals(xaBranch)) {
            xaBranch = null;
        }
        if (xid.equals(failedBranch)) {
            failedBranch = null;
        }
    }

    private void refuseFailed(Xid xid) throws XAException {
        if (xid.equals(failedBranch)) {
            branchDone(xid);
            throw new XAException(XAException.XA_RBROLLBACK);
        }
    }

    /** Ends a branch parked by its prepare on its own H2 connection, then closes that; false when none is. */
    private boolean endParked(Xid xid, boolean commit) throws XAException, SQLException {
        XAConnection branch = server.parked.remove(xid);
        if (branch == null) {
            return false;
        }
        try {
            if (commit) {
                branch.getXAResource().commit(xid, false);
            } else {
                branch.getXAResource().rollback(xid);
            }
        } finally {
            branch.close();
        }
        return true;
    }

    /** The XA error code the driver puts into its XAException; H2 leaves some at 0. */
    private static int xaCode(XAException e) {
        if (e.errorCode != 0) {
            return e.errorCode;
        }
        Throwable cause = e.getCause();
        if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == 90129) {
            return XAException.XAER_NOTA; // H2: transaction not found
        }
        return XAException.XAER_RMERR;
    }
}
