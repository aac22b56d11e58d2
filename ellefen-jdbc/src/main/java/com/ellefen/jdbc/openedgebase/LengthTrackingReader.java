package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Wraps a character stream and checks that the number of characters read equals the declared
 * length, throwing at end of data or on overrun. A length of -1 means unknown: no check is made
 * until getLength works it out.
 */
public class LengthTrackingReader extends Reader {
    private static String footprint = "$Revision: #1 $";
	BaseConnection connection;
    Reader reader;
    ErrorFactory errors;
    
    /**
     * limit caps how many characters are handed out and is never lowered in this class, so by
     * default the end comes only from the wrapped reader.
     */
    long length, limit = Long.MAX_VALUE, position, markedPosition;
    /**
     * checkPending starts true so that every read checks the open state until clearPending turns
     * that check off.
     */
    boolean closed, checkPending = true;
    com.ellefen.openedgeutil.ChunkedByteBuffer buffer;

    
    /**
     * Lock used for synchronization: the connection if there is one,
     * otherwise this reader.
     */
    
    Object lock;

    
    /**
     * Constructor.  Set field values.
     */
    LengthTrackingReader(Reader reader,
    		long length,
        BaseConnection connection,
        ErrorFactory errors) {

        this.reader = reader;
        this.errors = errors;
        this.length = length;
        this.position = 0;
        this.closed = false;
        
        this.connection = connection;
        // Locking on the shared connection serializes stream reads with other work on that
        // connection; with no connection, locking on this reader keeps reads serialized with each
        // other.
        if (this.connection != null) {
            this.lock = connection;
        }
        else {
            this.lock = this;
        }
    }
    
    
    /**
     * Clear the pending flag so we don't check open status on
     * every read.
     *
     */
    final void clearPending() {
        checkPending = false;
    }


    /**
     * Check the open flag, throw an exception if
     * the reader is closed or the connection is not usable.
     *
     * @throws IOException - the reader or connection is closed.
     */
    final void checkOpen()
        throws IOException {

        // A missing implementation connection or mode 1 counts as unusable, the same as a closed
        // reader.
        if (closed ||
            (connection != null && (connection.implConnection == null ||
                connection.implConnection.mode == 1))) {
            throw new IOException(errors.createError(6009).getMessage());
        }
    }

    /**
     * Close the reader.
     */
    @Override
    public void close() throws IOException {
        synchronized (lock) {
            // A second close does nothing, so the wrapped reader is closed only once.
            if (!closed) {
            	reader.close();
                closed = true;

                if (buffer != null) {
                    try {
                        // A failure to release the buffer is ignored, so close still finishes and
                        // the reader stays marked closed.
                        buffer.release(true);
                        buffer = null;
                    }
                    catch (com.ellefen.openedgeutil.OpenEdgeException e) {
                    }
                }
            }
        }
    }

    /**
     * Set a mark in the reader.
     *
     * @param int - the read ahead limit
     *
     * @throws IOException
     */
    @Override
    public synchronized void mark(int limit) throws IOException {
        // A mark on a closed reader is ignored quietly instead of throwing.
        synchronized (lock) {
            if (!closed) {
                reader.mark(limit);
                markedPosition = position;
            }
        }
    }

    /**
     * Check if the reader supports marks.
     *
     * @return boolean - reader supports marks.
     */
    @Override
    public boolean markSupported() {
        synchronized (lock) {
            // Just return false if the reader is closed.
            return !closed && reader.markSupported();
        }
    }

    /**
     * Read a character from the reader.
     *
     * @return int - the character, -1 if end.
     *
     * @throws IOException - an error occurred reading from the reader
     */
    @Override
    public int read() throws IOException {
        synchronized (lock) {
            // Check if statement is closed, throw exception.
            if (checkPending) {
                checkOpen();
            }

            // Check if we reached the end of the reader, just return.
            if (position == limit) {
                return -1;
            }

            // Read data from wrapped reader.
            int rc = reader.read();

            // Verify the data read matches the declared length.
            if (length != -1) {
                boolean error = false;
                // A character moves the position on; at end of data the total must equal the
                // declared length. For example, with a length of 5, a sixth character throws, and
                // so does end of data after 4.
                if (rc != -1) {
                    position++;
                    if (position > length)
                        error = true;
                }
                else if (position != length)
                    error = true;

                if (error)
                    throw new IOException(errors.messages.getBundle().getMessage(6031, null));
            }

            // Return the character.
            return rc;
        }
    }


    /**
     * Read into a character array.
     *
     * @param char[] - the destination array
     * @param int - offset in destination
     * @param int - number of characters to read
     *
     * @return int - the number of characters read, -1 if end.
     *
     * @throws IOException - an error occurred reading from the reader
     */
    @Override
    public int read(char[] buf, int off, int len) throws IOException {
        synchronized (lock) {
            // Check if statement is closed, throw exception.
            if (checkPending) {
                checkOpen();
            }

            // Check if we reached the end of the reader, just return.
            if (position == limit) {
                return -1;
            }

            // Check if buffer is large enough.
            if ((buf.length - off) < len) {
                throw new IOException(errors.createError(6065).getMessage());
            }
            
            // Cuts the request down so it never goes past limit. The cast is safe because the
            // result is smaller than len.
            if (position + len > limit)
                len = (int)(limit - position);

            // Read data from wrapped reader.
            int rc = reader.read(buf, off, len);

            // Verify the data read matches the declared length.
            if (length != -1) {
                boolean error = false;
                if (rc != -1) {
                    // rc is the count the wrapped reader really returned, which can be less than
                    // len. Only the total is checked against the length.
                    position += rc;
                    if (position > length)
                        error = true;
                }
                else if (position != length)
                    error = true;

                if (error)
                    throw new IOException(errors.messages.getBundle().getMessage(6031, null));
            }

            // Return the number of characters read.
            return rc;
        }
    }

    /**
     *
     * @throws IOException - an error occurred reading from the reader
     */
    @Override
    public int read(char[] buf) throws IOException {
        synchronized (lock) {
            // The lock is reentrant, so the nested lock inside read(char[],int,int) is taken again
            // without a deadlock.
            return read(buf, 0, buf.length);
        }
    }

    /**
     *
     * @throws IOException - an error occurred reading from the reader
     */
    @Override
    public synchronized void reset() throws IOException {
        synchronized (lock) {
            // Check if statement is closed, throw exception.
            if (checkPending) {
                checkOpen();
            }

            // Reset the wrapped reader.
            reader.reset();
            position = markedPosition;
        }
    }

    /**
     *
     * @param long - the number of characters to skip
     *
     * @return long - the number of characters skipped.
     * @throws IOException - an error occurred reading from the reader
     */
    @Override
    public long skip(long n) throws IOException {
        synchronized (lock) {
            // Check if statement is closed, throw exception.
            if (checkPending) {
                checkOpen();
            }

            // Skip characters in wrapped stream; they count toward the position like read ones.
            long rc = reader.skip(n);
            if (length != -1)
                position += rc;
            return rc;
        }
    }
    
    /**
     * Only an unknown (-1) length makes this read the whole stream; a known length is returned at
     * once.
     */
    public long getLength()
        throws SQLException {
        if (length == -1)
            readLength();
        
        return length;
    }
    
    /**
     * Reads the whole wrapped reader into a byte buffer and then swaps in a reader over that
     * buffer, so the caller can still read all the data from the start. The old reader is closed.
     */
    public long readLength()
        throws SQLException {
        try {
            InputStream is = new com.ellefen.openedgeutil.ReaderInputStream(reader);
            buffer = new com.ellefen.openedgeutil.ChunkedByteBuffer(2048);

            long byteCount = 0;
            byte[] b = new byte[1024];
            int rc = 0;

            while (rc != -1) {
                rc = is.read(b);
                if (rc != -1) {
                    // Bytes are written at offset byteCount, so each chunk is added right after the
                    // previous one.
                    buffer.write(byteCount, b, 0, rc);
                    byteCount += rc;
                }
            }
            is.close();
            reader.close();
            reader = new com.ellefen.openedgeutil.ChunkedBufferReader(buffer.getContents());

            // divide out by 2 since chars are twice as long
            this.length = byteCount/2;
        }
        catch (IOException ioe) {
            throw errors.createErrorFromException(ioe);
        }
        catch (com.ellefen.openedgeutil.OpenEdgeException oee) {
            throw errors.createErrorFromException(oee);
        }
        
        return this.length;
    }
}
