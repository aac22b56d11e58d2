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
        while (last.getNextWarning() != null)
            last = last.getNextWarning();
    }

    /**
     * Moves every warning of the other chain to the end of this one and empties the other chain.
     */
    public void addAll(WarningChain other) {
        if (other == null || other == this)
            return;
        SQLWarning moved;
        synchronized (other) {
            moved = other.first;
            other.clear();
        }
        add(moved);
    }

    /**
     * The first warning of the chain, or null when there is none.
     */
    public synchronized SQLWarning getWarning() {
        return first;
    }

    public synchronized boolean isEmpty() {
        return first == null;
    }

    public synchronized void clear() {
        first = null;
        last = null;
    }
}
