package com.ellefen.jdbcspyopenedge;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Wraps a connection for spy logging (SpyAttributes, or a data source's spyAttributes). The
 * wrapper is a java.lang.reflect.Proxy that writes each call, its arguments and its outcome (the
 * value returned or the exception thrown) to a SpyLogger, then wraps the statements, metadata and
 * result sets the call returns the same way (result sets as SpyResultSet). A spied pooled
 * connection hands out its connections as SpyConnection40.
 */
public final class SpyClassUtility {
    private static String footprint = "$Revision: #1 $";

    private SpyClassUtility() {
    }

    /**
     * The spied connection; its calls go to con.
     */
    public static Connection wrapConnection(Connection con, SpyLoggerForDriver logger) {
        // true: the log this connection writes to is closed along with it.
        Connection spy = logConnection(con, logger, null, true);
        logger.println("Driver.connect: OK (" + spy + ")");
        return spy;
    }

    /**
     * The logging proxy of con.
     *
     * @param outer what the objects it hands out answer getConnection with; null for the proxy
     * @param closesLog whether closing the connection closes the log
     */
    static Connection logConnection(Connection con, SpyLogger logger, Connection outer, boolean closesLog) {
        Handler handler = new Handler(con, logger.nextName("Connection"), logger, null);
        Connection spy = (Connection) Proxy.newProxyInstance(SpyClassUtility.class.getClassLoader(),
            new Class<?>[] { Connection.class }, handler);
        // Set once the proxy exists. outer lets a wrapper such as SpyConnection40 be what
        // statements answer to getConnection, instead of the bare proxy.
        handler.connection = (outer != null) ? outer : spy;
        handler.closesLog = closesLog;
        return spy;
    }

    /**
     * A spied object of the interface iface.
     *
     * @param parent the spied object that made it (what getStatement answers for a result set)
     * @param connection the spied connection (what getConnection answers); null for a pooled
     *        connection, whose getConnection answers a new SpyConnection40
     */
    static Object wrap(Object target, Class<?> iface, SpyLogger logger, Object parent, Connection connection) {
        Handler handler = new Handler(target, logger.nextName(iface.getSimpleName()), logger, parent);
        handler.connection = connection;
        return Proxy.newProxyInstance(SpyClassUtility.class.getClassLoader(), new Class<?>[] { iface }, handler);
    }

    /**
     * Return types are compared with ==, so only methods declared to return exactly one of these
     * are wrapped.
     */
    private static final Class<?>[] SPIED = { Statement.class, PreparedStatement.class, CallableStatement.class,
        DatabaseMetaData.class, ResultSetMetaData.class, ParameterMetaData.class };

    private static final class Handler implements InvocationHandler {
        final Object target;
        final String name;
        final SpyLogger logger;
        final Object parent;
        Connection connection;
        boolean closesLog;

        Handler(Object target, String name, SpyLogger logger, Object parent) {
            this.target = target;
            this.name = name;
            this.logger = logger;
            this.parent = parent;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // equals, hashCode and toString are answered by the proxy and never logged. Two spies
            // are equal only when identical, and toString gives the spy's log name.
            if (method.getDeclaringClass() == Object.class) {
                if (methodName.equals("equals"))
                    return proxy == args[0];
                if (methodName.equals("hashCode"))
                    return System.identityHashCode(proxy);
                if (methodName.equals("toString"))
                    return name;
                return method.invoke(target, args);
            }
            // unwrap or isWrapperFor, for an interface the proxy implements, answers with the
            // proxy so the caller stays spied; these calls are not logged.
            if ((methodName.equals("unwrap") || methodName.equals("isWrapperFor")) && args != null && args.length == 1
                    && ((Class<?>) args[0]).isInstance(proxy))
                return methodName.equals("unwrap") ? proxy : Boolean.TRUE;

            logger.println(name + "." + methodName + "(" + formatArguments(args) + ")");
            Object result;
            try {
                // Reflection wraps what the target throws. The cause is logged and rethrown, so
                // callers see the driver's own exception.
                result = method.invoke(target, args);
            }
            catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                logger.println("*** " + describe(cause));
                throw cause;
            }
            // Wrapped before logging, so the log shows the spy's name rather than the driver
            // object.
            result = wrapResult(proxy, method, result);
            if (method.getReturnType() == void.class)
                logger.println("OK");
            else
                logger.println("OK (" + format(result) + ")");
            // Only a connection made with closesLog closes the log, after its OK line; a close
            // that throws leaves the log open.
            if (methodName.equals("close") && closesLog)
                logger.close();
            return result;
        }

        private Object wrapResult(Object proxy, Method method, Object result) {
            if (result == null)
                return null;
            Class<?> type = method.getReturnType();
            // Every spied object answers getConnection with the one spied connection, not a new
            // wrapper per call.
            if (type == Connection.class && connection != null)
                return connection;
            // With no connection given, this is a pooled connection: each getConnection makes a
            // new SpyConnection40 on the same logger.
            if (type == Connection.class) {
                SpyConnection40 spy = new SpyConnection40();
                spy.init((Connection) result, logger);
                return spy;
            }
            // An object made by a spied statement answers getStatement with that spied statement,
            // so identity checks against it hold.
            if (type == Statement.class && method.getName().equals("getStatement") && parent instanceof Statement)
                return parent;
            // Result sets from metadata or other non-statements get no statement parent.
            if (type == ResultSet.class)
                return new SpyResultSet((ResultSet) result, logger, (proxy instanceof Statement) ? proxy : null, connection);
            for (Class<?> spied : SPIED) {
                if (type == spied)
                    return wrap(result, type, logger, proxy, connection);
            }
            return result;
        }
    }

    private static String formatArguments(Object[] args) {
        if (args == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(format(args[i]));
        }
        return sb.toString();
    }

    private static String format(Object value) {
        if (value == null)
            return "null";
        if (value instanceof String)
            return "\"" + value + "\"";
        // Byte arrays log only their length. Other arrays are listed element by element, nested
        // arrays included.
        if (value instanceof byte[])
            return "byte[" + ((byte[]) value).length + "]";
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++)
                sb.append(i > 0 ? ", " : "").append(format(Array.get(value, i)));
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }

    static String describe(Throwable t) {
        if (!(t instanceof SQLException))
            return t.toString();
        StringBuilder sb = new StringBuilder();
        // Follows the getNextException chain, one entry per exception, joined by "; next: ".
        for (SQLException e = (SQLException) t; e != null; e = e.getNextException()) {
            if (sb.length() > 0)
                sb.append("; next: ");
            sb.append(e.getClass().getSimpleName()).append(": ").append(e.getMessage())
                .append(" [SQLState ").append(e.getSQLState()).append(", errorCode ").append(e.getErrorCode()).append(']');
        }
        return sb.toString();
    }
}
