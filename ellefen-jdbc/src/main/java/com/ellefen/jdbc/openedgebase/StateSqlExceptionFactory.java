/*
 * Picks the JDBC 4 SQLException subclass for an error by overriding the two newSqlException hooks.
 * Each hook records in hasVendorCode whether a vendor code was given, then calls buildError.
 * buildError first matches the message number, then the two-character class at the start of the
 * SQL state, and uses the constructor with the code only when the flag is set.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;

/**
 * Class to create JDBC 4.0-specific SQLException subclasses based on the SQL State of the exceptions 
 */

public final class StateSqlExceptionFactory extends ErrorFactory {

    /**
     * Shared between the hook and buildError. It is set on every call, just before buildError
     * reads it.
     */
    boolean hasVendorCode = false;

    @Override
    public SQLException newSqlException(int num, String reason, String sqlState) {
        hasVendorCode = false;
        // The 0 is never used, because hasVendorCode is false.
        return buildError(num, reason, sqlState, 0);
    }

    @Override
    public SQLException newSqlException(int num, String reason, String sqlState, int code) {
        hasVendorCode = true;
        return buildError(num, reason, sqlState, code);
    }

    /**
     * Number checks come before state checks. So num 6085 with state "08S01" yields
     * SQLTimeoutException, not SQLNonTransientConnectionException.
     */
    private final SQLException buildError(int num, String reason, String sqlState, int code) {
        if (num == 6003 || num == 6137) {
            if (hasVendorCode) {
                return new SQLFeatureNotSupportedException(reason, sqlState, code);
            }
            return new SQLFeatureNotSupportedException(reason, sqlState);            
        }
        else if (num == 6085) {
            if (hasVendorCode) {
                return new SQLTimeoutException(reason, sqlState, code);
            }
            return new SQLTimeoutException(reason, sqlState);            
        }
        else if (sqlState.startsWith("08")) {
            if (hasVendorCode) {
                return new SQLNonTransientConnectionException(reason, sqlState, code);
            }
            return new SQLNonTransientConnectionException(reason, sqlState);
        }
        else if (sqlState.startsWith("22")) {
            if (hasVendorCode) {
                return new SQLDataException(reason, sqlState, code);
            }
            return new SQLDataException(reason, sqlState);
        }
        else if (sqlState.startsWith("23")) {
            if (hasVendorCode) {
                return new SQLIntegrityConstraintViolationException(reason, sqlState, code);
            }
            return new SQLIntegrityConstraintViolationException(reason, sqlState);
        }
        else if (sqlState.startsWith("28")) {
            if (hasVendorCode) {
                return new SQLInvalidAuthorizationSpecException(reason, sqlState, code);
            }
            return new SQLInvalidAuthorizationSpecException(reason, sqlState);
        }
        else if (sqlState.startsWith("42")) {
            if (hasVendorCode) {
                return new SQLSyntaxErrorException(reason, sqlState, code);
            }
            return new SQLSyntaxErrorException(reason, sqlState);
        }
        else if (sqlState.startsWith("40")) {
            if (hasVendorCode) {
                return new SQLTransactionRollbackException(reason, sqlState, code);
            }
            return new SQLTransactionRollbackException(reason, sqlState);
        }
        else {
            if (hasVendorCode) {
                return new SQLException(reason, sqlState, code);
            }
            return new SQLException(reason, sqlState);
        }
    }

}
