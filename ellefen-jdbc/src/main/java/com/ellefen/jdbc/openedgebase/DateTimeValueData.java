package com.ellefen.jdbc.openedgebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * A TIMESTAMP value (kind 13), held as a DateTimeValue (the protocol decodes timestamps into
 * one). getObject(13, ...) gives it as a java.sql.Timestamp.
 */
public class DateTimeValueData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    public DateTimeValueData() {
        sqlType = 13;
    }

    /** yyyy-mm-dd hh:mm:ss.f (the fraction without trailing zeros, at least one digit). */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(held.toString(), max);
    }

    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        DateTimeValue value = (DateTimeValue) held;
        // java.sql.Date counts years from 1900 and takes a zero-based month, which matches
        // getLegacyYear and getMonth. The date is built in the default zone.
        return new Date(value.getLegacyYear(), value.getMonth(), value.getDayOfMonth());
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        DateTimeValue value = (DateTimeValue) held;
        // The Time's date part is 1970-01-01, and the nanos are dropped.
        return new Time(value.getHourOfDay(), value.getMinute(), value.getSecond());
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        // This returns the held instance itself. A caller calling format or toString on it can
        // rewrite the fields this column later returns.
        return isNull ? null : (DateTimeValue) held;
    }
}
