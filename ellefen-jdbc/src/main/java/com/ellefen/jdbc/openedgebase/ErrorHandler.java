package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Collects the warnings of one connection or result set, and makes errors and warnings from
 * message numbers with the same messages and vendor-code setting as the driver's error factory.
 * Its exceptions are the JDBC 4 SQLException subclasses that StateSqlExceptionFactory picks.
 */
public class ErrorHandler extends ErrorFactory {
    private static String footprint = "$Revision: #1 $";

    /**
     * Each handler keeps its own chain; clear empties it.
     */
    private final WarningChain warnings = new WarningChain();

    // Picks the SQLException subclass from the message number and SQLState
    private final StateSqlExceptionFactory stateErrors = new StateSqlExceptionFactory();

    /**
     * An empty handler; initialize gives it its messages.
     */
    public ErrorHandler() {
    }

    /**
     * A handler with the given messages and no vendor codes.
     */
    public ErrorHandler(BaseMessages messages) {
        try {
            initialize(messages, false);
        } catch (SQLException e) {
            // initialize with a message set does not fail
        }
    }

    /**
     * Takes the messages and vendor-code setting of the driver's error factory, and the
     * connection whose broken link its 08xxx errors report.
     */
    public void initialize(DriverProperties properties, BaseConnection connection, ErrorFactory errorFactory)
            throws SQLException {
        // The messages are taken before the connection is set.
        initialize(errorFactory.getMessages(), errorFactory.isReturnVendorCode());
        setConnection(connection);
    }

    @Override
    public SQLException newSqlException(int num, String reason, String sqlState) {
        // Both overloads pass the formatted reason to stateErrors, which picks the subclass from
        // the number and SQLState.
        return stateErrors.newSqlException(num, reason, sqlState);
    }

    @Override
    public SQLException newSqlException(int num, String reason, String sqlState, int code) {
        return stateErrors.newSqlException(num, reason, sqlState, code);
    }

    /**
     * Adds an exception as a warning; an exception that is not a SQLWarning is carried over with
     * its text, SQLState, vendor code and cause.
     */
    public void addWarning(SQLException e) {
        if (e == null)
            return;
        SQLWarning w;
        if (e instanceof SQLWarning) {
            w = (SQLWarning) e;
        } else {
            // The original exception becomes the cause, so getCause on the warning returns it.
            w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
        }
        warnings.add(w);
    }

    /**
     * Adds the warning for a message number, with its arguments and SQLState (01000 when null).
     */
    public void postWarning(int num, String[] args, String sqlState) {
        // With no messages the text is "Warning " and the number. For example, postWarning(6001,
        // null, null) gives "Warning 6001" with state 01000. The vendor code is 0 unless
        // returnVendorCode is set.
        String reason = (messages != null) ? messages.getMessage(num, args, false) : ("Warning " + num);
        String state = (sqlState == null) ? "01000" : sqlState;
        warnings.add(new SQLWarning(reason, state, isReturnVendorCode() ? num : 0));
    }

    /**
     * The first warning collected, with the later ones chained to it; null when there is none.
     */
    public SQLWarning getWarning() {
        return warnings.getWarning();
    }

    public void clear() {
        warnings.clear();
    }
}
