package com.ellefen.jdbc.openedgebase;

import java.sql.SQLWarning;

/**
 * An ordered chain of SQLWarnings, as JDBC getWarnings returns it: the first warning, with each
 * later one linked through setNextWarning.
 */
public class WarningChain {
    private static String footprint = "$Revision: #1 $";

    private SQLWarning first;
    private SQLWarning last;

    /**
     * Appends a warning, and any warnings already chained to it, at the end of the chain.
     */
    public synchronized void add(SQLWarning warning) {
        if (warning == null)
            return;
        if (first == null)
            first = warning;
        else
            last.setNextWarning(warning);
        last = warning;
        // Walks to the tail of a chain passed in, so the next add links after its last warning
        // rather than into its middle.
        while (last.getNextWarning() != null)
            last = last.getNextWarning();
    }

    /**
     * The first warning of the chain, or null when there is none.
     */
    public synchronized SQLWarning getWarning() {
        return first;
    }

    public synchronized void clear() {
        // Only this holder forgets the warnings; warnings already handed out keep their links.
        first = null;
        last = null;
    }
}
