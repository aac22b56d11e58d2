package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The driver's own character LOB data behind a ClobValue (java.sql.Clob). Positions are 1-based
 * and count characters.
 */
public interface LobLocator {

    /** The number of characters. */
    long length() throws SQLException;

    /**
     * Reads up to count characters from position (1-based) into buffer at offset; returns the
     * number read, 0 at the end of the data.
     */
    int getChars(char[] buffer, int offset, long position, int count) throws SQLException;

    /**
     * Writes count characters of data from offset at position (1-based), growing the data as
     * needed; returns the number written.
     */
    int setChars(long position, char[] data, int offset, int count) throws SQLException;

    /** Cuts the data to length characters. */
    void truncate(long length) throws SQLException;

    /** Releases the data; the locator cannot be used afterwards. */
    void release() throws SQLException;
}
