package oracle.dbtools.rest.resource.generator.object;

import java.sql.SQLIntegrityConstraintViolationException;

import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.rest.errors.RestServicesErrors;

/**
 * Maps a violated integrity constraint, such as a duplicate key or a missing parent row, to 400 Bad
 * Request: the request's data is at fault. The message is 25001 with the database's code and
 * message.
 */
final class IntegrityConstraintViolations {
    private IntegrityConstraintViolations() {
    }

    static ServletResponseException handle(final SQLIntegrityConstraintViolationException e) {
        return new BadRequestException(BadRequestException.PROBLEM
            .instance()
            .using(ProductErrorMessages.from(RestServicesErrors.class, 25001)
                                       .cause(PrimitiveTypes.string(SQLExceptions.getErrorCode(e)), e.getMessage())
                                       .build())
            .exception(e)
            .build());
    }
}
