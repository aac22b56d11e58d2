/*
 * Streams bytes into a native blob from a one-based position that moves forward by the number of
 * bytes each write stores. Every write goes through write(byte[], int, int), which holds the
 * shared lock, checks that the stream is open and the bounds are valid, and turns driver
 * SQLExceptions into IOExceptions with the same message. Closing only drops the native blob
 * reference, so every later write fails.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class BlobOutputStream extends OutputStream {

public BlobOutputStream(BlobWrapper blobWrapper, NativeBlob nativeblob, long startPosition, Object lockObject, ErrorHandler errorHandler) {
    blob = blobWrapper;
    nativeBlob = nativeblob;
    lock = lockObject;
    this.errorHandler = errorHandler;
    // Positions are one-based, so a start of zero or below is clamped to 1.
    if(startPosition >= 1L)
        position = startPosition;
    else
        position = 1L;
}

/**
 * As above, with the driver's error factory; its messages and vendor-code setting make the errors.
 */
public BlobOutputStream(BlobWrapper blobWrapper, NativeBlob nativeblob, long startPosition, Object lockObject, ErrorFactory errorFactory) {
    this(blobWrapper, nativeblob, startPosition, lockObject, handlerFor(errorFactory));
}

private static ErrorHandler handlerFor(ErrorFactory errorFactory) {
    // A factory that is already an ErrorHandler is reused as it is; any other gets a fresh handler
    // built from its messages and vendor-code flag.
    if (errorFactory instanceof ErrorHandler)
        return (ErrorHandler) errorFactory;
    ErrorHandler handler = new ErrorHandler();
    try {
        handler.initialize(errorFactory.getMessages(), errorFactory.isReturnVendorCode());
    } catch (java.sql.SQLException e) {
        // initializing with a message set does not fail
    }
    return handler;
}

@Override
public void write(int i) throws IOException {
    byte data[] = new byte[1];
    // Only the low eight bits are kept, so 0x1FF is written as the byte 0xFF; going through the
    // array write keeps the lock and the checks.
    data[0] = (byte)i;
    write(data, 0, 1);
}

@Override
public void write(byte data[]) throws IOException {
    write(data, 0, data.length);
}

@Override
public void write(byte data[], int offset, int length) throws IOException {
    synchronized(lock) {
        // This runs before the zero-length return, so even an empty write on a closed stream
        // fails.
        checkOpen();
        if(length == 0)
            return;
        if(offset < 0 || offset + length > data.length) {
            String args[] = new String[1];
            args[0] = new String("write");
            Exception error = errorHandler.createError(6069, args);
            throw new IOException(error.getMessage());
        }
        try {
            int written = nativeBlob.setBytes(position, data, offset, length);
            // The position moves by what was actually stored before the short-write check, so a
            // later write continues after those bytes.
            position += written;
            if(written != length)
                throw errorHandler.createError(6079);
        }
        catch(SQLException sqlexception) {
            throw new IOException(sqlexception.getMessage());
        }
    }
}

@Override
public void close() throws IOException {
    nativeBlob = null;
}

final void checkOpen() throws IOException {
    if(nativeBlob == null) {
        Exception error = errorHandler.createError(6009);
        throw new IOException(error.getMessage());
    } else {
        return;
    }
}

private static String footprint = "$Revision: #1 $";
private BlobWrapper blob;
private NativeBlob nativeBlob;
private Object lock;
private ErrorHandler errorHandler;
private long position;
}
