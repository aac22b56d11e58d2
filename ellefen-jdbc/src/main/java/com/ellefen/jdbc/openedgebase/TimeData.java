/*
 * Holds a TIME column value as a java.sql.Time and converts it for each getter: text from
 * Time.toString cut to max, a fresh Time copy, or a timestamp with the held time's clock fields on
 * 1970-01-01; a NULL value gives null.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * A TIME value (kind 12), held as a java.sql.Time (kept by reference). As a timestamp it falls on
 * 1970-01-01.
 */
public class TimeData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    public TimeData() {
        sqlType = 12;
    }

    /** hh:mm:ss */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(held.toString(), max);
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        // A new Time with the same milliseconds, so a caller's setTime does not change the held
        // value.
        return isNull ? null : new Time(((Time) held).getTime());
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // The default-zone calendar reads the held instant's fields in local time.
        Calendar time = Calendar.getInstance();
        time.setTime((Time) held);
        int millis = time.get(Calendar.MILLISECOND);
        // Milliseconds become nanoseconds: 250 ms gives 250000000.
        return new DateTimeValue(1970, 0, 1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
            time.get(Calendar.SECOND), millis * 1000000, Calendar.getInstance());
    }
}
