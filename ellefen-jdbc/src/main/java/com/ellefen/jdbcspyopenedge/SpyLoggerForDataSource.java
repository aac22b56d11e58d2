package com.ellefen.jdbcspyopenedge;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The log of a data source with spyAttributes, made through BaseLog (the options are the
 * spyAttributes value): the data source writes its own calls to it, and the connections and
 * pooled connections it hands out (SpyConnection40, SpyPooledConnection40) log theirs. One log
 * serves all the data source's connections, so closing a connection leaves it open. Without a
 * log option it writes to the data source's log writer, when one is set.
 */
public class SpyLoggerForDataSource extends SpyLogger {
    private static String footprint = "$Revision: #1 $";

    public SpyLoggerForDataSource() {
    }

    /**
     * Binds the log to its data source (called before setOptions).
     */
    public void init(DataSource dataSource) {
        // With no log writer, or when the lookup fails, the logger keeps the System.out default.
        PrintWriter writer = null;
        try {
            writer = dataSource.getLogWriter();
        }
        catch (SQLException e) {
            // no log writer: the default output stays
        }
        // false: the data source's writer belongs to the data source, so closing this log never
        // closes it.
        if (writer != null)
            setOutput(writer, false);
    }

    /**
     * Logs a failure of the data source and returns the SQLException to throw: t itself, or an
     * SQLException caused by t.
     */
    public SQLException sqlException(Throwable t) {
        // "*** " marks a failure line. The failure is logged once, here, before the exception is
        // returned to the caller to throw.
        println("*** " + SpyClassUtility.describe(t));
        if (t instanceof SQLException)
            return (SQLException) t;
        // A throwable that is not an SQLException is wrapped, with t as the cause and t.toString()
        // as the message.
        return new SQLException(t.toString(), t);
    }
}
