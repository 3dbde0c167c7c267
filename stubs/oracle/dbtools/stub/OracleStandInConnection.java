// Stands in for a JDBC connection to an Oracle Database: H2 in Oracle mode runs what the program sends.
package oracle.dbtools.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a JDBC connection to an Oracle Database, over an H2 connection in Oracle mode.
 * A PL/SQL block that only calls a procedure or function, {@code begin [:r :=] "NAME"(:a, ...);
 * end;}, whose arguments are all binds, is prepared as the JDBC call escape
 * {@code {? = call "NAME"(?, ...)}} (register the procedures and functions as H2 aliases). The
 * database metadata reports the Oracle major version given; everything else is H2's own.
 */
public final class OracleStandInConnection implements InvocationHandler {
    private static final String BIND = "(?:\\?|:\"[^\"]+\"|:[\\w$#]+)";
    private static final Pattern CALL_BLOCK = Pattern.compile("(?is)\\s*begin\\s+(" + BIND + "\\s*:=\\s*)?"
        + "((?:\"[^\"]+\"|[\\w$#]+)(?:\\.(?:\"[^\"]+\"|[\\w$#]+))?)\\s*\\(\\s*((?:" + BIND + "\\s*,\\s*)*" + BIND
        + ")?\\s*\\)\\s*;\\s*end\\s*;\\s*");

    private final Connection h2;
    private final int oracleMajorVersion;

    private OracleStandInConnection(final Connection h2, final int oracleMajorVersion) {
        this.h2 = h2;
        this.oracleMajorVersion = oracleMajorVersion;
    }

    /**
     * @param oracleMajorVersion
     *            the major version of the Oracle Database stood in for, such as 19
     */
    public static Connection of(final Connection h2, final int oracleMajorVersion) {
        return proxy(Connection.class, new OracleStandInConnection(h2, oracleMajorVersion));
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        if (method.getName().equals("prepareCall")) {
            args[0] = callEscape((String)args[0]);
        }
        else if (method.getName().equals("getMetaData")) {
            final DatabaseMetaData metaData = h2.getMetaData();
            return proxy(DatabaseMetaData.class, (p, m, a) -> m.getName().equals("getDatabaseMajorVersion")
                ? oracleMajorVersion : delegate(metaData, m, a));
        }
        return delegate(h2, method, args);
    }

    /**
     * @return the call escape for a block that only calls, else the text as it is
     */
    static String callEscape(final String sql) {
        final Matcher block = CALL_BLOCK.matcher(sql);
        if (!block.matches()) {
            return sql;
        }
        final long arguments = block.group(3) == null ? 0 : Pattern.compile(BIND).matcher(block.group(3)).results().count();
        return "{" + (block.group(1) != null ? "? = " : "") + "call " + block.group(2) + "("
               + String.join(", ", Collections.nCopies((int)arguments, "?")) + ")}";
    }

    private static Object delegate(final Object target, final Method method, final Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        }
        catch (final InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
