package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.AsciiTransliterator;
import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.Utf16Transliterator;
import com.ellefen.openedgeutil.Utf8Transliterator;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The description of one result column (or parameter) as ResultSetMetaData reports it: JDBC
 * type, names, sizes and flags, plus the internal value kind its values are read into.
 */
public class ColumnDescriptor {
    private static String footprint = "$Revision: #1 $";

    /** JDBC type (java.sql.Types). */
    public int sqlType = Types.VARCHAR;
    /** Internal kind of the column's values (see ColumnValue). */
    public int valueType = 10;
    /** The server's own type code. */
    public int nativeType;

    /** JDBC precision (ResultSetMetaData.getPrecision). */
    public int columnSize;
    public int scale;
    public int displaySize;
    /** ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown. */
    public int nullability = ResultSetMetaData.columnNullableUnknown;

    /** The column label (ResultSetMetaData.getColumnLabel). */
    public String label;
    /** The column name (ResultSetMetaData.getColumnName). */
    public String name;
    /** The name of the base column the value comes from, when there is one. */
    public String columnName;
    public String typeName;
    public String tableName = "";
    public String schemaName = "";
    public String catalogName = "";

    /** 0 none, 1 only LIKE, 2 all but LIKE, 3 all (the DatabaseMetaData codes). */
    public int searchable = 3;
    public boolean isSearchable = true;
    public boolean caseSensitive;
    public boolean signed = true;
    public boolean currency;
    public boolean readOnly;
    public boolean writable = true;
    public boolean definitelyWritable;
    /** Whether an updatable result set may change the column. */
    public boolean isUpdatable = true;
    public boolean autoIncrement;
    /** True until autoIncrement has been asked of the connection. */
    public boolean autoIncrementPending = true;

    /** The transliterator of the column's character data, or null for the connection's. */
    public Transliterator encoder;

    public ColumnDescriptor() {
    }

    /**
     * Sets the JDBC type and, from it, the kind the column's values are read into: the kind
     * ColumnValue.toInternalType gives, except that the long types are read as LOBs (19, 20).
     */
    public void setJdbcType(int jdbcType) {
        sqlType = jdbcType;
        // LONGVARBINARY and LONGVARCHAR get kinds 19 and 20 here, though toInternalType gives them
        // 2 and 10.
        switch (jdbcType) {
        case Types.LONGVARBINARY:
        case Types.BLOB:
            valueType = 19;
            break;
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            valueType = 20;
            break;
        default:
            // Every other type takes toInternalType's kind, e.g. INTEGER 4 and CHAR 10.
            valueType = ColumnValue.toInternalType(jdbcType);
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * The transliterator for the column's character data: its own, or the given connection
     * default when it has none.
     */
    public Transliterator getEncoder(Transliterator connectionDefault) {
        // The column's own transliterator wins; the default is used only when it has none.
        return (encoder != null) ? encoder : connectionDefault;
    }

    /**
     * The name of the column's own character encoding, or null when it uses the connection's.
     */
    public String getEncoding() {
        if (encoder == null)
            return null;
        if (encoder instanceof Utf8Transliterator)
            return "UTF-8";
        if (encoder instanceof Utf16Transliterator)
            return "UTF-16";
        if (encoder instanceof AsciiTransliterator)
            return "US-ASCII";
        // A transliterator of any other class reports its simple class name, which need not be a
        // charset name.
        return encoder.getClass().getSimpleName();
    }

    /**
     * The tag that identifies the column for internal use: its base column name, else its name.
     */
    public String getTag() {
        // An empty base column name counts as none. The result is null when name is null as well.
        return (columnName != null && columnName.length() > 0) ? columnName : name;
    }
}
