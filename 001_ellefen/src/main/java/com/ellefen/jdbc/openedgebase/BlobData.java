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

    /** A NativeBlob or a java.sql.Blob. */
    private Object value;

    public BlobData() {
        sqlType = 19;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof BlobData) ? ((BlobData) source).value : source.getBlob(source.context, contextErrors());
        sqlType = 19;
    }

    /** Takes a NativeBlob or a java.sql.Blob, or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        if (data != null && !(data instanceof NativeBlob) && !(data instanceof Blob))
            throw unsupported(null);
        value = data;
        isNull = (data == null);
    }

    @Override
    public void setNull(int kind) throws SQLException {
        super.setNull(kind);
        value = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public Blob getBlob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        if (value instanceof Blob)
            return (Blob) value;
        return new BlobWrapper((NativeBlob) value, connection, orDefault(errors));
    }

    private long length() throws SQLException {
        return (value instanceof Blob) ? ((Blob) value).length() : ((NativeBlob) value).length();
    }

    /** The blob's bytes from the start, cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        long length = length();
        if (max >= 0 && max < length)
            length = max;
        if (length > Integer.MAX_VALUE)
            throw orDefault(errors).createError(6065);
        int count = (int) length;
        if (value instanceof Blob)
            return ((Blob) value).getBytes(1, count);
        byte[] bytes = new byte[count];
        NativeBlob blob = (NativeBlob) value;
        int done = 0;
        while (done < count) {
            int n = blob.read(bytes, done, done + 1, count - done);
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
        if (value instanceof Blob)
            stream = ((Blob) value).getBinaryStream();
        else
            stream = new BlobInputStream(null, (NativeBlob) value, factory);
        return limited(stream, length(), max, connection, factory);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        BytesData hex = new BytesData();
        hex.setObject(2, getBytes((max >= 0 && max < Integer.MAX_VALUE / 2) ? max / 2 : -1, null, errors));
        return hex.getString(max, errors);
    }
}
