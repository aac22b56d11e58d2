package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * Base of the wrappers that pass each JDBC call on to a wrapped object (ConnectionWrapper and
 * the pooled connection's statement, result set and metadata wrappers): checkOpen runs before
 * each call, and each SQLException goes through handleError.
 */
public abstract class DelegatingWrapper {
    private static String footprint = "$Revision: #1 $";

    /**
     * A call passed on to the wrapped object.
     */
    public interface SqlCall<T> {
        T call() throws SQLException;
    }

    /**
     * A call without a result passed on to the wrapped object.
     */
    public interface SqlRun {
        void run() throws SQLException;
    }

    /**
     * Called before each call is passed on; throws if the wrapper may not be used.
     */
    protected abstract void checkOpen() throws SQLException;

    /**
     * Called with each SQLException the wrapped object throws; returns the exception to throw.
     */
    protected abstract SQLException handleError(SQLException e);

    protected final <T> T call(SqlCall<T> c) throws SQLException {
        // checkOpen runs outside the try, so its SQLException is not passed to handleError.
        checkOpen();
        try {
            return c.call();
        } catch (SQLException e) {
            // Only SQLException goes through handleError. Unchecked exceptions pass through
            // unchanged.
            throw handleError(e);
        }
    }

    protected final void run(SqlRun r) throws SQLException {
        // run goes through call so that the same open check and error handling apply.
        call(() -> {
            r.run();
            return null;
        });
    }
}
