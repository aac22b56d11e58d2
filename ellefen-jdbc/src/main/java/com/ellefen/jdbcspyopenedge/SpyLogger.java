package com.ellefen.jdbcspyopenedge;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The common base of the spy logs (SpyLoggerForDriver for a connection opened with
 * SpyAttributes, SpyLoggerForDataSource for a data source with spyAttributes): SpyClassUtility
 * writes one line for each JDBC call of a spied object, and of the statements, metadata and
 * result sets it hands out, and one line for the call's outcome. Options (name=value pairs):
 * log=System.out (the default), log=System.err or log=(file)path (appended to the file);
 * timestamp=yes puts the time at the start of each line.
 */
public abstract class SpyLogger {
    private static String footprint = "$Revision: #1 $";

    /**
     * The default is the console with autoflush, so a logger that is given no log option still
     * writes somewhere.
     */
    private PrintWriter out = new PrintWriter(System.out, true);
    /**
     * True only for a file opened by setOptions. Console writers and writers supplied from outside
     * are never closed here.
     */
    private boolean ownsOutput;
    private boolean timestamp;
    /**
     * One counter serves every kind, so the numbers are unique within a log across kinds:
     * "Connection[1]", then "Statement[2]".
     */
    private final AtomicInteger ids = new AtomicInteger();

    /**
     * Takes the options (names in any letter case).
     *
     * @throws IOException if the log file cannot be opened
     * @throws IllegalArgumentException for a log target that is none of the above
     */
    public void setOptions(Properties options) throws IOException {
        // Only a log option that is present changes the output. Without one, the current output
        // stays.
        String log = option(options, "log");
        if (log != null) {
            log = log.trim();
            if (log.equalsIgnoreCase("System.out")) {
                setOutput(new PrintWriter(System.out, true), false);
            } else if (log.equalsIgnoreCase("System.err")) {
                setOutput(new PrintWriter(System.err, true), false);
            } else if (log.regionMatches(true, 0, "(file)", 0, 6) && log.length() > 6) {
                // true opens the file in append mode, so earlier runs are kept. The writer
                // autoflushes on println.
                setOutput(new PrintWriter(new FileWriter(log.substring(6).trim(), true), true), true);
            } else {
                throw new IllegalArgumentException("SpyAttributes: unknown log target " + log);
            }
        }
        String stamp = option(options, "timestamp");
        // Each call resets the flag: a missing option means no timestamp, even if an earlier call
        // turned it on. Both "yes" and "true" are accepted.
        timestamp = stamp != null && (stamp.trim().equalsIgnoreCase("yes") || stamp.trim().equalsIgnoreCase("true"));
    }

    private static String option(Properties options, String name) {
        if (options == null)
            return null;
        Enumeration<?> names = options.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            // Keys are compared trimmed and regardless of case. If two keys differ only in case,
            // the first one enumerated wins, and the Properties order is unspecified.
            if (key.trim().equalsIgnoreCase(name))
                return options.getProperty(key);
        }
        return null;
    }

    /**
     * Writes the log to writer from now on.
     *
     * @param owned whether close closes writer
     */
    synchronized void setOutput(PrintWriter writer, boolean owned) {
        // Closing first keeps a replaced owned file from staying open. close also points out back
        // at System.out, but the next line overwrites that.
        close();
        out = writer;
        ownsOutput = owned;
    }

    /**
     * A name for a new spied object, for example "Statement[3]".
     */
    String nextName(String kind) {
        return kind + "[" + ids.incrementAndGet() + "]";
    }

    public synchronized void println(String text) {
        // A new SimpleDateFormat on each line avoids sharing one instance. The method is
        // synchronized in any case.
        if (timestamp)
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " spy>> " + text);
        else
            out.println("spy>> " + text);
        // An explicit flush is needed because a writer taken from a data source may not autoflush.
        // Without it, lines could sit in its buffer.
        out.flush();
    }

    /**
     * Closes the log file; console output stays open.
     */
    synchronized void close() {
        // Console writers are left open. After a file is closed, later lines go to System.out and
        // not to the closed writer.
        if (ownsOutput) {
            out.close();
            out = new PrintWriter(System.out, true);
            ownsOutput = false;
        }
    }
}
