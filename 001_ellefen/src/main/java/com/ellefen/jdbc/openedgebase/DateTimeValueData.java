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

    private DateTimeValue value;

    public DateTimeValueData() {
        sqlType = 13;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof DateTimeValueData) ? ((DateTimeValueData) source).value
                : source.getTimestamp(-9999, contextErrors());
        sqlType = 13;
    }

    /** Takes a DateTimeValue, or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        value = (DateTimeValue) data;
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

    /** yyyy-mm-dd hh:mm:ss.f (the fraction without trailing zeros, at least one digit). */
    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value.toString(), max);
    }

    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return new Date(value.getLegacyYear(), value.getMonth(), value.getDayOfMonth());
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return new Time(value.getHourOfDay(), value.getMinute(), value.getSecond());
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : value;
    }
}
