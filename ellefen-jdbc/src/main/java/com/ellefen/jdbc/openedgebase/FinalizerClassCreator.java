/*
 * Specializes ReflectiveClassCreator for four wrapper factories: the database metadata wrapper,
 * both result-set wrapper overloads and the statement wrapper. Each override loads its class from
 * this subclass's own name fields, creates it through the no-arg constructor and then calls init
 * with the arguments. Every other factory method is inherited unchanged.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper;
import com.ellefen.jdbcx.openedgebase.PooledConnectionHandle;
import com.ellefen.jdbcx.openedgebase.ResultSetWrapper;
import com.ellefen.jdbcx.openedgebase.StatementWrapper;

/**
 * Used on Java 1.6 and later when finalizers are included.
 * It loads the finalizer-enabled wrapper classes for statements, result sets and metadata.
 */
public class FinalizerClassCreator extends ReflectiveClassCreator
{
        static private String footprint = "$Revision: #1 $";
    /**
     * These fields hide the private fields with the same names in the parent class, and the
     * overrides below use these ones.
     */
    static String statementWrapperClass = "com.ellefen.jdbcx.openedgebase.StatementWrapper";
    /**
     * These fields are package-private and not final, so other classes in this package can
     * reassign them and change what every instance of this creator loads.
     */
    static String resultSetWrapperClass = "com.ellefen.jdbcx.openedgebase.ResultSetWrapper";
    static String metaDataWrapperClass = "com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper";
    
    @Override
    public  DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, PooledConnectionHandle connectionWrapper) {
            // Any exception from loading, instantiating or init is caught and not rethrown; if
            // loading or instantiation fails, null is returned.
            DatabaseMetaDataWrapper result = null;
            try {
                    result = (DatabaseMetaDataWrapper)Class.forName(metaDataWrapperClass).newInstance();
                    result.init(databaseMetaData, connectionWrapper);
            } catch (Exception e) {}
            return result;
    }

    
    
    @Override
    public  ResultSetWrapper createResultSetWrapper(StatementWrapper statementWrapper, ResultSet resultSet, PooledConnectionHandle connectionWrapper) throws SQLException {
            // init runs inside the try, so this method never actually throws the SQLException it
            // declares.
            ResultSetWrapper result = null;
            try {
                    result = (ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
                    result.init(statementWrapper, resultSet, connectionWrapper);
            } catch (Exception e) {}
            return result;
    }
    
    
    
    @Override
    public  ResultSetWrapper createResultSetWrapper(ResultSet rs, PooledConnectionHandle connectionWrapper) throws SQLException {
            ResultSetWrapper rsw = null;
            try {
                    // The two-argument init serves result sets that are wrapped without an owning
                    // statement wrapper.
                    rsw = (ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
                    rsw.init(rs, connectionWrapper);
            } catch (Exception e) {}
            return rsw;
    }
    
    
    
    @Override
    public  StatementWrapper createStatementWrapper(PooledConnectionHandle connectionWrapper, Statement s) {
            StatementWrapper sw = null;
            try {
                    // A name that does not resolve to a StatementWrapper type makes the cast fail,
                    // which is caught and yields null.
                    sw = (StatementWrapper)Class.forName(statementWrapperClass).newInstance();
                    sw.init(connectionWrapper, s);
            } catch (Exception e) {}
            return sw;
    }

}
