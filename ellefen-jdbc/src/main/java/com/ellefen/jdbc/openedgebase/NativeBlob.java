package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The driver's own binary LOB data behind a BlobWrapper (java.sql.Blob). Positions are 1-based.
 */
public interface NativeBlob {

    /** The number of bytes. */
    long length() throws SQLException;

    /**
     * Reads up to count bytes from position (1-based) into buffer at offset; returns the number
     * read, 0 at the end of the data.
     */
    int read(byte[] buffer, int offset, long position, int count) throws SQLException;

    /**
     * The 1-based position of the first occurrence of pattern at or after start, or -1.
     */
    long indexOf(byte[] pattern, long start) throws SQLException;

    /**
     * Writes count bytes of data from offset at position (1-based), growing the blob as needed;
     * returns the number written.
     */
    int setBytes(long position, byte[] data, int offset, int count) throws SQLException;

    /** Cuts the blob to length bytes. */
    void truncate(long length) throws SQLException;

    /** Releases the data; the blob cannot be used afterwards. */
    void free() throws SQLException;

    /**
     * True when the blob exists only to be read once as a stream, so the stream may free it when
     * it is closed.
     */
    boolean isStreamOnly();

    /** The number of bytes the blob shows at most (0: no limit). */
    long getLimit();

    /** Whether any position can be read at any time (false: only from the start, in order). */
    boolean isRandomAccess();

    /** read under the name BlobWrapper uses. */
    default int readInto(byte[] buffer, int offset, long position, int count) throws SQLException {
        // The default methods only forward, so an implementation overriding read, setBytes or free
        // also changes what BlobWrapper sees.
        return read(buffer, offset, position, count);
    }

    /** setBytes under the name BlobWrapper uses. */
    default int writeBytes(long position, byte[] data, int offset, int count) throws SQLException {
        return setBytes(position, data, offset, count);
    }

    /** free under the name BlobWrapper uses. */
    default void close() throws SQLException {
        // Closing frees the data, so after close the blob follows the rules of free and cannot be
        // used again.
        free();
    }
}
