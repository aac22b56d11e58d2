/*
 * Holds a date-time as separate fields (year, zero-based month, day, hour, minute, second,
 * nanoseconds) plus epoch milliseconds cached in timeMillis, where -1 means not yet computed.
 * Values come from a Timestamp, a Calendar, raw fields or parsed text, and go back out as a
 * Timestamp or as "yyyy-MM-dd HH:mm:ss.f" and time-only strings. Constructors that go through a
 * Calendar fill timeMillis at once; the others leave it at -1. getTimeMillis, format and
 * toTimeString then compute it in the default time zone, and the two formatters also rewrite the
 * fields to their normalized values.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeValue {

public DateTimeValue(Timestamp timestamp, Calendar calendar) {
    Calendar working = calendar;
    // The calendar is cloned so setTime leaves the caller's object alone, and a null calendar
    // means the default zone; the fields are read in that zone, while the nanoseconds come from
    // the Timestamp because a Calendar keeps only milliseconds.
    if(working == null)
        working = new GregorianCalendar();
    else
        working = (Calendar)working.clone();
    working.setTime(timestamp);
    year = working.get(Calendar.YEAR);
    month = working.get(Calendar.MONTH);
    day = working.get(Calendar.DAY_OF_MONTH);
    hour = working.get(Calendar.HOUR_OF_DAY);
    minute = working.get(Calendar.MINUTE);
    second = working.get(Calendar.SECOND);
    timeMillis = working.getTime().getTime();
    nanos = timestamp.getNanos();
}

/**
 * Reads the fields straight from the calendar without cloning it; withCalendar passes in a
 * calendar it has just built.
 */
DateTimeValue(Calendar calendar, int nanos) {
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH);
    day = calendar.get(Calendar.DAY_OF_MONTH);
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);
    second = calendar.get(Calendar.SECOND);
    timeMillis = calendar.getTime().getTime();
    this.nanos = nanos;
}

/**
 * Checks each field against a fixed range only: month is zero-based from 0 to 11 and day runs from
 * 1 to 31 whatever the month, so the 31st of month 1 passes.
 */
public static void validate(int year, int month, int day, int hour, int minute, int second, int nanos) throws SQLException {
    if(year < 0)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(month < 0 || month > 11)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(day < 1 || day > 31)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(hour < 0 || hour > 23)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(minute < 0 || minute > 59)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(second < 0 || second > 59)
        throw new SQLException(rangeErrorMessage, "HY000");
    if(nanos < 0)
        throw new SQLException(rangeErrorMessage, "HY000");
    else
        return;
}

public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int nanos) throws SQLException {
    // Validation runs before any field is set; timeMillis stays -1 and is computed later in the
    // default zone.
    validate(year, month, day, hour, minute, second, nanos);
    this.year = year;
    this.month = month;
    this.day = day;
    this.hour = hour;
    this.minute = minute;
    this.second = second;
    this.nanos = nanos;
}

public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar calendar) {
    // With no calendar the fields are stored exactly as given and timeMillis stays -1. With a
    // calendar they go through a cleared clone, so a lenient calendar rolls overflow forward, e.g.
    // month 12 of 2020 comes back as month 0 of 2021.
    if(calendar == null) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    } else {
        Calendar working = (Calendar)calendar.clone();
        // clear() drops the clone's leftover time, its milliseconds included, so the instant holds
        // only the given fields.
        working.clear();
        working.set(year, month, day, hour, minute, second);
        this.year = working.get(Calendar.YEAR);
        this.month = working.get(Calendar.MONTH);
        this.day = working.get(Calendar.DAY_OF_MONTH);
        this.hour = working.get(Calendar.HOUR_OF_DAY);
        this.minute = working.get(Calendar.MINUTE);
        this.second = working.get(Calendar.SECOND);
        timeMillis = working.getTime().getTime();
    }
    this.nanos = nanos;
}

final Timestamp toTimestamp() {
    Timestamp timestamp = new Timestamp(getTimeMillis());
    // setNanos replaces the whole sub-second part, so the fraction comes from nanos alone.
    timestamp.setNanos(nanos);
    return timestamp;
}

public long getTimeMillis() {
    if(timeMillis == -1L) {
        // The GregorianCalendar constructor uses the default time zone, and the result is cached
        // for later calls.
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        timeMillis = calendar.getTime().getTime();
    }
    return timeMillis;
}

public int getYear() {
    return year;
}

public int getLegacyYear() {
    return year - 1900;
}

public int getMonth() {
    return month;
}

public int getDayOfMonth() {
    return day;
}

public int getHourOfDay() {
    return hour;
}

public int getMinute() {
    return minute;
}

public int getSecond() {
    return second;
}

public int getNanos() {
    return nanos;
}

// The same fields under the names some value classes read them by; year() counts from 1900.
public int year() {
    return getLegacyYear();
}

public int month() {
    return month;
}

public int day() {
    return day;
}

public int hour() {
    return hour;
}

public int minute() {
    return minute;
}

public int second() {
    return second;
}

public int getHour() {
    return hour;
}

public int getHours() {
    return hour;
}

public int getMinutes() {
    return minute;
}

public int getSeconds() {
    return second;
}

@Override
public String toString() {
    char buffer[] = new char[30];
    // A scale of -1 keeps every significant fraction digit and prints ".0" for a zero fraction.
    return format(buffer, -1);
}

public String format(int scale) {
    char buffer[] = new char[30];
    return format(buffer, scale);
}

public String format(char buffer[], int scale) {
    // Normalizes and caches as getTimeMillis does, and also writes the calendar's values back into
    // the fields, e.g. second 60 becomes second 0 of the next minute.
    if(timeMillis == -1L) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        timeMillis = calendar.getTime().getTime();
    }
    // The year takes 4 digits up to 9999, 5 up to 99999 and 6 above that; shorter years are
    // zero-padded, so year 5 prints as 0005.
    int width = 4;
    if(year > 9999)
        if(year > 99999)
            width = 6;
        else
            width = 5;
    int pos = 0;
    pos = appendDigits(year, width, buffer, pos);
    buffer[pos++] = '-';
    pos = appendTwoDigits(month + 1, buffer, pos);
    buffer[pos++] = '-';
    pos = appendTwoDigits(day, buffer, pos);
    buffer[pos++] = ' ';
    pos = appendTwoDigits(hour, buffer, pos);
    buffer[pos++] = ':';
    pos = appendTwoDigits(minute, buffer, pos);
    buffer[pos++] = ':';
    pos = appendTwoDigits(second, buffer, pos);
    buffer[pos++] = '.';
    int fraction = getNanos();
    // A zero fraction prints one '0' when the scale is -1, and otherwise as many zeros as the
    // scale, so scale 3 gives ".000".
    if(fraction == 0) {
        if(scale == -1)
            buffer[pos++] = '0';
        else {
            for(int count = 0; count < scale; count++)
                buffer[pos++] = '0';

        }
    } else {
        pos = appendDigits(fraction, 9, buffer, pos);
        // drop trailing zeros, but keep at least "scale" fraction digits
        int digit = 8;
        // Nanos 120000000 with scale 3 writes 120000000, trims six zeros and keeps ".120"; with
        // scale -1 it trims seven and keeps ".12".
        for(; buffer[pos - 1] == '0' && digit >= scale; digit--)
            pos--;

    }
    return new String(buffer, 0, pos);
}

// Writes a value below 100 as exactly two digits.
static int appendTwoDigits(int value, char buffer[], int pos) {
    // E.g. 42 writes '4' then '2', and 7 writes '0' then '7'; the returned index is just past the
    // second digit.
    int tens;
    if(value >= 10) {
        tens = value / 10;
        value %= 10;
    } else
        tens = 0;
    buffer[pos++] = DIGITS[tens];
    buffer[pos++] = DIGITS[value];
    return pos;
}

// Writes the value zero-padded to the given number of digits.
static int appendDigits(int value, int width, char buffer[], int pos) {
    // Walks the powers of ten down from 10^(width-1), writing one digit per place: 5 at width 4
    // gives 0005, and the returned index is past the last digit.
    for(int place = width; place > 0; place--) {
        int power = POWERS_OF_TEN[place - 1];
        int digit;
        if(value >= power) {
            digit = value / power;
            value %= power;
        } else
            digit = 0;
        buffer[pos++] = DIGITS[digit];
    }
    return pos;
}

public String toTimeString() {
    if(timeMillis == -1L) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        timeMillis = calendar.getTime().getTime();
    }
    char buffer[] = new char[30];
    int pos = 0;
    pos = appendDigits(hour, 2, buffer, pos);
    buffer[pos++] = ':';
    pos = appendDigits(minute, 2, buffer, pos);
    buffer[pos++] = ':';
    pos = appendDigits(second, 2, buffer, pos);
    int fraction = getNanos();
    // The fraction is written only when it is nonzero, and all its trailing zeros are dropped, so
    // 500000000 nanos gives ".5".
    if(fraction > 0) {
        buffer[pos++] = '.';
        pos = appendDigits(fraction, 9, buffer, pos);
        for(; buffer[pos - 1] == '0'; pos--);
    }
    return new String(buffer, 0, pos);
}

public static DateTimeValue parseTimestamp(String s) throws SQLException {
    // Needs a space after at least one character to split date from time, as in "2024-01-02
    // 03:04:05". The text is not trimmed, and a date-only or time-only value fails. Date mode 0 is
    // read only when the date part is missing, which cannot happen here.
    int space = s.indexOf(' ');
    if(space > 0) {
        String datePart = s.substring(0, space);
        String timePart = s.substring(space + 1);
        return parseParts(datePart, timePart, 0);
    } else {
        throw new SQLException(errorMessage, "HY000");
    }
}

public static DateTimeValue parseTimestampWithConnection(String s, BaseConnection connection) throws SQLException {
    String trimmed = s.trim();
    String datePart;
    String timePart;
    // The trimmed text splits at its first space. Without a space, text containing '-' is a date
    // alone with time 00:00:00; otherwise text containing ':' is a time alone, and its date
    // follows the connection's default date mode.
    int space = trimmed.indexOf(' ');
    if(space > 0) {
        datePart = trimmed.substring(0, space);
        timePart = trimmed.substring(space + 1);
    } else {
        int dash = trimmed.indexOf('-');
        if(dash != -1) {
            datePart = trimmed;
            timePart = null;
        } else {
            int colon = trimmed.indexOf(':');
            if(colon != -1) {
                timePart = trimmed;
                datePart = null;
            } else
                throw new SQLException(errorMessage, "HY000");
        }
    }
    return parseParts(datePart, timePart, connection.getDefaultDateMode());
}

public static DateTimeValue parseParts(String datePart, String timePart, int defaultDateMode) throws SQLException {
    int nanos = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;
    int month = 0;
    int day = 0;
    int year = 0;
    String zeros = "000000000";
    if(datePart == null) {
        // mode 2 takes today's date for a time-only value, otherwise the epoch date
        if(defaultDateMode == 2) {
            Date date = new Date(System.currentTimeMillis());
            year = date.getYear() + 1900;
            month = date.getMonth();
            day = date.getDate();
        } else {
            year = 1970;
            month = 0;
            day = 1;
        }
    } else {
        // Needs two dashes with text before the first and after the second, and the month is made
        // zero-based, so "2024-03-15" gives 2024, 2, 15; a field that is not a number raises
        // NumberFormatException from Integer.parseInt.
        int firstDash = datePart.indexOf('-');
        int secondDash = datePart.indexOf('-', firstDash + 1);
        boolean validDate = firstDash > 0 & secondDash > 0 & secondDash < datePart.length() - 1;
        if(!validDate)
            throw new SQLException(errorMessage, "HY000");
        String yearText = datePart.substring(0, firstDash);
        year = Integer.parseInt(yearText);
        String monthText = datePart.substring(firstDash + 1, secondDash);
        month = Integer.parseInt(monthText) - 1;
        String dayText = datePart.substring(secondDash + 1);
        day = Integer.parseInt(dayText);
    }
    if(timePart != null) {
        // Needs two colons with text before the first and after the second; a dot after the
        // seconds starts the fraction.
        int firstColon = timePart.indexOf(':');
        int secondColon = timePart.indexOf(':', firstColon + 1);
        int dot = timePart.indexOf('.', secondColon + 1);
        boolean validTime = firstColon > 0 & secondColon > 0 & secondColon < timePart.length() - 1;
        if(!validTime)
            throw new SQLException(errorMessage, "HY000");
        String hourText = timePart.substring(0, firstColon);
        hour = Integer.parseInt(hourText);
        String minuteText = timePart.substring(firstColon + 1, secondColon);
        minute = Integer.parseInt(minuteText);
        boolean hasFraction = dot > 0 & dot < timePart.length() - 1;
        if(hasFraction) {
            String secondText = timePart.substring(secondColon + 1, dot);
            second = Integer.parseInt(secondText);
            String fractionText = timePart.substring(dot + 1);
            // Fractions longer than nine digits, or not starting with a digit, are rejected. The
            // rest is right-padded to nine digits, so "5" gives 500000000 nanos and "123" gives
            // 123000000.
            if(fractionText.length() > 9)
                throw new SQLException(errorMessage, "HY000");
            if(!Character.isDigit(fractionText.charAt(0)))
                throw new SQLException(errorMessage, "HY000");
            String padding = zeros.substring(0, 9 - fractionText.length());
            String nanosText = fractionText + padding;
            nanos = Integer.parseInt(nanosText);
        } else if(dot > 0) {
            throw new SQLException(errorMessage, "HY000");
        } else {
            String secondText = timePart.substring(secondColon + 1);
            second = Integer.parseInt(secondText);
        }
    }
    // A null calendar stores the parsed fields without validation or normalization.
    return new DateTimeValue(year, month, day, hour, minute, second, nanos, null);
}

static DateTimeValue withCalendar(DateTimeValue value, Calendar calendar) {
    // Reads the same wall-clock fields in the given calendar's zone: the cleared clone makes
    // timeMillis that local time in that zone, and nanos carry over unchanged.
    Calendar working = (Calendar)calendar.clone();
    int year = value.getYear();
    int month = value.getMonth();
    int day = value.getDayOfMonth();
    int hour = value.getHourOfDay();
    int minute = value.getMinute();
    int second = value.getSecond();
    int nanos = value.getNanos();
    working.clear();
    working.set(year, month, day, hour, minute, second);
    return new DateTimeValue(working, nanos);
}

static final char DIGITS[] = {
    '0', '1', '2', '3', '4', '5', '6', '7','8', '9'
};
private static String footprint = "$Revision: #3 $";
int year;
int month;
int day;
int hour;
int minute;
int second;
long timeMillis = -1L;
int nanos;
/**
 * Entry k is 10 to the power k, which appendDigits uses for each digit place.
 */
static final int POWERS_OF_TEN[] = {
    1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000
};
/**
 * Messages for parse and range errors; every SQLException raised in this class uses SQLState
 * HY000.
 */
static String errorMessage = null;
static String rangeErrorMessage = null;

}
