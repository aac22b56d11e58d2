package com.ellefen.jdbc.openedgebase;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Holds a java.sql.Date by reference; the object passed in is kept, not copied.
 */
public class DateData2 extends ColumnValue
{
    private static String footprint = "$Revision: #1 $";
    private Date date;

    public DateData2()
    {
        sqlType = 11;
    }

    public void populate(ColumnValue basedata) throws SQLException
    {
        super.populate(basedata);
        if (!isNull)
            if (basedata instanceof DateData2)
                date = ((DateData2)basedata).date;
            else
                date = basedata.getDate(-9999, super.context.exceptions);
        sqlType = 11;
    }

    protected void loadFromObject()
        throws SQLException
    {
        Date date1 = (Date)objectValue[0];
        if (date1 == null)
            isNull = true;
        else
            isNull = false;
        date = date1;
    }

    public void setNull(int i)
        throws SQLException
    {
        if (sqlType != i)
            throw new SQLException("It is a development-time error to specify this type to \'setNull\' on this BaseData object.",
                                   "HY000");
        isNull = true;
        sqlType = i;
        date = null;
        needsConversion = false;
        objectValue = null;
    }

    /**
     * Unlike setNull, sqlType is left unchanged.
     */
    public void clear()
    {
        isNull = true;
        date = null;
        needsConversion = false;
        objectValue = null;
    }

    public void setObject(int i, Object obj)
        throws SQLException
    {
        sqlType = i;
        needsConversion = false;
        objectValue = null;
        if (obj == null)
        {
            isNull = true;
            date = null;
        }
        else
        {
            isNull = false;
            date = (Date)obj;
        }
    }

    public void setDate(Date date1)
        throws SQLException
    {
        sqlType = 11;
        needsConversion = false;
        objectValue = null;
        if (date1 == null)
        {
            isNull = true;
            date = null;
        }
        else
        {
            isNull = false;
            date = date1;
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

    public String getString(int i, ErrorFactory exceptions)
        throws SQLException
    {
        if (isNull)
            return null;
        // Date.toString gives yyyy-mm-dd, so a limit of 4 keeps just the year.
        String s = date.toString();
        if (i != -1 && s.length() > i)
            s = s.substring(0, i);
        return s;
    }

    public Date getDate(int i, ErrorFactory exceptions)
        throws SQLException
    {
        // Only types 91, 92 and 93, and never the -9999 marker, get a new Date built from year,
        // month and day; any other request returns the stored object itself.
        if (isNull || i == -9999 || i != 91 && i != 92 && i != 93)
            return isNull ? null : date;
        Date date1 = date;
        return new Date(date1.getYear(), date1.getMonth(), date1.getDate());
    }

    public Date getDate(int i, Calendar calendar, ErrorFactory exceptions)
        throws SQLException
    {
        if (isNull)
            return null;
        else
            return adjustForCalendar(date, calendar, false);
    }

    public DateTimeValue getTimestamp(int i, ErrorFactory exceptions)
        throws SQLException
    {
        // Both branches build the same midnight value; the first only adds the null check and
        // error mapping.
        if (isNull || i == -9999 || i != 91 && i != 92 && i != 93)
        {
            if (isNull)
                return null;
            try
            {
                Calendar calendar = null;
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so any time
                // part in the Date is cleared to local midnight.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                return new DateTimeValue(calendar, 0);
            }
            catch (Exception exception)
            {
                if (exception instanceof SQLException)
                    throw (SQLException)exception;
                else
                    throw exceptions.createError(6024);
            }
        } else
        {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date);
            calendar1.set(11, 0);
            calendar1.set(12, 0);
            calendar1.set(13, 0);
            calendar1.set(14, 0);
            return new DateTimeValue(calendar1, 0);
        }
    }

    public DateTimeValue getTimestamp(int i, Calendar calendar, ErrorFactory exceptions)
        throws SQLException
    {
        if (isNull)
            return null;
        // The adjusted date is wrapped in a fresh type 11 object so its getTimestamp does the
        // midnight conversion.
        Date date1 = adjustForCalendar(date, calendar, false);
        ColumnValue basedata = ColumnValue.create(11, date1, context);
        return basedata.getTimestamp(i, exceptions);
    }
}
