package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.sql.SQLException;

/**
 * A BINARY or VARBINARY value (kind 2), held as a byte array (kept by reference). As text it
 * reads as hexadecimal digits, two per byte.
 */
public class BytesData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public BytesData() {
        sqlType = 2;
    }

    /** A copy of the bytes, cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        byte[] value = (byte[]) held;
        return cut(value, value.length, max);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        byte[] value = (byte[]) held;
        // max counts hex characters, so only max / 2 whole bytes fit. With 4 bytes and max 5, two
        // bytes give "0A1B". A negative max (-1) shows every byte.
        return hex(value, (max >= 0 && max / 2 < value.length) ? max / 2 : value.length);
    }

    /** The first count bytes of value as hexadecimal digits, two per byte. */
    static String hex(byte[] value, int count) {
        char[] text = new char[count * 2];
        for (int i = 0; i < count; i++) {
            // The mask clears the sign bits that a negative byte brings in: (byte) 0xF3 >> 4 is
            // -1, and & 0x0F makes it 15, so 'F'.
            text[2 * i] = HEX[(value[i] >> 4) & 0x0F];
            text[2 * i + 1] = HEX[value[i] & 0x0F];
        }
        return new String(text);
    }
}
