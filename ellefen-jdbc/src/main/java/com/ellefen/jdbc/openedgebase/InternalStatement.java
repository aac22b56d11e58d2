package com.ellefen.jdbc.openedgebase;

/**
 * Implemented by the driver's statements so that the driver can mark the statements it runs for
 * itself (the connectivity test, catalog requests).
 */
public interface InternalStatement {
    /**
     * Interface fields are implicitly public, static and final.
     */
    String footprint = "$Revision: #1 $";

    /**
     * Marks the statement as run by the driver, not by the application.
     */
    void markInternal();
}
