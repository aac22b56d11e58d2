package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.sql.SQLException;

/**
 * A BINARY or VARBINARY value (kind 2), held as a byte array. As text it reads as hexadecimal
 * digits, two per byte.
 */
public class BytesData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private byte[] value;

    public BytesData() {
        sqlType = 2;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof BytesData) ? ((BytesData) source).value : source.getBytes(-1, null, contextErrors());
        sqlType = 2;
    }

    /** Takes a byte array (kept by reference), or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        value = (byte[]) data;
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

    /** A copy of the bytes, cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value, value.length, max);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        int bytes = (max >= 0 && max / 2 < value.length) ? max / 2 : value.length;
        char[] text = new char[bytes * 2];
        for (int i = 0; i < bytes; i++) {
            text[2 * i] = HEX[(value[i] >> 4) & 0x0F];
            text[2 * i + 1] = HEX[value[i] & 0x0F];
        }
        return new String(text);
    }
}
