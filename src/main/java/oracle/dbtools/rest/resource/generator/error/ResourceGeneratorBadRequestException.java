/*
 * A bad-request HTTP error whose problem details are built from the exception that caused it. A
 * SQLException cause reports its vendor error code and message under product message 25001. Any
 * other throwable reports its class name and message under 25002. Both attach a reason keyed
 * "resource.generator.evaluation" and keep the cause on the problem. The constructors are
 * package-private, so only code in this package creates the exception.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.common.errors.ProductErrorMessages;
import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.rest.errors.RestServicesErrors;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;

public class ResourceGeneratorBadRequestException extends BadRequestException {

    private static final long serialVersionUID = 2702951476899483340L;

    /* package */ ResourceGeneratorBadRequestException(SQLException cause) {
        // Chosen by overload resolution whenever the argument's static type is SQLException, as in
        // AutoRestGeneratorErrors.handle(SQLException). The helpers are static because they are
        // evaluated as arguments to super, before the instance exists.
        super(PROBLEM
            .instance()
            .using(message(cause))
            .reason(reason(cause))
            .exception(cause)
            .build());
    }

    /* package */ ResourceGeneratorBadRequestException(Throwable cause) {
        // Used for any other throwable, such as the DataTypeException passed from
        // AutoRestGeneratorErrors.handle(DataTypeException).
        super(PROBLEM
            .instance()
            .using(message(cause))
            .reason(reason(cause))
            .exception(cause)
            .build());
    }

    /**
     * The error code is converted to a string and sent together with the raw driver message.
     */
    private static final ProductErrorMessage message(final SQLException cause) {
        return ProductErrorMessages
                .from(RestServicesErrors.class, 25001)
                .cause(PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)),
                       cause.getMessage())
                .build();
    }

    /**
     * The reason text uses the same code and message as the product message, through the
     * ErrorDuringEvaluationOfResource template.
     */
    private static final Reason reason(final SQLException cause) {
        return Reason
                .of("resource.generator.evaluation",
                    ResourceGeneratorMessages
                    .from("ErrorDuringEvaluationOfResource",
                          PrimitiveTypes.string(SQLExceptions.getErrorCode(cause)),
                          cause.getMessage()));
    }

    /**
     * The class name is included so the report still identifies the failure even when the message
     * is null.
     */
    private static final ProductErrorMessage message(final Throwable cause) {
        return ProductErrorMessages
                .from(RestServicesErrors.class, 25002)
                .cause(cause.getClass().getName(),
                       cause.getMessage())
                .build();
    }

    /**
     * Uses the localized message, unlike message(Throwable), which uses getMessage.
     */
    private static final Reason reason(final Throwable cause) {
        return Reason
                .of("resource.generator.evaluation",
                    ResourceGeneratorMessages
                    .from("ExceptionDuringEvaluationOfResource",
                          cause.getLocalizedMessage()));
    }
}
