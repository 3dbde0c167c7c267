package oracle.dbtools.rest.resource.generator.object;

import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates the statements behind an object's REST resources. Each method returns a copy of the
 * metadata that carries the statement text and its parameters.
 */
public interface ObjectStatementGenerator {
    JDBCTabularGeneratorMetadata collectionQuery(JDBCTabularGeneratorMetadata metadata);

    JDBCTabularGeneratorMetadata itemQuery(JDBCTabularGeneratorMetadata metadata);

    JDBCTabularGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata metadata);

    JDBCTabularGeneratorMetadata updateItem(JDBCTabularGeneratorMetadata metadata);

    JDBCTabularGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata metadata);

    JDBCTabularGeneratorMetadata deleteItem(JDBCTabularGeneratorMetadata metadata);

    JDBCCallableGeneratorMetadata execute(JDBCCallableGeneratorMetadata metadata);
}
