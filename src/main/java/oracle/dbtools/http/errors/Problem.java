package oracle.dbtools.http.errors;

import oracle.dbtools.common.errors.Reason;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * A problem to report in an HTTP error response: its status, message, reason and the exception
 * behind it.
 */
public final class Problem {
    final int status;
    final String title;
    final ProductErrorMessage message;
    final Reason reason;
    final Throwable exception;

    private Problem(final Builder builder) {
        this.status = builder.type.status;
        this.title = builder.type.title;
        this.message = builder.message;
        this.reason = builder.reason;
        this.exception = builder.exception;
    }

    public static Type type(final int status, final String title) {
        return new Type(status, title);
    }

    /**
     * A kind of problem: an HTTP status and its title.
     */
    public static final class Type {
        private final int status;
        private final String title;

        private Type(final int status, final String title) {
            this.status = status;
            this.title = title;
        }

        public Builder instance() {
            return new Builder(this);
        }
    }

    /**
     * Collects the details of one problem of a type.
     */
    public static final class Builder {
        private final Type type;
        private ProductErrorMessage message;
        private Reason reason;
        private Throwable exception;

        private Builder(final Type type) {
            this.type = type;
        }

        public Builder using(final ProductErrorMessage message) {
            this.message = message;
            return this;
        }

        public Builder reason(final Reason reason) {
            this.reason = reason;
            return this;
        }

        public Builder exception(final Throwable exception) {
            this.exception = exception;
            return this;
        }

        public Problem build() {
            return new Problem(this);
        }
    }
}
