package com.ellefen.jdbc.openedgebase;

import java.io.Reader;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.sql.Wrapper;

/**
 * This is an extension of the ResultSet object, adding JDBC 4 features.
 * @see OpenEdgeResultSet
 */
public class ResultSetImpl extends OpenEdgeResultSet implements Wrapper {

    private static String footprint = "$Revision: #1 $";

    /**
     * Retrieves the value of the designated column in the current row of this ResultSet object as an Object.
     * <p>
     * XML columns are returned as SQLXML objects and NCLOB columns as NClob objects. If the value is an SQL NULL,
     * the driver returns a Java null.
     *
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a Object holding the column value
     * @throws SQLException
     *             if the result set is closed, the column index is not valid or the value cannot be read
     */
    public Object getObject(int columnIndex) throws SQLException {

        // The checks below run in a fixed order: closure, index, sequence, update intent, then
        // stream closing, so a rejected call leaves open streams and lastColumn untouched.
        synchronized (lock) {
            int elementType = -1;
            ColumnValue value;

            // Some problem with closure..
            if (cursor == null || connection.connection == null)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // See if we need to turn sequence check on
            if (streamCheckPending) {
                streamCheckPending = false;
                // Sequence checking is decided once per row, on the first read, from the cursor
                // mode; mode 1 forbids going back to an earlier or the same column.
                closeStreamsAlways = (cursor.getMode() == 1);
            }

            // Check access order against current column
            if (columnIndex <= lastColumn && closeStreamsAlways)
                throwSequenceError(columnIndex);
            // Recorded before the value is read, so a later read of this column or an earlier one
            // fails under sequence checking even if this read throws.
            lastColumn = columnIndex;

            // Check update/modify intent
            if (checkPending)
                checkCanUpdate();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            // Try to get the type of this column
            elementType = columnInfo.getColumn(columnIndex).sqlType;

            // Handle XML columns
            if (elementType == Types.SQLXML) {
                // XML and NCLOB values are fetched with type code 20 regardless of the column's
                // own mapping, then wrapped by LobConverters.
                value = cursor.getValueAt(columnIndex, 20);
                lastWasNull = value.isNull();
                if (lastWasNull)
                    return null;
                return LobConverters.getSQLXML(value, connection, errors);
            }
            // Handle NCLOB columns
            if (elementType == Types.NCLOB) {
                value = cursor.getValueAt(columnIndex, 20);
                lastWasNull = value.isNull();
                if (lastWasNull)
                    return null;
                return LobConverters.getNClob(value, connection, errors);
            }

            // Is it a simple type?
            int desired = ColumnValue.toInternalType(elementType);
            value = cursor.getValueAt(columnIndex, desired);
            lastWasNull = value.isNull();
            if (lastWasNull)
                return null;
            // maxFieldLength caps the length of the returned value; -9999 is passed as the scale
            // argument.
            return value.getObject(desired, maxFieldLength, -9999, connection, errors);
        }
    }

    /**
     * Returns the column as an NClob. Unlike getObject, this also rejects a connection in mode 1.
     */
    public NClob getNClob(int columnIndex) throws SQLException {
        synchronized (lock) {
            ColumnValue value;
            int elementType = -1;

            // Some problem with closure..
            if (cursor == null || connection.connection == null
                || connection.connection.mode == 1)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // See if we need to turn sequence check on
            if (streamCheckPending) {
                streamCheckPending = false;
                closeStreamsAlways = (cursor.getMode() == 1);
            }

            // Check access order against current column
            if (columnIndex <= lastColumn && closeStreamsAlways)
                throwSequenceError(columnIndex);
            lastColumn = columnIndex;

            // Check update/modify intent
            if (checkPending)
                checkCanUpdate();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            // Try to get the type of this column
            elementType = columnInfo.getColumn(columnIndex).sqlType;
            // NCLOB, CLOB, LONGVARCHAR and LONGNVARCHAR columns are accepted. Anything else raises
            // error 6008.
            if (!(elementType == Types.NCLOB || elementType == Types.CLOB || elementType == Types.LONGVARCHAR || elementType == Types.LONGNVARCHAR))
                throw errors.createError(6008);

            // Simple 'CLOBs'
            value = cursor.getValueAt(columnIndex, 20);
            // lastWasNull is set, but unlike getObject a NULL value is still passed to the
            // converter rather than returned as null.
            lastWasNull = value.isNull();
            return LobConverters.getNClob(value, connection, errors);
        }

    }

    /**
     * Name lookup goes through getColumnIndex, so an unknown name fails there before any index
     * check.
     */
    public NClob getNClob(String columnName) throws SQLException {
        return getNClob(getColumnIndex(columnName));
    }

    /**
     * JDBC 4 method for ResultSet. We do not (at this time!) support ROWID, so this always throws.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a RowId
     * @throws SQLException
     *             always
     */
    public RowId getRowId(int columnIndex) throws SQLException {
        // Error 6137 carries the method signature as its detail text.
        final String[] detail = new String[] { "ResultSet.getRowId(int columnIndex)" };
        throw errors.createError(6137, detail);
    }

    /**
     * JDBC 4 method for ResultSet. We do not (at this time!) support ROWID, so this always throws.
     * 
     * @param columnName
     *            the name of a column
     * @return a RowId
     * @throws SQLException
     *             always
     */

    public RowId getRowId(String columnName) throws SQLException {
        final String[] detail = new String[] { "ResultSet.getRowId(String columnLabel)" };
        throw errors.createError(6137, detail);
    }

    /**
     * Returns a SQLXML object instance corresponding to the column value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a SQLXML
     * @throws SQLException
     *             if the result set is closed or the column is invalid
     */
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // Same guard sequence as getNClob, including rejection of a connection in mode 1.
        synchronized (lock) {
            int elementType = -1;

            ColumnValue value;
            // Some problem with closure..
            if (cursor == null || connection.connection == null
                || connection.connection.mode == 1)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // See if we need to turn sequence check on
            if (streamCheckPending) {
                streamCheckPending = false;
                closeStreamsAlways = (cursor.getMode() == 1);
            }

            // Check access order against current column
            if (columnIndex <= lastColumn && closeStreamsAlways)
                throwSequenceError(columnIndex);
            lastColumn = columnIndex;

            // Check update/modify intent
            if (checkPending)
                checkCanUpdate();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            // Try to get the type of this column
            elementType = columnInfo.getColumn(columnIndex).sqlType;

            // The column type is not checked; any column is read as XML
            value = cursor.getValueAt(columnIndex, 20);
            // As in getNClob, a NULL value is still handed to the converter.
            lastWasNull = value.isNull();
            return LobConverters.getSQLXML(value, connection, errors);
        }
    }

    /**
     * Returns a SQLXML object instance corresponding to the column name value.
     * 
     * @param columnName
     *            the SQL name of the column
     * @return a SQLXML
     * @throws SQLException
     *             if the result set is closed or the column name is not valid
     */
    public SQLXML getSQLXML(String columnName) throws SQLException {
        return getSQLXML(getColumnIndex(columnName));
    }

    /**
     * JDBC 4 wrapper method for NCLOB type
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             if a database access error occurs, the column is invalid, or the column type is not a NCLOB
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        // An NClob is stored through the CLOB update path; no separate NCLOB handling exists here.
        updateClob(columnIndex, x);
    }

    /**
     * JDBC 4 wrapper method for NCLOB type
     * 
     * @param columnName
     *            the SQL name of the column
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             if a database access error occurs, the column name is not valid, or the column type is not a NCLOB
     */
    public void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(getColumnIndex(columnName), x);
    }

    /**
     * JDBC 4 method for ResultSet. We do not (at this time!) support ROWID, so this always throws.
     * 
     * @param columnName
     *            the SQL name of the column
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             always
     */
    public void updateRowId(String columnName, RowId x) throws SQLException {
        String[] detail = new String[] { "ResultSet.updateRowId(String columnLabel, RowId x)" };
        throw errors.createError(6137, detail);
    }

    /**
     * JDBC 4 method for ResultSet. We do not (at this time!) support ROWID, so this always throws.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             always
     */
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        String[] detail = new String[] { "ResultSet.updateRowId(int columnIndex, RowId x" };
        throw errors.createError(6137, detail);
    }

    /**
     * Update a column with a SQLXML value.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param xmlObject
     *            the new column value
     * @throws SQLException
     *             if a database access error occurs or the column is invalid
     */
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        // Update path: closure and index checks, then column updatability and writability, before
        // any stream is closed or the value is set.
        synchronized (lock) {
            // Some problem with closure..
            if (cursor == null || connection.connection == null
                || connection.connection.mode == 1)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // Check update/modify intent
            checkUpdatableColumn(columnIndex);

            // Check for write
            checkWritable();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            Reader xmlReader;
            // The driver's own SqlXmlImpl is read through getReader; any other SQLXML through the
            // standard character stream.
            if (xmlObject instanceof SqlXmlImpl)
                xmlReader = ((SqlXmlImpl) xmlObject).getReader();
            else
                xmlReader = xmlObject.getCharacterStream();

            // Type code 18 marks the value as XML for the cursor. A null xmlObject fails here on
            // getCharacterStream.
            ColumnValue value = ColumnValue.create(18, xmlReader, connection);
            cursor.setValueAt(columnIndex, value);
        }
    }

    /**
     * Update a column, given by name, with a SQLXML value.
     * 
     * @param columnName
     *            the SQL name of the column
     * @param xmlObject
     *            the new column value
     * @throws SQLException
     *             if a database access error occurs or the column name is not valid
     */
    public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
        updateSQLXML(getColumnIndex(columnName), xmlObject);
    }

    /**
     * Updates the designated column with an Object value.
     * <P>
     * This version of <code>updateObject</code> also handles NClob and SQLXML values.
     * <P>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value, may be null
     * @param scaleOrMaxLength
     *            scale or maximum length
     * @throws SQLException
     *             if a database access error occurs, the column is invalid, the type is not valid or the value is not compatible with the table type
     */
    public void updateObject(final int columnIndex, final Object x, final int scaleOrMaxLength) throws SQLException {
        synchronized (lock) {
            ColumnValue value;
            // Some problem with closure..
            if (cursor == null || connection.connection == null
                || connection.connection.mode == 1)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // Check update/modify intent
            checkUpdatableColumn(columnIndex);

            // Check for write
            checkWritable();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            // NClob and SQLXML values are read as character streams
            if (x != null && x instanceof NClob) {
                // The NClob's character stream is stored unchanged; no length tracking is applied
                // here.
                value = ColumnValue.create(((NClob) x).getCharacterStream(), connection);
                cursor.setValueAt(columnIndex, value);
            } else if ((x != null) && x instanceof SQLXML) {
                Reader xmlReader;
                if (x instanceof SqlXmlImpl)
                    xmlReader = ((SqlXmlImpl) x).getReader();
                else
                    xmlReader = ((SQLXML) x).getCharacterStream();

                // The reader stays null when the SQLXML has no stream, so a null reader is stored.
                LengthTrackingReader reader = null;
                if (xmlReader != null) {
                    // -1L is passed as the length argument; prepare is called before the value is
                    // built.
                    reader = new LengthTrackingReader(xmlReader, -1L, connection, errors);
                    reader.readLength();
                }

                value = ColumnValue.create(reader, connection);
                // scaleOrMaxLength is stored as the value's scale; only this SQLXML branch applies it.
                value.setScale(scaleOrMaxLength);
                cursor.setValueAt(columnIndex, value);
            } else {
                // Null and all other types go to the base class.
                super.updateObject(columnIndex, x, scaleOrMaxLength);
            }
        }
    }

    /**
     * Updates the designated column with an Object value.
     * <P>
     * This version of <code>updateObject</code> also handles NClob and SQLXML values.
     * <P>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             if a database access error occurs, the column is invalid, or the value is not compatible with the table type
     */
    public void updateObject(final int columnIndex, final Object x) throws SQLException {

        synchronized (lock) {
            // Some problem with closure..
            if (cursor == null || connection.connection == null
                || connection.connection.mode == 1)
                throw errors.createError(6009);

            // Check column index
            if (columnIndex <= 0 || columnIndex > columnCount)
                throwColumnOutOfRange(columnIndex);

            // Check update/modify intent
            checkUpdatableColumn(columnIndex);

            // Check for write
            checkWritable();

            // Close any open LOB streams
            if (openStreams != null)
                closeStreams(true);

            // NClob and SQLXML values are read as character streams
            if (x != null && x instanceof NClob) {
                Reader reader = ((NClob) x).getCharacterStream();
                // An NClob that is also a SqlXmlImpl is read through getReader instead of its
                // character stream.
                if (x instanceof SqlXmlImpl)
                    reader = ((SqlXmlImpl) x).getReader();

                ColumnValue value = ColumnValue.create(reader, connection);
                cursor.setValueAt(columnIndex, value);
            } else if ((x != null) && x instanceof SQLXML) {
                Reader xmlReader;
                if (x instanceof SqlXmlImpl)
                    xmlReader = ((SqlXmlImpl) x).getReader();
                else
                    xmlReader = ((SQLXML) x).getCharacterStream();

                LengthTrackingReader reader = null;
                if (xmlReader != null) {
                    reader = new LengthTrackingReader(xmlReader, -1L, connection, errors);
                    reader.readLength();
                }

                ColumnValue value = ColumnValue.create(reader, connection);
                cursor.setValueAt(columnIndex, value);
            } else {
                super.updateObject(columnIndex, x);
            }
        }
    }

    /**
     * Updates the designated column with an Object value.
     * <P>
     * This version of <code>updateObject</code> also handles NClob and SQLXML values.
     * <P>
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @param x
     *            the new column value, may be null
     * @param scaleOrMaxLength
     *            scale or maximum length for SQLXML
     * @throws SQLException
     *             if a database access error occurs, the column is invalid, or the value is not compatible with the table type
     */
    public void updateObject(final String columnLabel, final Object x, final int scaleOrMaxLength) throws SQLException {
        updateObject(getColumnIndex(columnLabel), x, scaleOrMaxLength);
    }

    /**
     * Updates the designated column with an Object value.
     * <P>
     * This version of <code>updateObject</code> also handles NClob and SQLXML values.
     * <P>
     * 
     * @param columnLabel
     *            the SQL name of the column
     * @param x
     *            the new column value, may be null
     * @throws SQLException
     *             if a database access error occurs, the column is invalid, or the value is not compatible with the table type
     */
    public void updateObject(final String columnLabel, final Object x) throws SQLException {
        updateObject(getColumnIndex(columnLabel), x);
    }

    /**
     * Wrapper support is delegated to WrapperSupport.
     */
    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        T result = (T) WrapperSupport.unwrap(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        return result;
    }

}
