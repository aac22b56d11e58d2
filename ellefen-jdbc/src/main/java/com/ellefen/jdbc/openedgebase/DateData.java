/*
 * Holds a java.sql.Date column value, stored by reference, and returns it as text, a Date or a
 * DateTimeValue, optionally adjusted by a Calendar. setDate, setObject, setNull, clear, populate
 * and loadFromObject set the date and the inherited null flag, and every getter returns null first
 * when that flag is set. The getters taking an int compare it with Types.DATE, TIME and TIMESTAMP
 * and with -9999, the value populate passes when it converts from another column type.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

public class DateData extends ColumnValue
{
    private static String footprint = "$Revision: #1 $";
    private Date date;

    public DateData()
    {
        sqlType = 11;
    }

    /**
     * A DateData source shares its Date object; any other source is converted through its own
     * getDate, and the type is forced back to 11 afterwards.
     */
    public void populate(ColumnValue source) throws SQLException
    {
        super.populate(source);
        if (!isNull)
            if (source instanceof DateData)
                date = ((DateData)source).date;
            else
                date = source.getDate(-9999, super.context.exceptions);
        sqlType = 11;
    }

    protected void loadFromObject()
        throws SQLException
    {
        // A non-Date element fails with ClassCastException.
        Date value = (Date)objectValue[0];
        if (value == null)
            isNull = true;
        else
            isNull = false;
        date = value;
    }

    public void setNull(int kind)
        throws SQLException
    {
        if (sqlType != kind)
            throw new SQLException("It is a development-time error to specify this type to \'setNull\' on this BaseData object.",
                                   "HY000");
        isNull = true;
        sqlType = kind;
        date = null;
        needsConversion = false;
        objectValue = null;
    }

    /**
     * Unlike setNull, needs no type check and keeps the current type code.
     */
    public void clear()
    {
        isNull = true;
        date = null;
        needsConversion = false;
        objectValue = null;
    }

    /**
     * Stores whatever type code is passed; a non-Date value fails with ClassCastException.
     */
    public void setObject(int kind, Object value)
        throws SQLException
    {
        sqlType = kind;
        needsConversion = false;
        objectValue = null;
        if (value == null)
        {
            isNull = true;
            date = null;
        }
        else
        {
            isNull = false;
            date = (Date)value;
        }
    }

    public void setDate(Date value)
        throws SQLException
    {
        sqlType = 11;
        needsConversion = false;
        objectValue = null;
        if (value == null)
        {
            isNull = true;
            date = null;
        }
        else
        {
            isNull = false;
            date = value;
        }
    }

    public Object getObject()
        throws SQLException
    {
        if (isNull)
            return null;
        else
            return date;
    }

    /**
     * Date.toString gives ten-character yyyy-mm-dd text, so max 4 keeps only the year and max of
     * -1 keeps all of it.
     */
    public String getString(int max, ErrorFactory errors)
        throws SQLException
    {
        if (isNull)
            return null;
        String s = date.toString();
        if (max != -1 && s.length() > max)
            s = s.substring(0, max);
        return s;
    }

    public Date getDate(int i, ErrorFactory errors)
        throws SQLException
    {
        // Only types DATE, TIME and TIMESTAMP, and never the -9999 marker, get a new Date built
        // from year, month and day; any other request returns the stored object itself.
        if (isNull || i == -9999 || i != Types.DATE && i != Types.TIME && i != Types.TIMESTAMP)
            return isNull ? null : date;
        // The rebuilt Date carries only year, month and day, so any time of day in the stored
        // object is dropped and the caller gets a new object.
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    /**
     * The int argument is not read; the stored date is shifted by adjustForCalendar for the given
     * calendar.
     */
    public Date getDate(int i, Calendar calendar, ErrorFactory errors)
        throws SQLException
    {
        if (isNull)
            return null;
        else
            return adjustForCalendar(date, calendar, false);
    }

    public DateTimeValue getTimestamp(int i, ErrorFactory errors)
        throws SQLException
    {
        // Both branches build the same value, the stored date set to local midnight with 0 as the
        // second constructor argument; only this first branch turns runtime failures into error
        // 6024.
        if (isNull || i == -9999 || i != Types.DATE && i != Types.TIME && i != Types.TIMESTAMP)
        {
            if (isNull)
                return null;
            try
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Any time part in the Date is cleared to local midnight.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return new DateTimeValue(calendar, 0);
            }
            catch (Exception exception)
            {
                if (exception instanceof SQLException)
                    throw (SQLException)exception;
                else
                    throw errors.createError(6024);
            }
        } else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTimeValue(calendar, 0);
        }
    }

    /**
     * Shifts the date for the calendar, wraps it in a new column value of type 11 through
     * ColumnValue.create, and asks that value for a timestamp with the same int argument, so the
     * midnight rule above applies.
     */
    public DateTimeValue getTimestamp(int i, Calendar calendar, ErrorFactory errors)
        throws SQLException
    {
        if (isNull)
            return null;
        Date adjustedDate = adjustForCalendar(date, calendar, false);
        ColumnValue adjusted = ColumnValue.create(11, adjustedDate, context);
        return adjusted.getTimestamp(i, errors);
    }
}
