package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class BlobInputStream extends java.io.InputStream {
    private static String footprint = "$Revision: #1 $";

    /**
     * next position to read, starting at 1
     */
    private long position;

    /**
     * marked position
     */
    private long markPosition;

    /**
     * length of the blob
     */
    private long length;

    /**
     * the interface to the binding implementation 
     */
    private NativeBlob blob; 

    private BlobWrapper owner;

    /**
     * exception generator
     */
    ErrorFactory errorFactory;

    /**
     * frees the blob when the stream is closed
     */
    public boolean freeOnClose;

    /**
     * The same as freeOnClose, under the name BlobWrapper sets.
     */
    public boolean releaseOnClose;

    /**
     * Requires a non-null lob and error factory; the length is read once here and not refreshed.
     */
    public BlobInputStream(BlobWrapper a_owner, NativeBlob a_lob, ErrorFactory errorFactory)
        throws SQLException {

        com.ellefen.openedgeutil.Preconditions.require("Must supplay a BaseImplBlob derivative", a_lob != null);
        com.ellefen.openedgeutil.Preconditions.require("Must supply an exception generator", errorFactory != null);

        // Positions are 1-based; -1 means no mark has been set.
        this.position = 1;
        markPosition = -1; // mark hasn't been set yet
        owner = a_owner;
        blob = a_lob;
        length = a_lob.length();
        this.errorFactory = errorFactory;
    }

    public int read() throws IOException {
        byte[] holder = new byte[1];

        if (position > length)
            return -1 ; // eof
        try {
            // One byte is read at the current position; 0 bytes read counts as end of stream.
            int howMuchWeGot = blob.read(holder, 0, position, 1);
            if (howMuchWeGot == 0)
                // terminal condition for last empty buffer
                // signal end of file
                return -1 ;
            position += 1;
            // mask to an unsigned byte value
            return holder[0] & 0xff;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int read(byte[] a_buffer) throws IOException {
        return read(a_buffer, 0, a_buffer.length);
    }

    public int read(byte[] a_buffer, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (this.position > length)
            return -1; // eof
        // care with the cast in this expression - want the least positive value
        long remaining = length - (this.position - 1);
        if (remaining < Integer.MAX_VALUE) {
            int ra = (int) remaining;
            if (len > ra)
                len = ra;
        }
        try {

            int nread = blob.read(a_buffer, off, this.position, len);
            if (nread == 0)
                // terminal condition for last empty buffer
                // signal end of file
                return -1;
            this.position += nread;
            return nread;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void close() throws IOException {
        try {
            // The blob is freed only when freeOnClose is set; closing twice frees it twice.
            if (freeOnClose || releaseOnClose)
                blob.free();
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int a_readLimit) {
        // disregards the readLimit parameter
        markPosition = this.position;
    }

    /**
     * Reset before any mark throws; after a mark it can be repeated.
     */
    public void reset() throws IOException {
        if (-1 == markPosition)
            throw new IOException();
        position = markPosition;
    }
}
