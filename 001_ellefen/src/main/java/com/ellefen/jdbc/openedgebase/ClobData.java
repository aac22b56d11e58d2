package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * A CLOB or LONGVARCHAR value (kind 20): either the driver's own LobLocator (a LOB fetched from
 * the server) or a java.sql.Clob given by the application. The numeric and date-time getters
 * read the text as a character value does.
 */
public class ClobData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    /** A LobLocator or a java.sql.Clob. */
    private Object value;

    public ClobData() {
        sqlType = 20;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof ClobData) ? ((ClobData) source).value : source.getClob(source.context, contextErrors());
        sqlType = 20;
    }

    /** Takes a LobLocator or a java.sql.Clob, or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        if (data != null && !(data instanceof LobLocator) && !(data instanceof Clob))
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
    public Clob getClob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        if (value instanceof Clob)
            return (Clob) value;
        return new ClobValue((LobLocator) value, connection, orDefault(errors));
    }

    private long length() throws SQLException {
        return (value instanceof Clob) ? ((Clob) value).length() : ((LobLocator) value).length();
    }

    /** The text from the start, cut to max characters. */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        long length = length();
        if (max >= 0 && max < length)
            length = max;
        if (length > Integer.MAX_VALUE)
            throw orDefault(errors).createError(6065);
        int count = (int) length;
        if (value instanceof Clob)
            return ((Clob) value).getSubString(1, count);
        char[] chars = new char[count];
        LobLocator locator = (LobLocator) value;
        int done = 0;
        while (done < count) {
            int n = locator.getChars(chars, done, done + 1, count - done);
            if (n <= 0)
                break;
            done += n;
        }
        return new String(chars, 0, done);
    }

    /** A reader over the text that knows its length, handing out at most max characters. */
    @Override
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        ErrorFactory factory = orDefault(errors);
        Reader reader = (value instanceof Clob) ? ((Clob) value).getCharacterStream()
            : new ClobValue((LobLocator) value, connection, factory).getCharacterStream();
        LengthTrackingReader result = new LengthTrackingReader(reader, length(), connection, factory);
        if (max >= 0)
            result.limit = max;
        return result;
    }

    /** The text as ASCII bytes (characters above 255 become '?'), at most max bytes. */
    @Override
    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        ErrorFactory factory = orDefault(errors);
        InputStream stream;
        if (value instanceof Clob)
            stream = ((Clob) value).getAsciiStream();
        else {
            LobLocator locator = (LobLocator) value;
            stream = new ClobInputStream(new ClobValue(locator, connection, factory), locator, factory);
        }
        return limited(stream, length(), max, connection, factory);
    }

    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        byte[] bytes = encode(getString(-1, errors), transliterator, orDefault(errors));
        return cut(bytes, bytes.length, max);
    }

    /** The text as a character value, for the getters that parse it. */
    private StringData text(ErrorFactory errors) throws SQLException {
        StringData text = new StringData();
        text.context = context;
        text.setObject(10, getString(-1, errors));
        return text;
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        return !isNull && text(errors).getBoolean(errors);
    }

    @Override
    public byte getByte(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getByte(errors);
    }

    @Override
    public short getShort(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getShort(errors);
    }

    @Override
    public int getInt(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getInt(errors);
    }

    @Override
    public long getLong(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getLong(errors);
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getFloat(errors);
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : text(errors).getDouble(errors);
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return isNull ? null : text(errors).getBigDecimal(errors);
    }

    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : text(errors).getDate(max, errors);
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : text(errors).getTime(max, errors);
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : text(errors).getTimestamp(max, errors);
    }
}
