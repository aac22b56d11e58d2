package com.ellefen.jdbc.openedgebase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The ParameterMetaData of a prepared statement, over a parameter set whose descriptors the
 * server's parameter description filled (Request.fillMetaData). A parameter the server did not
 * describe is reported from the value bound to it and its OUT registration.
 */
public class MetaDataHolder implements ParameterMetaData {
    private static String footprint = "$Revision: #1 $";

    private MetaDataSource source;

    public MetaDataHolder() {
    }

    public MetaDataHolder(MetaDataSource source) {
        init(source);
    }

    /**
     * Sets up a holder made by the no-argument constructor.
     */
    public void init(MetaDataSource source) {
        this.source = source;
    }

    public int getParameterCount() throws SQLException {
        return source.size();
    }

    /**
     * The descriptor of param (1-based), null when the server did not describe it.
     */
    private ParameterDescriptor descriptor(int param) throws SQLException {
        // Every public method except getParameterCount passes through here first, so an index
        // outside 1..size() fails with error 6201 and SQLState 07009 before anything is read.
        if (param < 1 || param > source.size())
            throw ColumnValue.errorsFor(null).createError(6201, new String[] { Integer.toString(param) }, "07009");
        // Parameters are numbered from 1 but descriptors are stored from 0, so parameter 3 reads
        // descriptor slot 2.
        return source.getParameterDescriptor(param - 1);
    }

    /**
     * The value bound to param, else its OUT registration, else null.
     */
    private ParameterValue bound(int param) {
        // Direction 1 is the IN value and 2 the OUT registration. When both are set, the IN value
        // decides the type.
        ParameterValue value = source.getParameterValue(param, 1);
        return (value != null) ? value : source.getParameterValue(param, 2);
    }

    public int isNullable(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        return (d == null) ? ParameterMetaData.parameterNullableUnknown : d.nullability;
    }

    public boolean isSigned(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        if (d != null)
            return d.signed;
        // With no descriptor, signedness follows getParameterType. A parameter with nothing bound
        // reports Types.OTHER, which falls to false.
        switch (getParameterType(param)) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    public int getPrecision(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        // An undescribed parameter reports 0 even when a value is bound; precision and scale come
        // only from the server.
        return (d == null) ? 0 : d.precision;
    }

    public int getScale(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        return (d == null) ? 0 : d.scale;
    }

    public int getParameterType(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        if (d != null)
            return d.getType();
        ParameterValue value = bound(param);
        // Neither described nor bound: Types.OTHER, never an exception.
        return (value == null) ? Types.OTHER : value.type;
    }

    public String getParameterTypeName(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        return (d == null) ? null : d.typeName;
    }

    public String getParameterClassName(int param) throws SQLException {
        // For an undescribed parameter the class name follows whatever is bound, so it can change
        // between calls.
        return ColumnValue.getJavaClassName(getParameterType(param));
    }

    /**
     * IN unless the parameter is registered for OUT: then OUT, or INOUT when it also has a value.
     */
    public int getParameterMode(int param) throws SQLException {
        ParameterDescriptor d = descriptor(param);
        boolean in = source.getParameterValue(param, 1) != null;
        boolean out = source.getParameterValue(param, 2) != null;
        // An OUT registration takes precedence over the mode the server described. A descriptor
        // mode of 0 counts as not described.
        if (out)
            return in ? ParameterMetaData.parameterModeInOut : ParameterMetaData.parameterModeOut;
        if (d != null && d.parameterMode != 0)
            return d.parameterMode;
        return in ? ParameterMetaData.parameterModeIn : ParameterMetaData.parameterModeUnknown;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        T result = (T) WrapperSupport.unwrap(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        return result;
    }
}
