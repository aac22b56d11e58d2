package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;
import com.ellefen.openedgeutil.StreamUtil;
import com.ellefen.openedgeutil.Transliterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Abstract base of the driver's column and parameter values (one value of one column or
 * parameter). Each value has a kind, the driver's internal type code returned by getType:
 * 1 byte, 2 byte[], 3 short, 4 int, 5 long, 6 float, 7 double, 8 BigDecimal, 9 boolean,
 * 10 String, 11 Date, 12 Time, 13 Timestamp (held as a DateTimeValue), 14 binary stream,
 * 15 ASCII stream, 17 Unicode stream, 16/18 character stream, 19 Blob, 20 Clob, 21 decimal held
 * as text, 22 Array, 101-199 date-time values kept as raw bytes. The getters convert the value to
 * the Java type asked for; a conversion the value does not support throws error 6024 through the
 * given error factory. The setters take any Java object and convert it to the value's own kind.
 */
public abstract class ColumnValue {
    private static String footprint = "$Revision: #1 $";

    /** The kind of the value (see the class comment). */
    protected int sqlType;

    /**
     * The kind as LongData, DateTimeData and TimestampData keep it; getType reads it when sqlType
     * is not set.
     */
    protected int type;

    /** True while the value is SQL NULL. */
    protected boolean isNull = true;

    /**
     * An object waiting to become the value: setValue puts it at index 0 and then calls
     * loadFromObject, which takes it over. parameters and values hold the same array under the
     * names some value classes read it by.
     */
    protected Object[] objectValue;
    protected Object[] parameters;
    protected Object[] values;

    /**
     * True while objectValue holds an object that has not been taken over yet (hasParameters and
     * modified: the same flag under other classes' names).
     */
    protected boolean needsConversion;
    protected boolean hasParameters;
    protected boolean modified;

    /** The connection the value belongs to, or null; gives the error factory and LOB lifetime. */
    protected BaseConnection context;

    /**
     * The Java object of the value's kind, as it is, for the value classes that keep their value
     * as one object (the default getObject, setObject and setNull work on it); null for NULL.
     */
    protected Object held;

    /**
     * It is made once on first use, under the class lock, and shared by every value that has no
     * connection factory.
     */
    private static ErrorFactory defaultErrors;

    // ---------------------------------------------------------------------------------------------
    // Creation

    /**
     * A value of the given kind holding the given object converted to that kind; a null object
     * gives a NULL of that kind.
     */
    public static ColumnValue create(int kind, Object value, BaseConnection connection) throws SQLException {
        ColumnValue result = newInstance(kind, connection);
        // Set before the value is filled, so conversions report through the connection's error
        // factory.
        result.context = connection;
        // A null becomes NULL with the instance's own kind, because setNull throws when the kinds
        // differ. Only kinds 108, 109 and 111 take raw bytes directly; any other object goes
        // through setValue.
        if (value == null)
            result.setNull(result.getType());
        else if (value instanceof byte[] && (kind == 108 || kind == 109 || kind == 111)) {
            // raw date-time bytes: setData also records how many of them are valid
            byte[] bytes = (byte[]) value;
            // Kind 111 starts with a time zone offset of 0 hours and 0 minutes.
            if (kind == 111)
                result.setData(bytes, bytes.length, 0, 0);
            else
                result.setData(bytes, bytes.length, kind);
        } else
            result.setValue(value);
        return result;
    }

    /**
     * A value whose kind follows from the Java class of the object (a null object gives a NULL
     * string).
     */
    public static ColumnValue create(Object value, BaseConnection connection) throws SQLException {
        Object normalized = normalize(value);
        // normalize runs first, so kindOf sees, e.g., a BigInteger as a BigDecimal (kind 8).
        return create(kindOf(normalized, connection), normalized, connection);
    }

    /**
     * A NULL value of the given kind.
     */
    public static ColumnValue create(int kind, BaseConnection connection) throws SQLException {
        return create(kind, null, connection);
    }

    private static ColumnValue newInstance(int kind, BaseConnection connection) throws SQLException {
        // Kinds sharing a class (1/3/4, 6/7, 14/15/17, 22 and above 200) pass the kind on. 8/21
        // and 16/18 share a class without passing it. Kinds 101-107, 112-115, 118-200 and any
        // other code are refused with 6024.
        switch (kind) {
        case 1:
        case 3:
        case 4:
            return new IntegerData(kind);
        case 2:
            return new BytesData();
        case 5:
            return new LongData();
        case 6:
        case 7:
            return new DoubleData(kind);
        case 8:
        case 21:
            return new DecimalData();
        case 9:
            return new BooleanData();
        case 10:
            return new StringData();
        case 11:
            return new DateData();
        case 12:
            return new TimeData();
        case 13:
            return new DateTimeValueData();
        case 14:
        case 15:
        case 17:
            return new StreamData(kind);
        case 16:
        case 18:
            return new ReaderData();
        case 19:
            return new BlobData();
        case 20:
            return new ClobData();
        case 22:
            return new ArrayData(kind);
        case 108:
            return new DateTimeData();
        case 109:
            return new TimestampData();
        case 110:
            return new TimestampWithZoneData();
        case 111:
            return new TimestampOffsetData();
        case 116:
            return new BinaryTimestampData();
        case 117:
            return new BinaryDateTimeData();
        default:
            if (kind > 200)
                return new ArrayData(kind);
            throw errorsFor(connection).createError(6024);
        }
    }

    /**
     * Replaces objects that have a nearer equivalent among the held types: a Timestamp or a
     * java.util.Date becomes a DateTimeValue, a BigInteger or another Number a BigDecimal, a
     * Character or char[] a String.
     */
    private static Object normalize(Object value) {
        // Timestamp is tested first because it is also a java.util.Date. Date and Time are
        // excluded so they keep their own kinds.
        if (value instanceof Timestamp)
            return new DateTimeValue((Timestamp) value, null);
        if (value instanceof java.util.Date && !(value instanceof Date) && !(value instanceof Time))
            return new DateTimeValue(new Timestamp(((java.util.Date) value).getTime()), null);
        if (value instanceof BigInteger)
            return new BigDecimal((BigInteger) value);
        if (value instanceof Character)
            return value.toString();
        if (value instanceof char[])
            return new String((char[]) value);
        // A Number outside the boxed set goes through its text: AtomicLong 42 becomes BigDecimal
        // 42. Non-numeric text makes the BigDecimal constructor throw NumberFormatException.
        if (value instanceof Number && !(value instanceof Integer || value instanceof Long || value instanceof Short
            || value instanceof Byte || value instanceof Float || value instanceof Double || value instanceof BigDecimal))
            return new BigDecimal(value.toString());
        return value;
    }

    /**
     * The kind that holds objects of the class of value (after normalize).
     */
    private static int kindOf(Object value, BaseConnection connection) throws SQLException {
        // A null is taken as text, so create(null, connection) gives a NULL string.
        if (value == null || value instanceof String)
            return 10;
        if (value instanceof Integer)
            return 4;
        if (value instanceof Long)
            return 5;
        if (value instanceof BigDecimal)
            return 8;
        if (value instanceof Boolean)
            return 9;
        if (value instanceof Short)
            return 3;
        if (value instanceof Byte)
            return 1;
        if (value instanceof Double)
            return 7;
        if (value instanceof Float)
            return 6;
        if (value instanceof byte[])
            return 2;
        if (value instanceof Date)
            return 11;
        if (value instanceof Time)
            return 12;
        if (value instanceof DateTimeValue)
            return 13;
        if (value instanceof InputStream)
            return 14;
        if (value instanceof Reader)
            return 18;
        if (value instanceof NativeBlob || value instanceof Blob)
            return 19;
        if (value instanceof LobLocator || value instanceof Clob)
            return 20;
        if (value instanceof Array)
            return 22;
        // Any other class, e.g. a Map, is refused with 6024.
        throw errorsFor(connection).createError(6024);
    }

    /**
     * True when value can be held by a value of the given kind as it is.
     */
    private static boolean holds(int kind, Object value) {
        switch (kind) {
        case 1:
            return value instanceof Byte;
        case 3:
            return value instanceof Short;
        case 4:
            return value instanceof Integer;
        case 5:
            return value instanceof Long;
        case 6:
            return value instanceof Float;
        case 7:
            return value instanceof Double;
        case 8:
        case 21:
            return value instanceof BigDecimal;
        case 9:
            return value instanceof Boolean;
        case 10:
            return value instanceof String;
        case 11:
            return value instanceof Date;
        case 12:
            return value instanceof Time;
        case 13:
            return value instanceof DateTimeValue;
        case 14:
        case 15:
        case 17:
            return value instanceof InputStream;
        case 16:
        case 18:
            return value instanceof Reader;
        case 19:
            return value instanceof NativeBlob || value instanceof Blob;
        case 20:
            return value instanceof LobLocator || value instanceof Clob;
        case 2:
            return value instanceof byte[];
        default:
            // Kinds 101-199 hold raw bytes, and kinds 22 and above 200 hold an Array.
            if (kind > 100 && kind < 200)
                return value instanceof byte[];
            if (kind == 22 || kind > 200)
                return value instanceof Array;
            // Any other kind (0, 100, 200) takes every object, so setObject never refuses for it.
            return true;
        }
    }

    /**
     * The object value converted to what a value of the given kind holds: objects the kind holds
     * as they are pass unchanged, anything else is read through a value of its own kind.
     */
    static Object convert(int kind, Object value, BaseConnection connection) throws SQLException {
        // null and objects already of the right class pass through unchanged.
        if (value == null || holds(kind, value))
            return value;
        Object normalized = normalize(value);
        // E.g. kind 8 given BigInteger 5 takes BigDecimal 5 without a temporary value.
        if (holds(kind, normalized))
            return normalized;
        // E.g. kind 4 given "12" reads a kind-10 value holding "12" with getInt, giving Integer
        // 12.
        ColumnValue source = create(kindOf(normalized, connection), normalized, connection);
        // Errors go through the connection's factory, as no caller factory is given.
        return source.getInternalObject(kind, connection, errorsFor(connection));
    }

    /**
     * This value read as the object a value of the given kind holds (a DateTimeValue for 13,
     * unlike getObject(int, ...), which gives a Timestamp).
     */
    Object getInternalObject(int kind, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        switch (kind) {
        case 1:
            return Byte.valueOf(getByte(errors));
        case 3:
            return Short.valueOf(getShort(errors));
        case 4:
            return Integer.valueOf(getInt(errors));
        case 5:
            return Long.valueOf(getLong(errors));
        case 6:
            return Float.valueOf(getFloat(errors));
        case 7:
            return Double.valueOf(getDouble(errors));
        case 8:
        case 21:
            return getBigDecimal(errors);
        case 9:
            return Boolean.valueOf(getBoolean(errors));
        case 13:
            // The DateTimeValue is returned as it is. -9999 is the same max the one-argument
            // getters pass.
            return getTimestamp(-9999, errors);
        default:
            // Raw date-time kinds read their bytes uncut, with a null transliterator.
            if (kind > 100 && kind < 200)
                return getBytes(-1, null, errors);
            // Everything else uses getObject. Kind 13 is handled above so it does not become a
            // Timestamp there.
            return getObject(kind, -1, -9999, connection, errors);
        }
    }

    /**
     * The internal kind used to read a column of the given JDBC type (java.sql.Types).
     */
    public static int toInternalType(int jdbcType) {
        switch (jdbcType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 9;
        case Types.TINYINT:
            return 1;
        case Types.SMALLINT:
            return 3;
        case Types.INTEGER:
            return 4;
        case Types.BIGINT:
            return 5;
        case Types.REAL:
            return 6;
        case Types.FLOAT:
        case Types.DOUBLE:
            return 7;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return 8;
        case Types.BINARY:
        case Types.VARBINARY:
        // ColumnDescriptor.setJdbcType reads LONGVARBINARY as 19 instead.
        case Types.LONGVARBINARY:
            return 2;
        case Types.DATE:
            return 11;
        case Types.TIME:
            return 12;
        case Types.TIMESTAMP:
            return 13;
        case Types.BLOB:
            return 19;
        case Types.CLOB:
        case Types.NCLOB:
            return 20;
        case Types.ARRAY:
            return 22;
        default:
            // CHAR, VARCHAR, LONGVARCHAR, the national types and any other type read as text
            return 10;
        }
    }

    /**
     * The class name ResultSetMetaData.getColumnClassName reports for a JDBC type; it is the class
     * of what getObject returns for a column of that type.
     */
    public static String getJavaClassName(int jdbcType) {
        switch (jdbcType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return "java.lang.Boolean";
        case Types.TINYINT:
        case Types.SMALLINT:
        // TINYINT and SMALLINT report Integer because getObject gives Integer for kinds 1, 3 and
        // 4.
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.REAL:
            return "java.lang.Float";
        case Types.FLOAT:
        case Types.DOUBLE:
            return "java.lang.Double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            // "[B" is Class.getName() of byte[].
            return "[B";
        case Types.DATE:
            return "java.sql.Date";
        case Types.TIME:
            return "java.sql.Time";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        case Types.BLOB:
            return "java.sql.Blob";
        case Types.CLOB:
            return "java.sql.Clob";
        case Types.NCLOB:
            return "java.sql.NClob";
        case Types.ARRAY:
            return "java.sql.Array";
        case Types.SQLXML:
            return "java.sql.SQLXML";
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
            return "java.lang.String";
        default:
            return "java.lang.Object";
        }
    }

    /** Parses a double; surrounding spaces are ignored. */
    public static double parseDouble(String text) {
        return Double.parseDouble(text.trim());
    }

    /** Parses a long; surrounding spaces are ignored. */
    public static long parseLong(String text) {
        // Long.parseLong refuses spaces, so " 42 " parses only because of trim. Null text throws
        // NullPointerException.
        return Long.parseLong(text.trim());
    }

    /** The decimal text of a long. */
    public static String longToString(long value) {
        return Long.toString(value);
    }

    /**
     * The error factory of the connection, or the driver's default one when there is no
     * connection.
     */
    static ErrorFactory errorsFor(BaseConnection connection) {
        // A connection without its own factory falls back to the default as well.
        if (connection != null && connection.errorFactory != null)
            return connection.errorFactory;
        synchronized (ColumnValue.class) {
            // The check and the assignment are both under the lock, so at most one default factory
            // is ever made.
            if (defaultErrors == null) {
                ErrorFactory factory = new ErrorFactory();
                try {
                    factory.initialize(new BaseMessages(), false);
                } catch (SQLException e) {
                    // initializing with a message set does not fail
                }
                defaultErrors = factory;
            }
            return defaultErrors;
        }
    }

    /** The error factory given, or the one of this value's connection when none is given. */
    protected final ErrorFactory orDefault(ErrorFactory errors) {
        return (errors != null) ? errors : errorsFor(context);
    }

    /** Error 6024: the value cannot be converted as asked. */
    protected final SQLException unsupported(ErrorFactory errors) {
        return orDefault(errors).createError(6024);
    }

    // ---------------------------------------------------------------------------------------------
    // State

    public boolean isNull() {
        return isNull;
    }

    /** The kind of the value. */
    public int getType() {
        // sqlType wins when set; classes that keep only type leave it 0.
        return (sqlType != 0) ? sqlType : type;
    }

    /** The held object (null for NULL); its class depends on the kind. */
    public Object getObject() throws SQLException {
        return isNull ? null : held;
    }

    /**
     * Sets the held object directly; it must already be of the class the value's kind holds
     * (error 6024 otherwise), and is kept as it is. The kind argument is the kind the caller means.
     */
    public void setObject(int kind, Object value) throws SQLException {
        // The value's own kind decides here, not the kind argument.
        if (value != null && !holds(getType(), value))
            throw unsupported(null);
        // The object is kept by reference: a byte[] changed later by the caller changes this
        // value.
        held = value;
        isNull = (value == null);
    }

    /** setObject with the value's own kind. */
    public void setObject(Object value) throws SQLException {
        setObject(getType(), value);
    }

    /**
     * Makes the value NULL. The kind must be the value's own kind.
     */
    public void setNull(int kind) throws SQLException {
        // setNull() avoids this error by passing getType().
        if (getType() != kind)
            throw new SQLException("It is a development-time error to specify this type to 'setNull' on this ColumnValue object.", "HY000");
        isNull = true;
        held = null;
        // Drops any pending object so nothing half-loaded stays behind.
        clearPending();
    }

    /** Makes the value NULL, keeping its kind. */
    public void setNull() throws SQLException {
        setNull(getType());
    }

    /**
     * Copies the null state of another value (each value class keeps its own kind); the
     * populate of DateData, BooleanData, LongData and the raw date-time classes calls this and
     * then copies the value itself.
     */
    public void populate(ColumnValue source) throws SQLException {
        // Only the null state is copied; held stays as it was, so subclasses copy the value
        // themselves.
        isNull = source.isNull();
        clearPending();
        // An existing context is kept.
        if (context == null)
            context = source.context;
    }

    private void clearPending() {
        // The three names share one array and are cleared together.
        objectValue = parameters = values = null;
        needsConversion = hasParameters = modified = false;
    }

    /**
     * Takes over the pending object at objectValue[0]. The value classes override this or, under
     * their own names, loadFromParameters or loadValue; by default the chain ends in setObject.
     */
    protected void loadFromObject() throws SQLException {
        loadFromParameters();
    }

    /** loadFromObject under the name LongData, DateTimeData and TimestampData override. */
    protected void loadFromParameters() throws SQLException {
        loadValue();
    }

    /** loadFromObject under the name TimestampWithZoneData and TimestampOffsetData override. */
    protected void loadValue() throws SQLException {
        // Objects that reach here through setValue were already converted toward this kind by
        // convert.
        setObject(getType(), objectValue[0]);
    }

    // TempFileResultSet's names for getType and getObject

    /** The kind (getType). */
    public final int type() {
        return getType();
    }

    /** The held object (getObject). */
    public final Object objValue() throws SQLException {
        return getObject();
    }

    /** The raw bytes of a 101-199 value (getBytes). */
    public final byte[] rawValue() throws SQLException {
        return getBytes();
    }

    /** The held java.sql.Array of an array value (getObject). */
    public final Object arrayValue() throws SQLException {
        return getObject();
    }

    /** Whether the value is of an enumerated type; this driver has none. */
    public final boolean isEnumerated() {
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Setters

    /**
     * Sets the value from any Java object, converted to the value's kind; null makes it NULL.
     */
    public void setValue(Object value) throws SQLException {
        if (value == null) {
            setNull(getType());
            return;
        }
        // convert runs first, so a failed conversion leaves the value unchanged. The names and
        // flags are set before loadFromObject because the overrides read the pending object under
        // any of them.
        objectValue = parameters = values = new Object[] { convert(getType(), value, context) };
        needsConversion = hasParameters = modified = true;
        loadFromObject();
        clearPending();
    }

    /**
     * Sets the value from an object given as the given kind. A value of another kind converts it
     * to its own kind; a ParameterValue takes the kind over.
     */
    public void setValue(int kind, Object value) throws SQLException {
        // null or the same kind needs no intermediate value.
        if (value == null || kind == getType()) {
            setValue(value);
            return;
        }
        // E.g. an int value given "5" as kind 10: a text value "5" is read as kind 4, giving
        // Integer 5.
        ColumnValue source = create(kind, value, context);
        setValue(source.getInternalObject(getType(), context, errorsFor(context)));
    }

    /** Sets the value from text given as the given kind (used for arrays, kinds above 200). */
    public void setValue(String value, int kind) throws SQLException {
        // The argument order is (value, kind), the reverse of setValue(int, Object).
        setValue(kind, (Object) value);
    }

    public void setValue(String value) throws SQLException {
        setValue((Object) value);
    }

    public void setValue(byte[] value) throws SQLException {
        setValue((Object) value);
    }

    public void setValue(BigDecimal value) throws SQLException {
        setValue((Object) value);
    }

    public void setValue(boolean value) throws SQLException {
        setValue((Object) Boolean.valueOf(value));
    }

    public void setValue(byte value) throws SQLException {
        setValue((Object) Byte.valueOf(value));
    }

    public void setValue(short value) throws SQLException {
        setValue((Object) Short.valueOf(value));
    }

    public void setValue(int value) throws SQLException {
        setValue((Object) Integer.valueOf(value));
    }

    public void setValue(long value) throws SQLException {
        setValue((Object) Long.valueOf(value));
    }

    public void setValue(float value) throws SQLException {
        setValue((Object) Float.valueOf(value));
    }

    public void setValue(double value) throws SQLException {
        setValue((Object) Double.valueOf(value));
    }

    public void setValue(Date value) throws SQLException {
        setValue((Object) value);
    }

    public void setValue(Time value) throws SQLException {
        setValue((Object) value);
    }

    public void setValue(DateTimeValue value) throws SQLException {
        setValue((Object) value);
    }

    /** Sets a long value; the same as setValue(long). */
    public void setLong(long value) throws SQLException {
        setValue(value);
    }

    /**
     * Sets raw date-time bytes (values of kinds 101-199): data, its valid length, and the kind.
     */
    public void setData(byte[] data, int length, int kind) throws SQLException {
        setBytes(data, length, kind);
    }

    /** Sets raw bytes with two extra ints (kind 111: time zone hours and minutes). */
    public void setData(byte[] data, int length, int first, int second) throws SQLException {
        setBytes(data, length, first, second);
    }

    /** Sets raw bytes with an int and a flag (kind 110: scale and whether a DateTimeValue is returned). */
    public void setData(byte[] data, int length, int first, boolean flag) throws SQLException {
        setBytes(data, length, first, flag);
    }

    /** setData under the name DateTimeData and TimestampData implement. */
    public void setBytes(byte[] data, int length, int kind) throws SQLException {
        // setData(byte[], int, int) ends here with an HY000 error unless a subclass implements
        // setBytes.
        throw developmentError("setData");
    }

    /** setData under the name TimestampOffsetData implements. */
    public void setBytes(byte[] data, int length, int first, int second) throws SQLException {
        throw developmentError("setData");
    }

    /** setData under the name TimestampWithZoneData implements. */
    public void setBytes(byte[] data, int length, int first, boolean flag) throws SQLException {
        throw developmentError("setData");
    }

    /** Sets raw bytes with two ints, a flag and the kind (kinds 112-115). */
    public void setData(byte[] data, int partA, int partB, boolean partFlag, int kind) throws SQLException {
        // This variant has no setBytes counterpart and is refused unless overridden.
        throw developmentError("setData");
    }

    private static SQLException developmentError(String method) {
        return new SQLException("It is a development-time error to call '" + method + "' with this ColumnValue object.", "HY000");
    }

    /** Whether streams handed out are wrapped in the driver's length-checking streams. */
    public void setWrapStreams(boolean wrapStreams) {
        // The default setWrapStream does nothing.
        setWrapStream(wrapStreams);
    }

    /** setWrapStreams under the name TimestampData implements. */
    public void setWrapStream(boolean wrapStream) {
    }

    // ---------------------------------------------------------------------------------------------
    // Extra properties, kept by the values that have them (SerializedTempFileResultSet saves and restores them)

    public int getPrecision() throws SQLException {
        return 0;
    }

    public void setPrecision(int precision) throws SQLException {
    }

    public int getScale() throws SQLException {
        return 0;
    }

    public void setScale(int scale) throws SQLException {
    }

    public boolean isSigned() throws SQLException {
        return false;
    }

    public int getMaxLength() throws SQLException {
        return 0;
    }

    public int getPartA() throws SQLException {
        return 0;
    }

    public int getPartB() throws SQLException {
        return 0;
    }

    public boolean isPartFlag() throws SQLException {
        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Getters; those a value does not override refuse the conversion with 6024

    /** The value as text cut to max characters (-1: no limit); null for NULL. */
    public String getString(int max, ErrorFactory errors) throws SQLException {
        // Unless a subclass overrides one of the two, this ends in 6024.
        return getTruncatedString(max, errors);
    }

    /** getString(int, ErrorFactory) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public String getTruncatedString(int max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /** The value as text, with no limit. */
    public String getString() throws SQLException {
        return getString(-1, errorsFor(context));
    }

    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    public byte getByte(ErrorFactory errors) throws SQLException {
        // The Byte range is passed to getWhole so the range check comes before this narrowing
        // cast.
        return (byte) getWhole(Byte.MIN_VALUE, Byte.MAX_VALUE, errors);
    }

    public short getShort(ErrorFactory errors) throws SQLException {
        return (short) getWhole(Short.MIN_VALUE, Short.MAX_VALUE, errors);
    }

    public int getInt(ErrorFactory errors) throws SQLException {
        return (int) getWhole(Integer.MIN_VALUE, Integer.MAX_VALUE, errors);
    }

    public long getLong(ErrorFactory errors) throws SQLException {
        return getWhole(Long.MIN_VALUE, Long.MAX_VALUE, errors);
    }

    /**
     * The value as a whole number (a fraction dropped) for the four integer getters. The values
     * that read as numbers override this: 0 for NULL, error 6104 outside min..max.
     */
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    public float getFloat(ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    public double getDouble(ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /**
     * The value as a BigDecimal with the given scale, rounded half up; a negative scale (-9999)
     * keeps the value's own scale.
     */
    public BigDecimal getBigDecimal(int scale, ErrorFactory errors) throws SQLException {
        BigDecimal result = getBigDecimal(errors);
        // NULL stays null, and a negative scale keeps the scale as read.
        if (result == null || scale < 0)
            return result;
        // E.g. 2.345 at scale 2 gives 2.35, and 2.344 gives 2.34.
        return result.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * The value as bytes cut to max bytes (-1: no limit); text is encoded with the given
     * transliterator (UTF-8 when it is null).
     */
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /** A copy of the value's bytes. */
    public byte[] getBytes() throws SQLException {
        return getBytesCopy();
    }

    /** getBytes() under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public byte[] getBytesCopy() throws SQLException {
        return copyBytes();
    }

    /** getBytes() under the name BinaryTimestampData and BinaryDateTimeData implement. */
    public byte[] copyBytes() throws SQLException {
        // The base getBytes refuses with 6024, so the chain ends there unless overridden.
        return getBytes(-1, null, errorsFor(context));
    }

    public Date getDate(int max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /** getDate with the date taken as a wall-clock date in the calendar's time zone. */
    public Date getDate(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return getDateInCalendar(max, calendar, errors);
    }

    /** getDate(int, Calendar, ErrorFactory) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public Date getDateInCalendar(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        // false moves from the default zone to the calendar's.
        return adjustForCalendar(getDate(max, errors), calendar, false);
    }

    public Date getDate(ErrorFactory errors) throws SQLException {
        // -9999 is the max that the one-argument getters pass on.
        return getDate(-9999, errors);
    }

    public Time getTime(int max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /** getTime with the time taken as a wall-clock time in the calendar's time zone. */
    public Time getTime(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return getTimeInCalendar(max, calendar, errors);
    }

    /** getTime(int, Calendar, ErrorFactory) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public Time getTimeInCalendar(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return adjustForCalendar(getTime(max, errors), calendar, false);
    }

    public Time getTime(ErrorFactory errors) throws SQLException {
        return getTime(-9999, errors);
    }

    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException {
        return getDateTime(max, errors);
    }

    /** getTimestamp(int, ErrorFactory) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public DateTimeValue getDateTime(int max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /** getTimestamp with the fields taken as wall-clock fields in the calendar's time zone. */
    public DateTimeValue getTimestamp(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        return getDateTimeInCalendar(max, calendar, errors);
    }

    /** getTimestamp(int, Calendar, ErrorFactory) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public DateTimeValue getDateTimeInCalendar(int max, Calendar calendar, ErrorFactory errors) throws SQLException {
        DateTimeValue value = getTimestamp(max, errors);
        // A null calendar leaves the value as read.
        if (value == null || calendar == null)
            return value;
        return DateTimeValue.withCalendar(value, calendar);
    }

    public DateTimeValue getTimestamp(ErrorFactory errors) throws SQLException {
        return getTimestamp(-9999, errors);
    }

    /**
     * The text of the value as an ASCII byte stream (characters above 255 become '?'), at most
     * max bytes.
     */
    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        String text = getString(-1, errors);
        // The character count is given as the length, at one byte per character.
        return limited(StreamUtil.toStream(text), text.length(), max, connection, errors);
    }

    public InputStream getAsciiStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return getAsciiStreamWithFlag(max, connection, errors, isProcedure);
    }

    /** getAsciiStream(int, BaseConnection, ErrorFactory, boolean) under the name TimestampWithZoneData implements. */
    public InputStream getAsciiStreamWithFlag(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        // The flag is dropped by default.
        return getAsciiStream(max, connection, errors);
    }

    /** The text of the value as a UTF-16BE byte stream, at most max bytes. */
    public InputStream getUnicodeStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        String text = getString(-1, errors);
        // max counts bytes of the UTF-16 form, two per character, so "abc" is 6 bytes and max 3
        // stops inside the second character.
        byte[] bytes = com.ellefen.openedgeutil.ByteCharUtil.toUtf16(text.toCharArray(), 0, text.length());
        return limited(new ByteArrayInputStream(bytes), bytes.length, max, connection, errors);
    }

    /** The bytes of the value as a stream, at most max bytes. */
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        // The bytes are read uncut with a null transliterator; the stream limit applies max.
        byte[] bytes = getBytes(-1, null, errors);
        return limited(new ByteArrayInputStream(bytes), bytes.length, max, connection, errors);
    }

    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return getBinaryStreamWithFlag(max, connection, errors, isProcedure);
    }

    /** getBinaryStream(int, BaseConnection, ErrorFactory, boolean) under the name TimestampWithZoneData and TimestampOffsetData implement. */
    public InputStream getBinaryStreamWithFlag(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return getBinaryStream(max, connection, errors);
    }

    /** The text of the value as a character stream, at most max characters. */
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        // Here max cuts the text itself, unlike the byte streams, which leave max to the stream
        // limit.
        String text = getString(max, errors);
        return new LengthTrackingReader(new StringReader(text), text.length(), connection, orDefault(errors));
    }

    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return getCharacterStreamWithFlag(max, connection, errors, isProcedure);
    }

    /** getCharacterStream(int, BaseConnection, ErrorFactory, boolean) under the name TimestampWithZoneData implements. */
    public Reader getCharacterStreamWithFlag(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException {
        return getCharacterStream(max, connection, errors);
    }

    /**
     * A LobInputStream of the given length over stream, capped at max bytes unless max is -1.
     */
    static LobInputStream limited(InputStream stream, long length, int max, BaseConnection connection, ErrorFactory errors) {
        // A stream that already is a LobInputStream is reused, and a max of 0 or more replaces its
        // limit.
        LobInputStream result = (stream instanceof LobInputStream) ? (LobInputStream) stream
            : new LobInputStream(stream, length, connection, errors);
        if (max >= 0)
            result.limit = max;
        return result;
    }

    /** The value as a java.sql.Blob over a copy of its bytes. */
    public Blob getBlob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        byte[] bytes = getBytes(-1, null, errors);
        ErrorFactory factory = orDefault(errors);
        try {
            ChunkedByteBuffer buffer = new ChunkedByteBuffer();
            // The bytes go in at offset 0 of a new buffer.
            buffer.writeBytes(0, bytes);
            return new BlobWrapper(new BlobHolder(factory, buffer), connection, factory);
        } catch (OpenEdgeException e) {
            // Buffer failures become SQLExceptions through the factory.
            throw factory.createErrorFromException(e);
        }
    }

    /** The value as a java.sql.Clob over a copy of its text. */
    public Clob getClob(BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        ErrorFactory factory = orDefault(errors);
        // The Clob is tied to the connection, so after the connection closes it fails with 6009.
        return new ClobValue(new ReaderHolder(factory, getString(-1, errors)), connection, factory);
    }

    public Array getArray(int max, ErrorFactory errors) throws SQLException {
        throw unsupported(errors);
    }

    /**
     * The value as the Java object JDBC's getObject gives for the given kind (the kind of the
     * column's type): Integer for 1, 3 and 4, a Timestamp for 13, streams and LOBs for 14-20; -999
     * gives the bytes of a character value. max limits text and bytes (-1: none); a scale of 0 or
     * more rescales a BigDecimal.
     */
    public Object getObject(int kind, int max, int scale, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        switch (kind) {
        case 1:
        case 3:
        case 4:
            // Kinds 1 and 3 also give Integer, matching getJavaClassName.
            return Integer.valueOf(getInt(errors));
        case 2:
        case -999:
            // -999 lets a character value be read as its bytes, with a null transliterator.
            return getBytes(max, null, errors);
        case 5:
            return Long.valueOf(getLong(errors));
        case 6:
            return Float.valueOf(getFloat(errors));
        case 7:
            return Double.valueOf(getDouble(errors));
        case 8:
        case 21:
            // A scale of 0 or more rescales half up; a negative one keeps the value's scale.
            return getBigDecimal(scale, errors);
        case 9:
            return Boolean.valueOf(getBoolean(errors));
        case 10:
            return getString(max, errors);
        case 11:
            return getDate(-9999, errors);
        case 12:
            return getTime(-9999, errors);
        case 13: {
            DateTimeValue value = getTimestamp(-9999, errors);
            return (value == null) ? null : value.toTimestamp();
        }
        case 14:
            return getBinaryStream(max, connection, errors);
        case 15:
            return getAsciiStream(max, connection, errors);
        case 17:
            return getUnicodeStream(max, connection, errors);
        case 16:
        case 18:
            return getCharacterStream(max, connection, errors);
        case 19:
            return getBlob(connection, errors);
        case 20:
            return getClob(connection, errors);
        case 22:
            return getArray(max, errors);
        default:
            // Any other kind gives the held object as it is.
            return getObject();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers for the subclasses

    /**
     * Moves a date read in the default time zone to the same wall-clock date in the calendar's
     * time zone; toDefault moves the other way (calendar zone to default zone). A null calendar
     * leaves the date as it is.
     */
    protected static Date adjustForCalendar(Date date, Calendar calendar, boolean toDefault) {
        if (date == null || calendar == null)
            return date;
        // true keeps only the date fields.
        return new Date(moveFields(date.getTime(), calendar, toDefault, true));
    }

    /** As adjustForCalendar(Date, ...), for a time of day. */
    protected static Time adjustForCalendar(Time time, Calendar calendar, boolean toDefault) {
        if (time == null || calendar == null)
            return time;
        // false keeps only the time fields, on 1970-01-01.
        return new Time(moveFields(time.getTime(), calendar, toDefault, false));
    }

    /** adjustForCalendar under the names some value classes use. */
    protected static Date convertToCalendar(Date date, Calendar calendar, boolean toDefault) {
        return adjustForCalendar(date, calendar, toDefault);
    }

    protected static Time convertToCalendar(Time time, Calendar calendar, boolean toDefault) {
        return adjustForCalendar(time, calendar, toDefault);
    }

    protected static Date adjustDate(Date date, Calendar calendar, boolean toDefault) {
        return adjustForCalendar(date, calendar, toDefault);
    }

    protected static Time adjustTime(Time time, Calendar calendar, boolean toDefault) {
        return adjustForCalendar(time, calendar, toDefault);
    }

    private static long moveFields(long millis, Calendar calendar, boolean toDefault, boolean dateOnly) {
        // The given calendar is cloned so setTimeInMillis and clear never change the caller's
        // calendar.
        Calendar from = toDefault ? (Calendar) calendar.clone() : Calendar.getInstance();
        Calendar to = toDefault ? Calendar.getInstance() : (Calendar) calendar.clone();
        from.setTimeInMillis(millis);
        // clear resets every field, so milliseconds and anything not set below start at 0.
        to.clear();
        if (dateOnly) {
            // The time of day is dropped, leaving midnight in the target zone.
            to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        } else {
            // The date part is fixed at 1970-01-01 so a Time keeps only its time of day: 10:30:00
            // moved to a UTC calendar is 37800000 ms.
            to.set(1970, Calendar.JANUARY, 1, from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE),
                from.get(Calendar.SECOND));
            // The six-field set leaves milliseconds alone, so they are copied separately.
            to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        }
        return to.getTimeInMillis();
    }

    /**
     * Writes value as exactly width decimal digits (zero-padded, higher digits dropped) into
     * buffer at offset; returns the number of chars written (width).
     */
    protected static int appendDigits(char[] buffer, int offset, int value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            // E.g. value 7 with width 3 writes "007", and 1234 with width 2 writes "34".
            buffer[offset + i] = (char) ('0' + (value % 10));
            value /= 10;
        }
        return width;
    }

    /** The whole part of value, error 6104 outside min..max. */
    protected final long wholePart(BigDecimal value, long min, long max, ErrorFactory errors) throws SQLException {
        // toBigInteger drops the fraction toward zero, so -2.7 becomes -2. The range test is on
        // BigInteger, so 1E20 gives 6104 instead of wrapping.
        BigInteger whole = value.toBigInteger();
        if (whole.compareTo(BigInteger.valueOf(min)) < 0 || whole.compareTo(BigInteger.valueOf(max)) > 0)
            throw orDefault(errors).createError(6104);
        // The value is within min..max here, so longValue is exact.
        return whole.longValue();
    }

    /** The value's text encoded with the transliterator (UTF-8 when null), cut to max bytes. */
    protected final byte[] textBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (isNull())
            return null;
        byte[] bytes = encode(getString(-1, errors), transliterator, orDefault(errors));
        // max counts encoded bytes, so a multi-byte character may be cut: "é" in UTF-8 is 2 bytes,
        // and max 1 keeps one.
        return cut(bytes, bytes.length, max);
    }

    /**
     * The number of units (bytes or characters) to read from the start of a LOB of the given
     * length: all of them, at most max (-1: no limit); error 6065 when that is more than an array
     * holds.
     */
    protected final int lobCount(long length, int max, ErrorFactory errors) throws SQLException {
        // E.g. length 5000 with max 100 gives 100; max -1 gives 5000.
        if (max >= 0 && max < length)
            length = max;
        // E.g. 3000000000 units with max -1 give 6065.
        if (length > Integer.MAX_VALUE)
            throw orDefault(errors).createError(6065);
        return (int) length;
    }

    /** The bytes of text encoded with the transliterator, or as UTF-8 when it is null. */
    static byte[] encode(String text, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        if (transliterator == null)
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        try {
            return transliterator.encode(text);
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    /** The first max bytes of data (all of it when max is -1 or not smaller), as a new array. */
    static byte[] cut(byte[] data, int length, int max) {
        // max -1, or max not below length, copies all length bytes. The result is always a new
        // array.
        int n = (max >= 0 && max < length) ? max : length;
        byte[] result = new byte[n];
        System.arraycopy(data, 0, result, 0, n);
        return result;
    }

    /** text cut to max characters unless max is -1 or not smaller. */
    static String cut(String text, int max) {
        // max counts UTF-16 chars, so a surrogate pair may be split.
        return (max >= 0 && text.length() > max) ? text.substring(0, max) : text;
    }

    /** Reads a whole stream (used for stream values read as text or bytes). */
    static byte[] readAll(InputStream stream, ErrorFactory errors) throws SQLException {
        try {
            return StreamUtil.readAll(stream);
        } catch (java.io.IOException e) {
            // IOExceptions become SQLExceptions through the given factory.
            throw errors.createErrorFromException(e);
        }
    }

    /** Reads a whole character stream. */
    static String readAll(Reader reader, ErrorFactory errors) throws SQLException {
        try {
            return StreamUtil.readAll(reader);
        } catch (java.io.IOException e) {
            throw errors.createErrorFromException(e);
        }
    }
}
