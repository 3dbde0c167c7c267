package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.jdbc.datatype.GeneratedIdentity;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Runs generated statements on the request's connection. A parameter's value is the request
 * parameter named by its field: its aliasing, else the alias derived from its name.
 */
@Provides
public class JDBCResourcesProvider implements JDBCResources {
    private final Connection conn;
    private final JDBCStatements jdbc;

    @Inject
    public JDBCResourcesProvider(final Connection conn, final JDBCStatements jdbc) {
        this.conn = conn;
        this.jdbc = jdbc;
    }

    /**
     * A numeric parameter whose value is not a number fails with a {@link DataTypeException}.
     */
    @Override
    public BindableCall call(final ResourceGeneratorMetadata metadata, final HttpServletRequest request)
        throws SQLException {
        final BindableCall call = jdbc.call(conn, metadata.content());
        try {
            for (final ResourceGeneratorParameter parameter : metadata.parameters()) {
                if (parameter.access() != ParameterAccess.OUT) {
                    final String field = field(parameter);
                    call.in(parameter.name(), value(field, request.getParameter(field), parameter.type()),
                            parameter.type());
                }
                if (outbound(parameter)) {
                    call.out(parameter.name(), parameter.type());
                }
            }
            return call;
        }
        catch (final SQLException | RuntimeException e) {
            call.close();
            throw e;
        }
    }

    @Override
    public CallResults outboundParameters(final ResourceGeneratorMetadata metadata, final BindableCallResults results) {
        final CallResults outbound = new CallResults();
        for (final ResourceGeneratorParameter parameter : metadata.parameters()) {
            if (outbound(parameter)) {
                final String name = JDBCStatements.bindName(parameter.name());
                outbound.fields.put(name, field(parameter));
                outbound.values.put(name, results.get(parameter.name()));
            }
        }
        return outbound;
    }

    private static boolean outbound(final ResourceGeneratorParameter parameter) {
        return parameter.access() == ParameterAccess.OUT || parameter.access() == ParameterAccess.INOUT;
    }

    private static String field(final ResourceGeneratorParameter parameter) {
        return parameter.aliasing() != null
            ? parameter.aliasing()
            : AliasingGenerator.NAME2ALIASING.apply(JDBCStatements.bindName(parameter.name()));
    }

    private static Object value(final String field, final String text, final Class<?> type) {
        if (text != null && type != null && (Number.class.isAssignableFrom(type) || type == GeneratedIdentity.class)) {
            try {
                return new BigDecimal(text);
            }
            catch (final NumberFormatException e) {
                throw new DataTypeException("The value of " + field + " is not a number: " + text, e);
            }
        }
        return text;
    }

    /**
     * The OUT values of a call, by parameter name, with their JSON field names.
     */
    public static final class CallResults {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Object> values = new LinkedHashMap<>();

        CallResults() {
        }
    }
}
