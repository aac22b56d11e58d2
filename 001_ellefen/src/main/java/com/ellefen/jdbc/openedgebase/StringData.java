package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * A character value (kind 10): CHAR, VARCHAR, NCHAR, NVARCHAR, and NUMERIC columns, which the
 * protocol hands over as text. The numeric, boolean and date-time getters parse the text
 * (surrounding spaces ignored); text that does not parse gives error 6024.
 */
public class StringData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private String value;

    public StringData() {
        sqlType = 10;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof StringData) ? ((StringData) source).value : source.getString(-1, contextErrors());
        sqlType = 10;
    }

    /** Takes a String (any other object as its toString), or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        if (data == null) {
            isNull = true;
            value = null;
        } else {
            value = data.toString();
            isNull = false;
        }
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
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value, max);
    }

    /** "1" and "true" (any case) read as true, "0" and "false" as false, other numbers as != 0. */
    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        if (isNull)
            return false;
        String text = value.trim();
        if (text.equals("1") || text.equalsIgnoreCase("true"))
            return true;
        if (text.equals("0") || text.equalsIgnoreCase("false"))
            return false;
        return decimal(errors).signum() != 0;
    }

    private BigDecimal decimal(ErrorFactory errors) throws SQLException {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw unsupported(errors);
        }
    }

    /** The text read as a whole number (a fraction is dropped) within the given range. */
    private long integral(long min, long max, ErrorFactory errors) throws SQLException {
        String text = value.trim();
        try {
            long result = Long.parseLong(text);
            if (result < min || result > max)
                throw orDefault(errors).createError(6104);
            return result;
        } catch (NumberFormatException e) {
            // not a plain integer: go through BigDecimal below
        }
        BigDecimal whole = decimal(errors);
        DecimalData data = new DecimalData();
        data.context = context;
        data.setObject(8, whole);
        long result = data.getLong(errors);
        if (result < min || result > max)
            throw orDefault(errors).createError(6104);
        return result;
    }

    @Override
    public byte getByte(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (byte) integral(Byte.MIN_VALUE, Byte.MAX_VALUE, errors);
    }

    @Override
    public short getShort(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (short) integral(Short.MIN_VALUE, Short.MAX_VALUE, errors);
    }

    @Override
    public int getInt(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (int) integral(Integer.MIN_VALUE, Integer.MAX_VALUE, errors);
    }

    @Override
    public long getLong(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : integral(Long.MIN_VALUE, Long.MAX_VALUE, errors);
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (float) getDouble(errors);
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        if (isNull)
            return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw unsupported(errors);
        }
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return isNull ? null : decimal(errors);
    }

    /** The text encoded with the transliterator (UTF-8 when null), cut to max bytes. */
    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        byte[] bytes = encode(value, transliterator, orDefault(errors));
        return cut(bytes, bytes.length, max);
    }

    /** yyyy-mm-dd, or the date part of a timestamp text. */
    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        DateTimeValue stamp = parse(errors);
        return new Date(stamp.getLegacyYear(), stamp.getMonth(), stamp.getDayOfMonth());
    }

    /** hh:mm:ss, or the time part of a timestamp text. */
    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        DateTimeValue stamp = parse(errors);
        return new Time(stamp.getHourOfDay(), stamp.getMinute(), stamp.getSecond());
    }

    /** yyyy-mm-dd hh:mm:ss[.f...], or a date alone (at midnight) or a time alone. */
    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return parse(errors);
    }

    private DateTimeValue parse(ErrorFactory errors) throws SQLException {
        String text = value.trim();
        try {
            if (context != null)
                return DateTimeValue.parseTimestampWithConnection(text, context);
            int space = text.indexOf(' ');
            if (space > 0)
                return DateTimeValue.parseTimestamp(text);
            if (text.indexOf('-', 1) > 0)
                return DateTimeValue.parseParts(text, null, 0);
            return DateTimeValue.parseParts(null, text, 0);
        } catch (SQLException e) {
            throw unsupported(errors);
        } catch (RuntimeException e) {
            throw unsupported(errors);
        }
    }
}
