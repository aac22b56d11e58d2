/*
 * Holds one parameter's JDBC type (type) apart from the kind of the wrapped ColumnValue (sqlType),
 * and keeps the two in step as the value is replaced. Reads, setData calls and the scale and sign
 * queries all go through held(), which makes and keeps a NULL of sqlType on first use. From then
 * on, getValue no longer returns null. setObject, setNull and setValue(kind, data) swap in a
 * freshly created value of the new kind. isNull, getType and getObject() answer without creating
 * one.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * One statement parameter in one direction: the JDBC type the application gave (setXxx or
 * registerOutParameter) and the value it holds, a ColumnValue every call is passed on to. An OUT
 * parameter starts without a value and is filled by setValue(kind, object) once the server has
 * answered; until then it reads as a NULL of its kind.
 */
public class ParameterValue extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    /** The JDBC type (java.sql.Types) of the parameter. */
    public int type;

    /**
     * Null until the constructor, a setter or held() supplies a value; held() fills it the first
     * time it is needed and it stays set.
     */
    private ColumnValue value;

    /** The scale registerOutParameter gave a DECIMAL or NUMERIC OUT parameter; -9999 for none. */
    public int outScale = -9999;

    /** An IN parameter holding value. */
    public ParameterValue(int jdbcType, ColumnValue value) {
        this.type = jdbcType;
        this.value = value;
        // Without a value neither the kind nor the context is copied, so both keep what
        // ColumnValue starts them with.
        if (value != null) {
            // The kind comes from the wrapped value, while type keeps the JDBC type the
            // application named; the two need not match.
            this.sqlType = value.getType();
            // Copied so that the values held() and setObject create later are made in the same
            // context as the one given.
            this.context = value.context;
        }
    }

    /** An OUT parameter of the given kind, without a value yet. */
    public ParameterValue(int jdbcType, int kind) {
        this.type = jdbcType;
        // The registered kind is stored so that held() can build a NULL of it and getType can
        // report it before any value exists.
        this.sqlType = kind;
    }

    /** The value held, or null while an OUT parameter has none. */
    public ColumnValue getValue() {
        return value;
    }

    /** The value held, or a NULL of the parameter's kind while there is none. */
    private ColumnValue held() throws SQLException {
        // The NULL is made once and kept, so setData and setValue(data) fill that same object and
        // later reads see what they wrote.
        if (value == null) {
            value = create(sqlType, null, context);
        }
        return value;
    }

    @Override
    public boolean isNull() {
        // Checks for a missing value first, so an unanswered OUT parameter reports NULL without a
        // value being created for it.
        return value == null || value.isNull();
    }

    @Override
    public int getType() {
        // The held value's kind wins; only while there is none does the stored kind answer. An OUT
        // parameter registered as some kind reports that kind until the server's value arrives.
        return (value != null) ? value.getType() : sqlType;
    }

    @Override
    public Object getObject() throws SQLException {
        // Does not go through held(), so an OUT parameter without a value gives null and stays
        // without one.
        return (value == null) ? null : value.getObject();
    }

    /** Replaces the value by one of the given kind holding data. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        // Any earlier value, including one held() made, is dropped rather than updated.
        value = create(kind, data, context);
        // Kept in step with the new value; type, the JDBC type the application gave, is left
        // unchanged.
        sqlType = kind;
    }

    @Override
    public void setNull(int kind) throws SQLException {
        value = create(kind, null, context);
        sqlType = kind;
    }

    @Override
    public void setValue(Object data) throws SQLException {
        // Keeps the current kind: the data goes into the held value, a NULL of sqlType being made
        // first when there is none.
        held().setValue(data);
    }

    /** Makes the value one of the given kind holding data (how the server's OUT values arrive). */
    @Override
    public void setValue(int kind, Object data) throws SQLException {
        // Unlike setValue(data), this replaces the whole value, so the kind the server sends can
        // differ from the registered one.
        setObject(kind, data);
    }

    @Override
    public void setData(byte[] data, int length, int kind) throws SQLException {
        // With no value yet, a NULL of sqlType is created and then filled, so the kind used is the
        // one registered, not the kind argument alone.
        held().setData(data, length, kind);
    }

    @Override
    public void setData(byte[] data, int length, int first, int second) throws SQLException {
        held().setData(data, length, first, second);
    }

    @Override
    public void setData(byte[] data, int length, int first, boolean flag) throws SQLException {
        held().setData(data, length, first, flag);
    }

    @Override
    public void setData(byte[] data, int partA, int partB, boolean partFlag, int kind) throws SQLException {
        held().setData(data, partA, partB, partFlag, kind);
    }

    @Override
    public void setWrapStreams(boolean wrapStreams) {
        // With no value the flag is not stored, so a value created later by held() or setObject
        // does not receive it.
        if (value != null)
            value.setWrapStreams(wrapStreams);
    }

    /**
     * The kind of the parameter's value (getType): ColumnMeta reads a parameter's precision as
     * the kind, which ClientProtocol compares with kind codes when it writes the value.
     */
    @Override
    public int getPrecision() {
        // For example, an OUT parameter registered with a given kind and still unanswered returns
        // that kind code here, not a digit count.
        return getType();
    }

    @Override
    public int getScale() throws SQLException {
        // Reports the scale of the held value; outScale is not consulted here, and an unanswered
        // OUT parameter gets the scale of a fresh NULL of its kind.
        return held().getScale();
    }

    @Override
    public void setScale(int scale) throws SQLException {
        held().setScale(scale);
    }

    @Override
    public boolean isSigned() throws SQLException {
        return held().isSigned();
    }

    @Override
    public int getMaxLength() throws SQLException {
        // As with every getter below, calling this before the server answers creates and keeps a
        // NULL of the parameter's kind.
        return held().getMaxLength();
    }

    @Override
    public int getPartA() throws SQLException {
        return held().getPartA();
    }

    @Override
    public int getPartB() throws SQLException {
        return held().getPartB();
    }

    @Override
    public boolean isPartFlag() throws SQLException {
        return held().isPartFlag();
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        // The result for a parameter with no value is whatever a NULL of its kind gives for a
        // string read.
        return held().getString(max, errors);
    }

    @Override
    public String getString() throws SQLException {
        return held().getString();
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        return held().getBoolean(errors);
    }

    @Override
    public byte getByte(ErrorFactory errors) throws SQLException {
        return held().getByte(errors);
    }

    @Override
    public short getShort(ErrorFactory errors) throws SQLException {
        return held().getShort(errors);
    }

    @Override
    public int getInt(ErrorFactory errors) throws SQLException {
        return held().getInt(errors);
    }

    @Override
    public long getLong(ErrorFactory errors) throws SQLException {
        return held().getLong(errors);
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        return held().getFloat(errors);
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return held().getDouble(errors);
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return held().getBigDecimal(errors);
    }

    @Override
    public BigDecimal getBigDecimal(int scale, ErrorFactory errors) throws SQLException {
        return held().getBigDecimal(scale, errors);
    }

    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        // The maximum length and transliterator are passed through unchanged; any limiting happens
        // in the held value.
        return held().getBytes(max, transliterator, errors);
    }

    @Override
    public byte[] getBytes() throws SQLException {
        return held().getBytes();
    }

    @Override
    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        return held().getDate(max, errors);
    }

    @Override
    public Date getDate(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return held().getDate(max, calendar, errors);
    }

    @Override
    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        return held().getTime(max, errors);
    }

    @Override
    public Time getTime(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return held().getTime(max, calendar, errors);
    }

    @Override
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        return held().getTimestamp(max, errors);
    }

    @Override
    public DateTimeValue getTimestamp(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return held().getTimestamp(max, calendar, errors);
    }

    @Override
    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        // The connection is passed on so that the stream the held value returns can check it is
        // still open while it is read.
        return held().getAsciiStream(max, connection, errors);
    }

    @Override
    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return held().getAsciiStream(max, connection, errors, isProcedure);
    }

    @Override
    public InputStream getUnicodeStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        return held().getUnicodeStream(max, connection, errors);
    }

    @Override
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        return held().getBinaryStream(max, connection, errors);
    }

    @Override
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return held().getBinaryStream(max, connection, errors, isProcedure);
    }

    @Override
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        return held().getCharacterStream(max, connection, errors);
    }

    @Override
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return held().getCharacterStream(max, connection, errors, isProcedure);
    }

    @Override
    public Blob getBlob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        return held().getBlob(connection, errors);
    }

    @Override
    public Clob getClob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        return held().getClob(connection, errors);
    }

    @Override
    public Array getArray(int max, ErrorFactory errors) throws SQLException {
        return held().getArray(max, errors);
    }

    @Override
    public Object getObject(int kind, int max, int scale, BaseConnection connection, ErrorFactory errors) throws SQLException {
        // Unlike getObject(), this converting read goes through held() and so creates a value when
        // there is none.
        return held().getObject(kind, max, scale, connection, errors);
    }

    @Override
    Object getInternalObject(int kind, BaseConnection connection, ErrorFactory errors) throws SQLException {
        // Package-private like the method it overrides, so only code in this package reaches the
        // held value this way.
        return held().getInternalObject(kind, connection, errors);
    }
}
