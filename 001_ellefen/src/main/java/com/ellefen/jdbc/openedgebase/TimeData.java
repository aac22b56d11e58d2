package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * A TIME value (kind 12), held as a java.sql.Time. As a timestamp it falls on 1970-01-01.
 */
public class TimeData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private Time value;

    public TimeData() {
        sqlType = 12;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof TimeData) ? ((TimeData) source).value : source.getTime(-9999, contextErrors());
        sqlType = 12;
    }

    /** Takes a java.sql.Time (kept by reference), or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        value = (Time) data;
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

    /** hh:mm:ss */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value.toString(), max);
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : new Time(value.getTime());
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        Calendar time = Calendar.getInstance();
        time.setTime(value);
        int millis = time.get(Calendar.MILLISECOND);
        return new DateTimeValue(1970, 0, 1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
            time.get(Calendar.SECOND), millis * 1000000, Calendar.getInstance());
    }
}
