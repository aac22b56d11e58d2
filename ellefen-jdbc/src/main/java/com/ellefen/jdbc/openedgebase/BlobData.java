package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A BLOB or LONGVARBINARY value (kind 19): either the driver's own NativeBlob (a LOB fetched
 * from the server) or a java.sql.Blob given by the application. As text it reads as hexadecimal
 * digits, like BINARY.
 */
public class BlobData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    public BlobData() {
        sqlType = 19;
    }

    @Override
    public Blob getBlob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // A Blob from the application is handed back as is, not wrapped.
        if (held instanceof Blob)
            return (Blob) held;
        // Anything held that is neither a Blob nor a NativeBlob fails here with
        // ClassCastException.
        return new BlobWrapper((NativeBlob) held, connection, orDefault(errors));
    }

    private long length() throws SQLException {
        return (held instanceof Blob) ? ((Blob) held).length() : ((NativeBlob) held).length();
    }

    /** The blob's bytes from the start, cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        int count = lobCount(length(), max, errors);
        if (held instanceof Blob)
            return ((Blob) held).getBytes(1, count);
        byte[] bytes = new byte[count];
        NativeBlob blob = (NativeBlob) held;
        int done = 0;
        while (done < count) {
            // The position argument is 1-based, so done + 1 continues right after the last byte
            // received.
            int n = blob.read(bytes, done, done + 1, count - done);
            // A read of nothing ends the loop, so a blob that yields fewer bytes than count cannot
            // spin here.
            if (n <= 0)
                break;
            done += n;
        }
        return (done == count) ? bytes : cut(bytes, done, -1);
    }

    /** A stream over the blob that knows its length, handing out at most max bytes. */
    @Override
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        ErrorFactory factory = orDefault(errors);
        InputStream stream;
        if (held instanceof Blob)
            stream = ((Blob) held).getBinaryStream();
        else
            stream = new BlobInputStream(null, (NativeBlob) held, factory);
        return limited(stream, length(), max, connection, factory);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // Two hex digits per byte, so max 7 reads 3 bytes and yields 6 digits; a negative or very
        // large max passes -1.
        byte[] bytes = getBytes((max >= 0 && max < Integer.MAX_VALUE / 2) ? max / 2 : -1, null, errors);
        return BytesData.hex(bytes, bytes.length);
    }
}
