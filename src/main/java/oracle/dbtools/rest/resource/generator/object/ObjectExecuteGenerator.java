/*
 * Serves the "object/execute" resource by running a generated callable statement for a database
 * object and writing its results as an item response. service asks
 * ObjectStatementGenerator.execute for metadata carrying the statement, opens a BindableCall bound
 * from the request, and executes it. It gathers the OUT parameters, renders them through a
 * call-item resource, and only then commits. Integrity-constraint violations go to
 * IntegrityConstraintViolations; every other failure goes through AutoRestGeneratorErrors, and
 * whatever comes back is thrown.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;

@Provides
@Named("object/execute")
public class ObjectExecuteGenerator implements ResourceGenerator {

    private final Connection conn;
    private final JDBCResources jdbc;
    private final ObjectStatementGenerator stmts;

    private final JDBCCollectionResources resources;

    @Inject
    public ObjectExecuteGenerator(final Connection conn,
                                  final JDBCResources jdbc,
                                  final JDBCCollectionResources resources,
                                  final ObjectStatementGenerator stmts) {

        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;

        this.resources = resources;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata,
                        final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException
    {
        if (metadata instanceof JDBCCallableGeneratorMetadata) {
            final JDBCCallableGeneratorMetadata objectMetadata = (JDBCCallableGeneratorMetadata)metadata;
            // The parameter is reassigned so that the call, the outbound parameters and the item
            // resource all use the metadata that carries the generated statement.
            metadata = stmts.execute(objectMetadata);
            try {
                // try-with-resources closes the call whether execution succeeds or fails.
                try (final BindableCall call = jdbc.call(metadata, request)){
                    final BindableCallResults results = call.execute();

                    final JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(metadata, results);

                    itemResource(metadata).generate(request,
                                                    response,
                                                    outbound);
                    // Commit happens only after the response has been generated; any exception
                    // before this point skips the commit.
                    conn.commit();
                }
            }
            catch (final SQLIntegrityConstraintViolationException e) {
               throw IntegrityConstraintViolations.handle(e);
            }
            catch (final Throwable t) {
               // handle either throws itself or returns a ServletResponseException, which is
               // thrown here.
               throw AutoRestGeneratorErrors.getInstance().handle(t);
            }
        }
        else {
            // Thrown outside the try block, so it is not passed through the error handlers.
            throw new IllegalArgumentException();
        }
    }

    protected JDBCCallableItemResource itemResource(final ResourceGeneratorMetadata metadata)
    {
        // editable is always copied. The JDBC-specific settings are copied only for
        // JDBCResourceGeneratorMetadata and otherwise keep the builder's defaults.
        final JDBCCallableItemResource.Builder item = resources.callItem();

        item.editable(metadata.editable());

        if (metadata instanceof JDBCResourceGeneratorMetadata) {
            final JDBCResourceGeneratorMetadata jdbcMetadata =
                (JDBCResourceGeneratorMetadata)metadata;

            item.hasMetadata(jdbcMetadata.hasMetadata());

            item.ignoreFields(jdbcMetadata.ignoredFields());
            item.includeKeyFields(jdbcMetadata.includeKeyFields());
            item.keyFields(jdbcMetadata.keyFields());
        }

        return item.build();
    }
}
