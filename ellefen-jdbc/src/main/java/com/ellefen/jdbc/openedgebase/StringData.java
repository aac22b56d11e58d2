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

    public StringData() {
        sqlType = 10;
    }

    private String value() {
        return (String) held;
    }

    /** Takes a String (any other object as its toString), or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        // Anything that is not a String is stored as its toString text, so value() can always cast
        // to String.
        super.setObject(kind, (data == null) ? null : data.toString());
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value(), max);
    }

    /** "1" and "true" (any case) read as true, "0" and "false" as false, other numbers as != 0. */
    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        // NULL reads as false.
        if (isNull)
            return false;
        String text = value().trim();
        // The literals are checked before parsing, because "true" and "false" would fail as
        // numbers.
        if (text.equals("1") || text.equalsIgnoreCase("true"))
            return true;
        if (text.equals("0") || text.equalsIgnoreCase("false"))
            return false;
        // Other numeric text is true unless it equals zero: "2" and "-0.5" are true, "0.00" is
        // false. Non-numeric text throws the unsupported error.
        return decimal(errors).signum() != 0;
    }

    private BigDecimal decimal(ErrorFactory errors) throws SQLException {
        try {
            return new BigDecimal(value().trim());
        } catch (NumberFormatException e) {
            throw unsupported(errors);
        }
    }

    /** The text read as a whole number (a fraction is dropped) within the given range; "true" and "false" as 1 and 0. */
    @Override
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return 0;
        long result;
        try {
            // A plain integer takes this path and gets the range check below. "12.7", "1e3" and
            // "true" fail here and go to the catch.
            result = Long.parseLong(value().trim());
        } catch (NumberFormatException e) {
            // not a plain integer: go through BigDecimal
            String text = value().trim();
            // Only the boolean words are handled here; any other text that is not a number throws
            // from decimal.
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
                return getBoolean(errors) ? 1 : 0;
            return wholePart(decimal(errors), min, max, errors);
        }
        // With min -128 and max 127, the text "300" gives error 6104.
        if (result < min || result > max)
            throw orDefault(errors).createError(6104);
        return result;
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
            // Double.parseDouble also accepts "NaN" and "Infinity", which getBigDecimal rejects.
            return Double.parseDouble(value().trim());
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
        return textBytes(max, transliterator, errors);
    }

    /** yyyy-mm-dd, or the date part of a timestamp text. */
    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        DateTimeValue stamp = parse(errors);
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so the
        // getters used here must return those.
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
        String text = value().trim();
        try {
            // When the value has a connection context, the connection's parser is used and the
            // checks below are skipped.
            if (context != null)
                return DateTimeValue.parseTimestampWithConnection(text, context);
            int space = text.indexOf(' ');
            // A space after the first character marks a date and a time. A '-' is searched from
            // index 1, so a leading minus sign does not mark a date; anything else is read as a
            // time.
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
