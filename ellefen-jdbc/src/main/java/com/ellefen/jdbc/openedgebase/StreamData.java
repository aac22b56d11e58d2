package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * A byte stream value: kind 14 (binary stream), 15 (ASCII stream, one byte per character) or 17
 * (Unicode stream, UTF-16BE). The stream is held as given (normally a LobInputStream that knows
 * its length); reading the value as bytes or text consumes it.
 */
public class StreamData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    /** A NULL value of kind 14, 15 or 17. */
    public StreamData(int kind) {
        sqlType = kind;
    }

    private InputStream value() {
        return (InputStream) held;
    }

    @Override
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return limited(value(), -1, max, connection, orDefault(errors));
    }

    @Override
    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // Kind 17 holds UTF-16BE bytes, so an ASCII stream of it goes through the superclass
        // conversion instead of passing the raw bytes on.
        if (sqlType == 17)
            return super.getAsciiStream(max, connection, errors);
        return limited(value(), -1, max, connection, orDefault(errors));
    }

    @Override
    public InputStream getUnicodeStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // Only kind 17 passes through as a Unicode stream; kinds 14 and 15 take the superclass
        // path.
        if (sqlType != 17)
            return super.getUnicodeStream(max, connection, errors);
        return limited(value(), -1, max, connection, orDefault(errors));
    }

    /** All the bytes of the stream, cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // This reads the held stream to its end, so getBytes and getString each work once per
        // value.
        byte[] bytes = readAll(value(), orDefault(errors));
        return cut(bytes, bytes.length, max);
    }

    /**
     * The stream as text: ASCII (kind 15) or UTF-16BE (kind 17) characters; a binary stream reads
     * as hexadecimal digits.
     */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        byte[] bytes = readAll(value(), orDefault(errors));
        String text;
        if (sqlType == 15)
            text = new String(bytes, StandardCharsets.ISO_8859_1);
        else if (sqlType == 17)
            text = new String(bytes, StandardCharsets.UTF_16BE);
        else
            text = BytesData.hex(bytes, bytes.length);
        // The limit applies to the decoded text, not to the bytes read.
        return cut(text, max);
    }
}
