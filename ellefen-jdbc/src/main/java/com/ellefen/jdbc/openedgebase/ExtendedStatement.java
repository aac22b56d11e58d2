/*
 * Runs one parsed, server-prepared SQL statement again and again, binding JDBC parameters into a
 * MetaDataSource and reading OUT values back from it. prepare parses the SQL, sets returnOffset
 * and paramCount from the parse, and installs params as the request's parameter set at index 0;
 * execute checks that set and sends it with runPrepared. The index-based setters pass through
 * bind, which maps the JDBC index with serverIndex and stores a ParameterValue in slot 1, while
 * registerOutParameter fills slot 2. The getters read slot 2 through outValue, which also records
 * lastWasNull. executeBatch swaps saved copies into index 0 one at a time and puts params back
 * afterward.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * A statement prepared once and run many times with parameters: the CallableStatement of
 * prepareCall and the base of the PreparedStatement (ScrollableStatement). The SQL is parsed and
 * prepared on the server when the statement is made. Values set by the application go into the
 * parameter set the request sends (index 0 of its parameterSets); OUT parameters are registered in
 * the same set and filled by the server's reply. Batches are run by moving each saved set to index
 * 0 in turn. With {?=call ...} the JDBC parameter 1 is the return value, which the server's CALL
 * does not produce: registering it is refused (6137), and the other parameters move down by one.
 */
public class ExtendedStatement extends OpenEdgeStatement implements CallableStatement {
    private static String footprint = "$Revision: #1 $";

    /**
     * The description of the result columns, once known.
     */
    public ColumnDescriptorList columnInfo;

    /**
     * The parsed SQL.
     */
    ParsedQuery query;

    /**
     * The values and OUT registrations of the next execution.
     */
    MetaDataSource params;

    /**
     * Parameter markers the server sees.
     */
    int paramCount;

    /**
     * 1 when JDBC parameter 1 is the return value of {?=call}.
     */
    int returnOffset;

    /**
     * Set by outValue from the value it last returned, and read by wasNull and the getters; an
     * outValue call that throws before finding a registered value leaves it unchanged.
     */
    boolean lastWasNull;

    /**
     * Copies of params saved by addBatch, in order. It is null while no batch is pending, and
     * clearBatch and the start of executeBatch set it back to null.
     */
    private ArrayList<MetaDataSource> batchSets;

    /**
     * Leaves query, params and the counts unset until init runs.
     */
    public ExtendedStatement() {
    }

    /**
     * Same as the no-argument constructor followed by init with the same arguments.
     */
    public ExtendedStatement(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
        boolean driverBuilt, ColumnDescriptorList columns, String[] parameterValues) throws SQLException {
        init(connection, sql, resultSetType, resultSetConcurrency, driverBuilt, columns, parameterValues);
    }

    /**
     * Sets up a statement made by the no-argument constructor. driverBuilt marks SQL built by the
     * driver, which is sent as given (no escape translation) by an internal statement; columns is
     * the column list of such a request when it cannot describe its own result; parameterValues
     * are string values for its parameter markers.
     */
    public void init(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
        boolean driverBuilt, ColumnDescriptorList columns, String[] parameterValues) throws SQLException {
        // prepare comes first because it sets paramCount and returnOffset, which the loop below
        // needs to place the values.
        prepare(connection, sql, resultSetType, resultSetConcurrency, driverBuilt, columns);
        if (parameterValues != null) {
            // Values past paramCount are dropped. Value i goes to JDBC index i + 1 + returnOffset,
            // so with {?=call} and returnOffset 1 the first string goes to JDBC index 2, which
            // serverIndex maps back to server parameter 1.
            for (int i = 0; i < parameterValues.length && i < paramCount; i++)
                setString(i + 1 + returnOffset, parameterValues[i]);
        }
    }

    /**
     * Parses sql and prepares it on the server.
     */
    protected void prepare(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
        boolean driverBuilt, ColumnDescriptorList columns) throws SQLException {
        // The connection, result set type and concurrency are handed to setup before the SQL is
        // parsed or sent.
        setup(connection, resultSetType, resultSetConcurrency);
        // Driver-built SQL marks the statement internal before it is prepared.
        if (driverBuilt)
            markInternal();
        if (columns != null) {
            // The given columns become both the fixed list and columnInfo, so getMetaData finds
            // columnInfo set and does not ask the server to describe the result.
            fixedColumns = columns;
            columnInfo = columns;
            // requestType changes only while it is still 0; a type set earlier keeps its value.
            if (requestType == 0)
                requestType = 8;
        }
        // Escape translation is asked for only when the SQL came from the application, that is
        // when driverBuilt is false.
        query = parse(sql, !driverBuilt);
        returnOffset = query.hasReturnValue() ? 1 : 0;
        // paramCount counts the server's markers. With returnOffset 1 and paramCount 2, JDBC
        // indexes 2 and 3 stand for server parameters 1 and 2.
        paramCount = query.getParameterCount();
        // One set, sized to the server's markers, holds both the IN value (slot 1) and the OUT
        // registration (slot 2) of each parameter.
        params = new MetaDataSource(paramCount);
        // The try covers only the request and server steps; a parse error from above is thrown
        // without closing the statement.
        try {
            Request req = prepareRequest(query);
            // Whatever set the request held is dropped and params goes to index 0, the set the
            // request sends. Setters that write params then change the next execution without
            // touching the request again.
            req.parameterSets.removeAllElements();
            req.parameterSets.addElement(params);
            // The server exchange happens here; an error from it or from prepareRequest reaches
            // the catch below.
            prepareOnServer(req);
        } catch (SQLException e) {
            // The statement is not handed out, so whatever the server holds for it goes now.
            try {
                close();
            } catch (SQLException ignored) {
                // the prepare error is the one to report
            }
            throw e;
        }
    }

    /**
     * The statement the application holds.
     */
    public Statement getWrappedStatement() {
        return this;
    }

    @Override
    protected OpenEdgeResultSet createResultSet(ColumnDescriptorList columns, FetchOptions cursor) throws SQLException {
        // Result sets come from DriverUtils.creator, which is given this statement plus the
        // columns and cursor bundled as one ExtendedOptions.
        return DriverUtils.creator.createCallableResultSet(this, new ExtendedOptions(columns, cursor));
    }

    /**
     * SQL text cannot be given to a prepared statement.
     */
    @Override
    protected boolean runSql(String sql) throws SQLException {
        throw unsupported("PreparedStatement.execute(String)");
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // checkOpen runs first, so a closed statement reports that rather than the refusal.
        checkOpen();
        throw unsupported("PreparedStatement.addBatch(String)");
    }

    // ---------------------------------------------------------------- running

    /**
     * Error 6200 for the first parameter that has neither a value nor an OUT registration.
     */
    void checkParameters(MetaDataSource set) throws SQLException {
        // Walks the server indexes 1 to paramCount. Slot 1 is the IN value and slot 2 the OUT
        // registration, and either one is enough.
        for (int i = 1; i <= paramCount; i++) {
            // The error names the JDBC index: with returnOffset 1, a missing server parameter 1 is
            // reported as parameter 2.
            if (set.getParameterValue(i, 1) == null && set.getParameterValue(i, 2) == null)
                throw errorFactory.createError(6200, new String[] { Integer.toString(i + returnOffset) }, "07001");
        }
    }

    public boolean execute() throws SQLException {
        checkOpen();
        // State from the last run is reset first: its result is closed, the update count goes back
        // to -1 and the warnings are cleared.
        closeCurrentResult();
        updateCount = -1;
        warnings.clear();
        // A missing parameter is caught here with error 6200, before anything is sent.
        checkParameters(params);
        // runPrepared sends the request, whose parameter set at index 0 is params; true means a
        // result set came back.
        boolean result = runPrepared(request);
        if (result)
            columnInfo = currentResultSet.columnInfo;
        return result;
    }

    public ResultSet executeQuery() throws SQLException {
        // Shares every step of execute, including the parameter check and the closing of the
        // previous result.
        return resultSetOf(execute());
    }

    public int executeUpdate() throws SQLException {
        return updateCountOf(execute());
    }

    public void addBatch() throws SQLException {
        checkOpen();
        // The set is checked when it is added, so an incomplete set fails here and not partway
        // through executeBatch.
        checkParameters(params);
        if (batchSets == null)
            batchSets = new ArrayList<MetaDataSource>();
        // The setters keep writing params for the next set, so the batch keeps params.copy()
        // rather than params itself.
        batchSets.add(params.copy());
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        // Dropping the list is enough, because executeBatch returns an empty array when batchSets
        // is null.
        batchSets = null;
    }

    /**
     * Runs the saved parameter sets one after the other; the request sends only the set at index
     * 0, so each is moved there in turn.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        // The list is taken and the field cleared before anything runs. The batch is therefore
        // used up even when a run fails, and a second executeBatch does not run it again.
        ArrayList<MetaDataSource> list = batchSets;
        batchSets = null;
        // With no pending batch the result is an empty array, and the current result stays open.
        if (list == null)
            return new int[0];
        closeCurrentResult();
        // Held in a local for the lambda and the finally block.
        Request req = request;
        try {
            // runBatch gets the count and a step that runs set i. Each step puts set i at index 0,
            // the only set the request sends.
            return runBatch(list.size(), i -> {
                req.parameterSets.setElementAt(list.get(i), 0);
                return runPrepared(req);
            });
        } finally {
            // params goes back to index 0, so a later execute sends the statement's own values
            // rather than the last batch set. The size check guards Vector.setElementAt, which
            // throws on an empty vector.
            if (req.parameterSets.size() > 0)
                req.parameterSets.setElementAt(params, 0);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // A described result is kept: describing again while a result set is open would replace
        // the columns its cursor fills.
        if (columnInfo == null) {
            ColumnDescriptorList columns;
            // The describe exchange is made while holding the connection's monitor, as
            // fillMetaData is in getParameterMetaData.
            synchronized (connection) {
                columns = describeResult(request);
            }
            // A null or column-less description gives null and leaves columnInfo null, so the next
            // call asks the server again.
            if (columns == null || columns.getColumnCount(0) == 0)
                return null;
            columnInfo = columns;
        }
        // The creator is given this statement, whose columnInfo is set by now.
        return DriverUtils.creator.createResultSetMetaData(this, errorFactory);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkOpen();
        // fillMetaData writes into a copy, so params, which the next execution sends, stays as the
        // application set it.
        MetaDataSource set = params.copy();
        synchronized (connection) {
            request.fillMetaData(set);
        }
        return DriverUtils.creator.createParameterMetaData(set);
    }

    // ---------------------------------------------------------------- setting values

    /**
     * The server's index of JDBC parameter index; error 6201 when there is no such parameter.
     */
    int serverIndex(int index) throws SQLException {
        // The open check lives here, so any setter or getter that maps an index also rejects a
        // closed statement.
        checkOpen();
        int i = index - returnOffset;
        // Example with returnOffset 1 and paramCount 2: index 1 gives 0 and index 4 gives 3, and
        // both are errors; index 3 gives server index 2. The error reports the index the caller
        // passed.
        if (i < 1 || i > paramCount)
            throw errorFactory.createError(6201, new String[] { Integer.toString(index) }, "07009");
        return i;
    }

    /**
     * Binds value (a ColumnValue of kind made from x) as IN parameter index with JDBC type
     * jdbcType.
     */
    void bind(int index, int jdbcType, int kind, Object x) throws SQLException {
        int i = serverIndex(index);
        ColumnValue value = ColumnValue.create(kind, x, connection);
        // Slot 1 holds the IN value that checkParameters looks for and the request sends.
        params.setParameterValue(i, 1, new ParameterValue(jdbcType, value));
    }

    public void clearParameters() throws SQLException {
        checkOpen();
        params.clear();
    }

    public void setNull(int index, int sqlType) throws SQLException {
        // The kind comes from the JDBC type through ColumnValue.toInternalType, and null is bound
        // as the value.
        bind(index, sqlType, ColumnValue.toInternalType(sqlType), null);
    }

    public void setNull(int index, int sqlType, String typeName) throws SQLException {
        // typeName is not used.
        setNull(index, sqlType);
    }

    public void setBoolean(int index, boolean x) throws SQLException {
        // Each typed setter pairs its JDBC type with a fixed ColumnValue kind for its Java class,
        // whereas setNull derives the kind from the JDBC type.
        bind(index, Types.BIT, 9, Boolean.valueOf(x));
    }

    public void setByte(int index, byte x) throws SQLException {
        bind(index, Types.TINYINT, 1, Byte.valueOf(x));
    }

    public void setShort(int index, short x) throws SQLException {
        bind(index, Types.SMALLINT, 3, Short.valueOf(x));
    }

    public void setInt(int index, int x) throws SQLException {
        bind(index, Types.INTEGER, 4, Integer.valueOf(x));
    }

    public void setLong(int index, long x) throws SQLException {
        bind(index, Types.BIGINT, 5, Long.valueOf(x));
    }

    public void setFloat(int index, float x) throws SQLException {
        bind(index, Types.REAL, 6, Float.valueOf(x));
    }

    public void setDouble(int index, double x) throws SQLException {
        bind(index, Types.DOUBLE, 7, Double.valueOf(x));
    }

    public void setBigDecimal(int index, BigDecimal x) throws SQLException {
        bind(index, Types.NUMERIC, 8, x);
    }

    public void setString(int index, String x) throws SQLException {
        bind(index, Types.VARCHAR, 10, x);
    }

    public void setNString(int index, String x) throws SQLException {
        // Bound like setString, as VARCHAR.
        setString(index, x);
    }

    public void setBytes(int index, byte[] x) throws SQLException {
        bind(index, Types.VARBINARY, 2, x);
    }

    public void setDate(int index, Date x) throws SQLException {
        bind(index, Types.DATE, 11, x);
    }

    public void setTime(int index, Time x) throws SQLException {
        bind(index, Types.TIME, 12, x);
    }

    public void setTimestamp(int index, Timestamp x) throws SQLException {
        bind(index, Types.TIMESTAMP, 13, x);
    }

    /**
     * The date whose fields, read in cal's time zone, are those of x.
     */
    public void setDate(int index, Date x, Calendar cal) throws SQLException {
        // A null date or calendar takes the plain path, with no change of zone.
        if (x == null || cal == null) {
            setDate(index, x);
            return;
        }
        // Cloned so that setTime below does not change the caller's calendar.
        Calendar c = (Calendar) cal.clone();
        c.setTime(x);
        // The fields read in cal's zone are rebuilt as a date in the JVM's default zone, the zone
        // Date.valueOf(LocalDate) uses.
        setDate(index, Date.valueOf(LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH))));
    }

    public void setTime(int index, Time x, Calendar cal) throws SQLException {
        if (x == null || cal == null) {
            setTime(index, x);
            return;
        }
        // Example: default zone UTC, cal in UTC+2, x at 23:30:15; cal reads 01:30:15, and that
        // time of day is what gets bound.
        Calendar c = (Calendar) cal.clone();
        c.setTime(x);
        setTime(index, Time.valueOf(LocalTime.of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
            c.get(Calendar.SECOND))));
    }

    public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
        if (x == null || cal == null) {
            setTimestamp(index, x);
            return;
        }
        Calendar c = (Calendar) cal.clone();
        c.setTime(x);
        // Only whole seconds go through LocalDateTime.of, so the next step copies the fraction of
        // a second back from x.
        Timestamp local = Timestamp.valueOf(LocalDateTime.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
        local.setNanos(x.getNanos());
        setTimestamp(index, local);
    }

    // ---------------------------------------------------------------- streams and LOBs

    /**
     * A LobInputStream over x of length bytes; one of unknown length (below 0) is measured first,
     * because the protocol sends the length ahead of the data.
     */
    InputStream lengthStream(InputStream x, long length) throws SQLException {
        // Any negative length becomes -1, the unknown length, so -5 and -1 both lead to measuring.
        LobInputStream stream = new LobInputStream(x, (length < 0) ? -1 : length, connection, errorFactory);
        if (length < 0)
            stream.getLength();
        return stream;
    }

    /**
     * A LengthTrackingReader over x of length chars; one of unknown length is measured first.
     */
    Reader lengthReader(Reader x, long length) throws SQLException {
        // Here the length passes through unchanged, negative or not; only the check below decides
        // whether the reader measures.
        LengthTrackingReader reader = new LengthTrackingReader(x, length, connection, errorFactory);
        if (length < 0)
            reader.readLength();
        return reader;
    }

    void bindStream(int index, int jdbcType, InputStream x, long length) throws SQLException {
        // A null stream binds SQL NULL of jdbcType through setNull, and no stream is made.
        if (x == null) {
            setNull(index, jdbcType);
            return;
        }
        // Streams bind with kind 14 and readers with kind 18, whatever jdbcType is.
        bind(index, jdbcType, 14, lengthStream(x, length));
    }

    void bindReader(int index, int jdbcType, Reader x, long length) throws SQLException {
        if (x == null) {
            setNull(index, jdbcType);
            return;
        }
        bind(index, jdbcType, 18, lengthReader(x, length));
    }

    public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
        setAsciiStream(index, x, (long) length);
    }

    public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
        // ASCII bytes are decoded to chars and bound as a reader. US-ASCII gives one char per
        // byte, so the byte length serves as the char length.
        bindReader(index, Types.LONGVARCHAR,
            (x == null) ? null : new InputStreamReader(x, StandardCharsets.US_ASCII), length);
    }

    public void setAsciiStream(int index, InputStream x) throws SQLException {
        // -1 marks the length as unknown, so the reader is measured before it is bound.
        setAsciiStream(index, x, -1L);
    }

    /**
     * length is in bytes of UTF-16 (two per character).
     */
    public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
        // Example: a length of 10 gives 5 chars, and 11 also gives 5; any negative length becomes
        // -1 and is measured.
        bindReader(index, Types.LONGVARCHAR,
            (x == null) ? null : new InputStreamReader(x, StandardCharsets.UTF_16BE), (length < 0) ? -1L : length / 2);
    }

    public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
        setBinaryStream(index, x, (long) length);
    }

    public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
        bindStream(index, Types.LONGVARBINARY, x, length);
    }

    public void setBinaryStream(int index, InputStream x) throws SQLException {
        bindStream(index, Types.LONGVARBINARY, x, -1L);
    }

    public void setCharacterStream(int index, Reader x, int length) throws SQLException {
        setCharacterStream(index, x, (long) length);
    }

    public void setCharacterStream(int index, Reader x, long length) throws SQLException {
        bindReader(index, Types.LONGVARCHAR, x, length);
    }

    public void setCharacterStream(int index, Reader x) throws SQLException {
        bindReader(index, Types.LONGVARCHAR, x, -1L);
    }

    public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
        // The national forms bind as LONGVARCHAR, the same as setCharacterStream.
        bindReader(index, Types.LONGVARCHAR, x, length);
    }

    public void setNCharacterStream(int index, Reader x) throws SQLException {
        bindReader(index, Types.LONGVARCHAR, x, -1L);
    }

    public void setBlob(int index, Blob x) throws SQLException {
        // A Blob object binds with kind 19. The InputStream forms below keep the BLOB type but
        // bind as a stream with kind 14.
        bind(index, Types.BLOB, 19, x);
    }

    public void setBlob(int index, InputStream x, long length) throws SQLException {
        bindStream(index, Types.BLOB, x, length);
    }

    public void setBlob(int index, InputStream x) throws SQLException {
        bindStream(index, Types.BLOB, x, -1L);
    }

    public void setClob(int index, Clob x) throws SQLException {
        // A Clob object binds with kind 20; the Reader forms below go through bindReader as CLOB.
        bind(index, Types.CLOB, 20, x);
    }

    public void setClob(int index, Reader x, long length) throws SQLException {
        bindReader(index, Types.CLOB, x, length);
    }

    public void setClob(int index, Reader x) throws SQLException {
        bindReader(index, Types.CLOB, x, -1L);
    }

    public void setNClob(int index, NClob x) throws SQLException {
        // An NClob is a Clob, so it is bound as one.
        setClob(index, x);
    }

    public void setNClob(int index, Reader x, long length) throws SQLException {
        setClob(index, x, length);
    }

    public void setNClob(int index, Reader x) throws SQLException {
        // Resolves to setClob(int, Reader), which binds with an unknown length.
        setClob(index, x);
    }

    // ---------------------------------------------------------------- objects

    /**
     * Binds x by its Java class.
     */
    public void setObject(int index, Object x) throws SQLException {
        // normalize runs first, so BigInteger, Character, java.time values, Calendar and plain
        // java.util.Date reach the chain as classes it tests for.
        x = normalize(x);
        if (x == null) {
            // With no class to go by, Types.NULL is the JDBC type, and its kind comes from
            // toInternalType.
            setNull(index, Types.NULL);
        } else if (x instanceof String) {
            setString(index, (String) x);
        } else if (x instanceof BigDecimal) {
            setBigDecimal(index, (BigDecimal) x);
        } else if (x instanceof Boolean) {
            setBoolean(index, ((Boolean) x).booleanValue());
        } else if (x instanceof Byte) {
            setByte(index, ((Byte) x).byteValue());
        } else if (x instanceof Short) {
            setShort(index, ((Short) x).shortValue());
        } else if (x instanceof Integer) {
            setInt(index, ((Integer) x).intValue());
        } else if (x instanceof Long) {
            setLong(index, ((Long) x).longValue());
        } else if (x instanceof Float) {
            setFloat(index, ((Float) x).floatValue());
        } else if (x instanceof Double) {
            setDouble(index, ((Double) x).doubleValue());
        } else if (x instanceof byte[]) {
            setBytes(index, (byte[]) x);
        } else if (x instanceof Date) {
            // java.sql.Date, Time and Timestamp each extend java.util.Date without extending one
            // another, so the order of these three tests does not matter.
            setDate(index, (Date) x);
        } else if (x instanceof Time) {
            setTime(index, (Time) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(index, (Timestamp) x);
        } else if (x instanceof Blob) {
            setBlob(index, (Blob) x);
        } else if (x instanceof Clob) {
            setClob(index, (Clob) x);
        } else if (x instanceof InputStream) {
            // Streams and readers reached this way have an unknown length and are measured before
            // binding.
            setBinaryStream(index, (InputStream) x);
        } else if (x instanceof Reader) {
            setCharacterStream(index, (Reader) x);
        } else {
            // serverIndex runs first, so a closed statement or a bad index reports that before the
            // 6024 for an unknown class.
            serverIndex(index);
            throw errorFactory.createError(6024);
        }
    }

    /**
     * Binds x as a value of JDBC type targetSqlType.
     */
    public void setObject(int index, Object x, int targetSqlType) throws SQLException {
        setObject(index, x, targetSqlType, -1);
    }

    /**
     * scaleOrLength is the scale for DECIMAL and NUMERIC and the length of a stream.
     */
    public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        // A null value becomes NULL of the target type, and scaleOrLength is not used.
        if (x == null) {
            setNull(index, targetSqlType);
            return;
        }
        switch (targetSqlType) {
        case Types.DECIMAL:
        case Types.NUMERIC: {
            // A BigDecimal is kept. Any Number or String goes through its trimmed text, so Double
            // 0.1 becomes exactly 0.1 and " 12.5 " becomes 12.5. A Boolean gives 1 or 0, and other
            // classes leave d null.
            BigDecimal d = (x instanceof BigDecimal) ? (BigDecimal) x
                : (x instanceof Number || x instanceof String) ? new BigDecimal(x.toString().trim())
                : (x instanceof Boolean) ? (((Boolean) x).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO) : null;
            if (d == null)
                throw errorFactory.createError(6024);
            // A negative scale, such as the -1 of the three-argument form, keeps d's own scale.
            // Otherwise d is rounded half up: 12.345 at scale 2 gives 12.35, and 12.5 at scale 0
            // gives 13.
            if (scaleOrLength >= 0)
                d = d.setScale(scaleOrLength, RoundingMode.HALF_UP);
            // Bound with the target type, DECIMAL or NUMERIC, and the kind setBigDecimal uses.
            bind(index, targetSqlType, 8, d);
            return;
        }
        case Types.LONGVARBINARY:
        case Types.BLOB:
            if (x instanceof InputStream) {
                // Here scaleOrLength is the stream length; the -1 of the three-argument form means
                // measure first.
                bindStream(index, targetSqlType, (InputStream) x, scaleOrLength);
                return;
            }
            // Other classes for these types drop through to the class-based or converting path
            // below.
            break;
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            if (x instanceof Reader) {
                bindReader(index, targetSqlType, (Reader) x, scaleOrLength);
                return;
            }
            break;
        default:
            break;
        }
        // Streams, readers and LOBs not matched above, and OTHER or JAVA_OBJECT targets, are bound
        // by class, and the target type is dropped. For example, a Reader with target BLOB binds
        // as LONGVARCHAR.
        if (x instanceof InputStream || x instanceof Reader || x instanceof Blob || x instanceof Clob
            || targetSqlType == Types.OTHER || targetSqlType == Types.JAVA_OBJECT) {
            setObject(index, x);
            return;
        }
        // x is converted to the kind of targetSqlType, which the protocol then writes.
        bind(index, targetSqlType, ColumnValue.toInternalType(targetSqlType), normalize(x));
    }

    /**
     * x as one of the classes ColumnValue.create and setObject know.
     */
    private static Object normalize(Object x) {
        // A BigInteger converts exactly, with scale 0.
        if (x instanceof BigInteger)
            return new BigDecimal((BigInteger) x);
        // A Character becomes a one-char String and binds as VARCHAR.
        if (x instanceof Character)
            return x.toString();
        // The valueOf methods read LocalDate, LocalTime and LocalDateTime as wall-clock values in
        // the JVM's default zone.
        if (x instanceof LocalDate)
            return Date.valueOf((LocalDate) x);
        if (x instanceof LocalTime)
            return Time.valueOf((LocalTime) x);
        if (x instanceof LocalDateTime)
            return Timestamp.valueOf((LocalDateTime) x);
        // An OffsetDateTime keeps its instant, so its offset is applied and its wall-clock fields
        // are not kept.
        if (x instanceof OffsetDateTime)
            return Timestamp.from(((OffsetDateTime) x).toInstant());
        // A Calendar keeps only its instant; its own time zone is not carried over.
        if (x instanceof Calendar)
            return new Timestamp(((Calendar) x).getTimeInMillis());
        // Only a plain java.util.Date is converted, keeping its milliseconds; the java.sql
        // subclasses pass through to their own setters.
        if (x instanceof java.util.Date && !(x instanceof Date) && !(x instanceof Time) && !(x instanceof Timestamp))
            return new Timestamp(((java.util.Date) x).getTime());
        // Anything else is returned as it is, and setObject decides whether it is supported.
        return x;
    }

    public void setRef(int index, Ref x) throws SQLException {
        // Each refused setter checks the index first, so a closed statement or a bad index reports
        // that instead of the refusal.
        serverIndex(index);
        throw unsupported("PreparedStatement.setRef");
    }

    public void setArray(int index, Array x) throws SQLException {
        serverIndex(index);
        throw unsupported("PreparedStatement.setArray");
    }

    public void setURL(int index, URL x) throws SQLException {
        serverIndex(index);
        throw unsupported("PreparedStatement.setURL");
    }

    public void setRowId(int index, RowId x) throws SQLException {
        serverIndex(index);
        throw unsupported("PreparedStatement.setRowId");
    }

    public void setSQLXML(int index, SQLXML x) throws SQLException {
        serverIndex(index);
        throw unsupported("PreparedStatement.setSQLXML");
    }

    // ---------------------------------------------------------------- OUT parameters

    public void registerOutParameter(int index, int sqlType) throws SQLException {
        // Index 1 is the return value only when returnOffset is 1, and serverIndex would map it to
        // 0. It gets the refusal here, after the open check, instead of 6201.
        if (returnOffset == 1 && index == 1) {
            checkOpen();
            // the server's CALL gives no return value to register
            throw unsupported("CallableStatement.registerOutParameter({?=call} return value)");
        }
        int i = serverIndex(index);
        // Slot 2 holds the registration, with the kind taken from sqlType; after execution,
        // outValue reads the server's value from the same slot.
        params.setParameterValue(i, 2, new ParameterValue(sqlType, ColumnValue.toInternalType(sqlType)));
    }

    public void registerOutParameter(int index, int sqlType, int scale) throws SQLException {
        registerOutParameter(index, sqlType);
        // The scale is stored only for DECIMAL and NUMERIC, on the slot 2 value registered just
        // above, and getBigDecimal(int) reads it back.
        if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)
            params.getParameterValue(serverIndex(index), 2).outScale = scale;
    }

    public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException {
        // typeName is not used.
        registerOutParameter(index, sqlType);
    }

    /**
     * The value the server returned for OUT parameter index; error 6207 when the parameter was
     * not registered (the return value of {?=call} cannot be).
     */
    ParameterValue outValue(int index) throws SQLException {
        checkOpen();
        // The return value of {?=call} gets 6207 naming index 1, instead of the 6201 that
        // serverIndex would give for server index 0.
        if (returnOffset == 1 && index == 1)
            throw errorFactory.createError(6207, new String[] { "1" });
        int i = serverIndex(index);
        ParameterValue out = params.getParameterValue(i, 2);
        // An index with no registration gives 6207 with the JDBC index.
        if (out == null)
            throw errorFactory.createError(6207, new String[] { Integer.toString(index) });
        // Recorded before returning, so wasNull and the calling getter see the state of this
        // value.
        lastWasNull = out.isNull();
        return out;
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        return lastWasNull;
    }

    public String getString(int index) throws SQLException {
        ColumnValue v = outValue(index);
        // A SQL NULL gives null here, and 0 or false in the primitive getters below.
        return (v == null || lastWasNull) ? null : v.getString(-1, errorFactory);
    }

    public String getNString(int index) throws SQLException {
        return getString(index);
    }

    public boolean getBoolean(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? false : v.getBoolean(errorFactory);
    }

    public byte getByte(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getByte(errorFactory);
    }

    public short getShort(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getShort(errorFactory);
    }

    public int getInt(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getInt(errorFactory);
    }

    public long getLong(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getLong(errorFactory);
    }

    public float getFloat(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getFloat(errorFactory);
    }

    public double getDouble(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? 0 : v.getDouble(errorFactory);
    }

    public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getBigDecimal(scale, errorFactory);
    }

    public BigDecimal getBigDecimal(int index) throws SQLException {
        ParameterValue v = outValue(index);
        // Uses the scale stored by registerOutParameter(index, type, scale); getBigDecimal(index,
        // scale) above takes the caller's scale instead.
        return (v == null || lastWasNull) ? null : v.getBigDecimal(v.outScale, errorFactory);
    }

    public byte[] getBytes(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getBytes(-1, null, errorFactory);
    }

    public Date getDate(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getDate(-9999, errorFactory);
    }

    public Date getDate(int index, Calendar cal) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getDate(-9999, cal, errorFactory);
    }

    public Time getTime(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getTime(-9999, errorFactory);
    }

    public Time getTime(int index, Calendar cal) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getTime(-9999, cal, errorFactory);
    }

    public Timestamp getTimestamp(int index) throws SQLException {
        ColumnValue v = outValue(index);
        DateTimeValue t = (v == null || lastWasNull) ? null : v.getTimestamp(-9999, errorFactory);
        return (t == null) ? null : t.toTimestamp();
    }

    public Timestamp getTimestamp(int index, Calendar cal) throws SQLException {
        ColumnValue v = outValue(index);
        DateTimeValue t = (v == null || lastWasNull) ? null : v.getTimestamp(-9999, cal, errorFactory);
        return (t == null) ? null : t.toTimestamp();
    }

    public Object getObject(int index) throws SQLException {
        ColumnValue v = outValue(index);
        if (v == null || lastWasNull)
            return null;
        // The value's own kind decides the Java class that is returned.
        int kind = v.getType();
        return v.getObject(kind, -1, -9999, connection, errorFactory);
    }

    public Object getObject(int index, Map<String, Class<?>> map) throws SQLException {
        // map is not used.
        return getObject(index);
    }

    public <T> T getObject(int index, Class<T> type) throws SQLException {
        // A null class is refused with 6002, naming the argument.
        if (type == null)
            throw errorFactory.createError(6002, new String[] { "type" });
        Object value;
        // Known classes go through their typed getter, so conversions and lastWasNull are the same
        // as calling that getter directly.
        if (type == String.class)
            value = getString(index);
        else if (type == Integer.class)
            value = Integer.valueOf(getInt(index));
        else if (type == Long.class)
            value = Long.valueOf(getLong(index));
        else if (type == Short.class)
            value = Short.valueOf(getShort(index));
        else if (type == Byte.class)
            value = Byte.valueOf(getByte(index));
        else if (type == Boolean.class)
            value = Boolean.valueOf(getBoolean(index));
        else if (type == Float.class)
            value = Float.valueOf(getFloat(index));
        else if (type == Double.class)
            value = Double.valueOf(getDouble(index));
        else if (type == BigDecimal.class)
            value = getBigDecimal(index);
        else if (type == byte[].class)
            value = getBytes(index);
        else if (type == Date.class)
            value = getDate(index);
        else if (type == Time.class)
            value = getTime(index);
        else if (type == Timestamp.class)
            value = getTimestamp(index);
        else if (type == LocalDate.class) {
            // The java.time classes come from the java.sql values through toLocalDate, toLocalTime
            // and toLocalDateTime, which read them in the JVM's default zone.
            Date d = getDate(index);
            value = (d == null) ? null : d.toLocalDate();
        } else if (type == LocalTime.class) {
            Time t = getTime(index);
            value = (t == null) ? null : t.toLocalTime();
        } else if (type == LocalDateTime.class) {
            Timestamp t = getTimestamp(index);
            value = (t == null) ? null : t.toLocalDateTime();
        } else if (type == Blob.class)
            value = getBlob(index);
        else if (type == Clob.class)
            value = getClob(index);
        else {
            // Any other class gets no conversion: the default object must already be an instance
            // of it, or error 6008 follows.
            value = getObject(index);
            if (value != null && !type.isInstance(value))
                throw errorFactory.createError(6008);
        }
        // A SQL NULL returns null even for wrapper classes, so Integer.class gives null where
        // getInt gives 0.
        return (lastWasNull) ? null : type.cast(value);
    }

    public Blob getBlob(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getBlob(connection, errorFactory);
    }

    public Clob getClob(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getClob(connection, errorFactory);
    }

    public NClob getNClob(int index) throws SQLException {
        // outValue runs first, so an unregistered index reports 6207 before the refusal.
        outValue(index);
        throw unsupported("CallableStatement.getNClob");
    }

    public Reader getCharacterStream(int index) throws SQLException {
        ColumnValue v = outValue(index);
        return (v == null || lastWasNull) ? null : v.getCharacterStream(-1, connection, errorFactory, false);
    }

    public Reader getNCharacterStream(int index) throws SQLException {
        return getCharacterStream(index);
    }

    public Ref getRef(int index) throws SQLException {
        outValue(index);
        throw unsupported("CallableStatement.getRef");
    }

    public Array getArray(int index) throws SQLException {
        outValue(index);
        throw unsupported("CallableStatement.getArray");
    }

    public URL getURL(int index) throws SQLException {
        outValue(index);
        throw unsupported("CallableStatement.getURL");
    }

    public RowId getRowId(int index) throws SQLException {
        outValue(index);
        throw unsupported("CallableStatement.getRowId");
    }

    public SQLXML getSQLXML(int index) throws SQLException {
        outValue(index);
        throw unsupported("CallableStatement.getSQLXML");
    }

    // ---------------------------------------------------------------- JDBC 4.2 forms (refused)

    public long executeLargeUpdate() throws SQLException { throw unsupported("PreparedStatement.executeLargeUpdate"); }
    /**
     * These refuse straight away, with no open check or index check.
     */
    public void setObject(int index, Object x, SQLType t, int s) throws SQLException { throw unsupported("PreparedStatement.setObject(SQLType)"); }
    public void setObject(int index, Object x, SQLType t) throws SQLException { throw unsupported("PreparedStatement.setObject(SQLType)"); }
    public void registerOutParameter(int index, SQLType t) throws SQLException { throw unsupported("CallableStatement.registerOutParameter(SQLType)"); }
    public void registerOutParameter(int index, SQLType t, int s) throws SQLException { throw unsupported("CallableStatement.registerOutParameter(SQLType)"); }
    public void registerOutParameter(int index, SQLType t, String tn) throws SQLException { throw unsupported("CallableStatement.registerOutParameter(SQLType)"); }

    // ---------------------------------------------------------------- parameters by name

    /**
     * The server reports no parameter names, so parameters are addressed by index only.
     */
    private SQLException byName(String method) throws SQLException {
        // Returns the exception instead of throwing it, so each by-name method can write throw
        // byName(...) whatever its return type. A closed statement still throws from checkOpen
        // first.
        checkOpen();
        return unsupported("CallableStatement." + method + "(String parameterName)");
    }

    /**
     * Each by-name form ends in byName's error; the name and the other arguments are never read.
     */
    public void registerOutParameter(String n, int t) throws SQLException { throw byName("registerOutParameter"); }
    public void registerOutParameter(String n, int t, int s) throws SQLException { throw byName("registerOutParameter"); }
    public void registerOutParameter(String n, int t, String tn) throws SQLException { throw byName("registerOutParameter"); }
    public void setURL(String n, URL x) throws SQLException { throw byName("setURL"); }
    public void setNull(String n, int t) throws SQLException { throw byName("setNull"); }
    public void setNull(String n, int t, String tn) throws SQLException { throw byName("setNull"); }
    public void setBoolean(String n, boolean x) throws SQLException { throw byName("setBoolean"); }
    public void setByte(String n, byte x) throws SQLException { throw byName("setByte"); }
    public void setShort(String n, short x) throws SQLException { throw byName("setShort"); }
    public void setInt(String n, int x) throws SQLException { throw byName("setInt"); }
    public void setLong(String n, long x) throws SQLException { throw byName("setLong"); }
    public void setFloat(String n, float x) throws SQLException { throw byName("setFloat"); }
    public void setDouble(String n, double x) throws SQLException { throw byName("setDouble"); }
    public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw byName("setBigDecimal"); }
    public void setString(String n, String x) throws SQLException { throw byName("setString"); }
    public void setBytes(String n, byte[] x) throws SQLException { throw byName("setBytes"); }
    public void setDate(String n, Date x) throws SQLException { throw byName("setDate"); }
    public void setTime(String n, Time x) throws SQLException { throw byName("setTime"); }
    public void setTimestamp(String n, Timestamp x) throws SQLException { throw byName("setTimestamp"); }
    public void setAsciiStream(String n, InputStream x, int l) throws SQLException { throw byName("setAsciiStream"); }
    public void setBinaryStream(String n, InputStream x, int l) throws SQLException { throw byName("setBinaryStream"); }
    public void setObject(String n, Object x, int t, int s) throws SQLException { throw byName("setObject"); }
    public void setObject(String n, Object x, int t) throws SQLException { throw byName("setObject"); }
    public void setObject(String n, Object x) throws SQLException { throw byName("setObject"); }
    public void setObject(String n, Object x, SQLType t, int s) throws SQLException { throw byName("setObject"); }
    public void setObject(String n, Object x, SQLType t) throws SQLException { throw byName("setObject"); }
    public void registerOutParameter(String n, SQLType t) throws SQLException { throw byName("registerOutParameter"); }
    public void registerOutParameter(String n, SQLType t, int s) throws SQLException { throw byName("registerOutParameter"); }
    public void registerOutParameter(String n, SQLType t, String tn) throws SQLException { throw byName("registerOutParameter"); }
    public void setCharacterStream(String n, Reader x, int l) throws SQLException { throw byName("setCharacterStream"); }
    public void setDate(String n, Date x, Calendar c) throws SQLException { throw byName("setDate"); }
    public void setTime(String n, Time x, Calendar c) throws SQLException { throw byName("setTime"); }
    public void setTimestamp(String n, Timestamp x, Calendar c) throws SQLException { throw byName("setTimestamp"); }
    public void setRowId(String n, RowId x) throws SQLException { throw byName("setRowId"); }
    public void setNString(String n, String x) throws SQLException { throw byName("setNString"); }
    public void setNCharacterStream(String n, Reader x, long l) throws SQLException { throw byName("setNCharacterStream"); }
    public void setNClob(String n, NClob x) throws SQLException { throw byName("setNClob"); }
    public void setClob(String n, Reader x, long l) throws SQLException { throw byName("setClob"); }
    public void setBlob(String n, InputStream x, long l) throws SQLException { throw byName("setBlob"); }
    public void setNClob(String n, Reader x, long l) throws SQLException { throw byName("setNClob"); }
    public void setSQLXML(String n, SQLXML x) throws SQLException { throw byName("setSQLXML"); }
    public void setBlob(String n, Blob x) throws SQLException { throw byName("setBlob"); }
    public void setClob(String n, Clob x) throws SQLException { throw byName("setClob"); }
    public void setAsciiStream(String n, InputStream x, long l) throws SQLException { throw byName("setAsciiStream"); }
    public void setBinaryStream(String n, InputStream x, long l) throws SQLException { throw byName("setBinaryStream"); }
    public void setCharacterStream(String n, Reader x, long l) throws SQLException { throw byName("setCharacterStream"); }
    public void setAsciiStream(String n, InputStream x) throws SQLException { throw byName("setAsciiStream"); }
    public void setBinaryStream(String n, InputStream x) throws SQLException { throw byName("setBinaryStream"); }
    public void setCharacterStream(String n, Reader x) throws SQLException { throw byName("setCharacterStream"); }
    public void setNCharacterStream(String n, Reader x) throws SQLException { throw byName("setNCharacterStream"); }
    public void setClob(String n, Reader x) throws SQLException { throw byName("setClob"); }
    public void setBlob(String n, InputStream x) throws SQLException { throw byName("setBlob"); }
    public void setNClob(String n, Reader x) throws SQLException { throw byName("setNClob"); }
    public String getString(String n) throws SQLException { throw byName("getString"); }
    public boolean getBoolean(String n) throws SQLException { throw byName("getBoolean"); }
    public byte getByte(String n) throws SQLException { throw byName("getByte"); }
    public short getShort(String n) throws SQLException { throw byName("getShort"); }
    public int getInt(String n) throws SQLException { throw byName("getInt"); }
    public long getLong(String n) throws SQLException { throw byName("getLong"); }
    public float getFloat(String n) throws SQLException { throw byName("getFloat"); }
    public double getDouble(String n) throws SQLException { throw byName("getDouble"); }
    public byte[] getBytes(String n) throws SQLException { throw byName("getBytes"); }
    public Date getDate(String n) throws SQLException { throw byName("getDate"); }
    public Time getTime(String n) throws SQLException { throw byName("getTime"); }
    public Timestamp getTimestamp(String n) throws SQLException { throw byName("getTimestamp"); }
    public Object getObject(String n) throws SQLException { throw byName("getObject"); }
    public BigDecimal getBigDecimal(String n) throws SQLException { throw byName("getBigDecimal"); }
    public Object getObject(String n, Map<String, Class<?>> m) throws SQLException { throw byName("getObject"); }
    public Ref getRef(String n) throws SQLException { throw byName("getRef"); }
    public Blob getBlob(String n) throws SQLException { throw byName("getBlob"); }
    public Clob getClob(String n) throws SQLException { throw byName("getClob"); }
    public Array getArray(String n) throws SQLException { throw byName("getArray"); }
    public Date getDate(String n, Calendar c) throws SQLException { throw byName("getDate"); }
    public Time getTime(String n, Calendar c) throws SQLException { throw byName("getTime"); }
    public Timestamp getTimestamp(String n, Calendar c) throws SQLException { throw byName("getTimestamp"); }
    public URL getURL(String n) throws SQLException { throw byName("getURL"); }
    public RowId getRowId(String n) throws SQLException { throw byName("getRowId"); }
    public NClob getNClob(String n) throws SQLException { throw byName("getNClob"); }
    public SQLXML getSQLXML(String n) throws SQLException { throw byName("getSQLXML"); }
    public String getNString(String n) throws SQLException { throw byName("getNString"); }
    public Reader getNCharacterStream(String n) throws SQLException { throw byName("getNCharacterStream"); }
    public Reader getCharacterStream(String n) throws SQLException { throw byName("getCharacterStream"); }
    public <T> T getObject(String n, Class<T> type) throws SQLException { throw byName("getObject"); }
}
