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

    public ClobData() {
        sqlType = 20;
    }

    @Override
    public Clob getClob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        if (held instanceof Clob)
            return (Clob) held;
        // A new wrapper is made per call and tied to the given connection, so its reads fail with
        // 6009 once that connection is closed. An application Clob is handed back as it is.
        return new ClobValue((LobLocator) held, connection, orDefault(errors));
    }

    private long length() throws SQLException {
        return (held instanceof Clob) ? ((Clob) held).length() : ((LobLocator) held).length();
    }

    /** The text from the start, cut to max characters. */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // The count is capped at max, and refused with 6065 above Integer.MAX_VALUE, before any
        // character is read.
        int count = lobCount(length(), max, errors);
        // No connection is passed, so this short-lived wrapper skips the connection check and only
        // needs the locator.
        Clob clob = (held instanceof Clob) ? (Clob) held : new ClobValue((LobLocator) held, null, orDefault(errors));
        return clob.getSubString(1, count);
    }

    /** A reader over the text that knows its length, handing out at most max characters. */
    @Override
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        ErrorFactory factory = orDefault(errors);
        Reader reader = (held instanceof Clob) ? ((Clob) held).getCharacterStream()
            : new ClobValue((LobLocator) held, connection, factory).getCharacterStream();
        // The length given is the whole LOB's length, even when max caps what is handed out.
        LengthTrackingReader result = new LengthTrackingReader(reader, length(), connection, factory);
        // A negative max (-1) leaves the reader unlimited.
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
        if (held instanceof Clob)
            stream = ((Clob) held).getAsciiStream();
        else {
            LobLocator locator = (LobLocator) held;
            stream = new ClobInputStream(new ClobValue(locator, connection, factory), locator, factory);
        }
        // max caps bytes; at one byte per character, the LOB's character length stands for the
        // byte length.
        return limited(stream, length(), max, connection, factory);
    }

    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        // The text is encoded with the given transliterator (UTF-8 when null) and then cut, so max
        // counts bytes, not characters.
        return textBytes(max, transliterator, errors);
    }

    /** The text as a character value, for the getters that parse it. */
    private StringData text(ErrorFactory errors) throws SQLException {
        StringData text = new StringData();
        // The shared context lets the text value reach this connection's error factory.
        text.context = context;
        // -1 reads the whole text, so a number or date is parsed from all of it, not from a
        // prefix.
        text.setObject(10, getString(-1, errors));
        return text;
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        // NULL reads as false without touching the LOB.
        return !isNull && text(errors).getBoolean(errors);
    }

    @Override
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        // NULL reads as 0; otherwise range errors come from the text value.
        return isNull ? 0 : text(errors).getWhole(min, max, errors);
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
