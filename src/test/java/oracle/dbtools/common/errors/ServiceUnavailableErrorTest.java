/*
 * Tests how ConnectionPoolExceptions sorts connection errors into ServiceUnavailableError kinds.
 * Plain SQL errors are sorted by Oracle vendor code or standard SQL state. Errors wrapped in a
 * UniversalConnectionPoolException are sorted by their cause, or else by the pool's own code. Only
 * the credential kinds report possibly stale metadata.
 */
package oracle.dbtools.common.errors;

import static oracle.dbtools.common.errors.ServiceUnavailableError.ACCOUNT_LOCKED;
import static oracle.dbtools.common.errors.ServiceUnavailableError.INVALID_CREDENTIALS;
import static oracle.dbtools.common.errors.ServiceUnavailableError.INVALID_LIFE_CYCLE_STATE;
import static oracle.dbtools.common.errors.ServiceUnavailableError.NETWORK;
import static oracle.dbtools.common.errors.ServiceUnavailableError.UNAVAILABLE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.ucp.UniversalConnectionPoolException;

class ServiceUnavailableErrorTest {

	private static ServiceUnavailableError error(Throwable t) {
		// Fixed identifier p and a null second argument; only the error kind is compared.
		return ConnectionPoolExceptions.from(new DataSourceIdentifier("p"), null, t).error();
	}

	private static SQLException fromPool(int code, Throwable cause) {
		// Shapes an error the way a pool's getConnection reports it: a SQLException around a pool
		// exception with the given code and cause.
		return new SQLException("pool", new UniversalConnectionPoolException(code, "ucp", cause));
	}

	@Test
	void oracleCodesAndStandardStatesClassify() {
		assertEquals(INVALID_CREDENTIALS, error(new SQLException("ORA-01017", "72000", 1017)));
		// SQL state 28000 is read as bad credentials even under H2's vendor code.
		assertEquals(INVALID_CREDENTIALS, error(new SQLException("h2", "28000", 28000)));
		// The same number as an Oracle vendor code with another state means a locked account, so
		// state and vendor code are checked apart.
		assertEquals(ACCOUNT_LOCKED, error(new SQLException("ORA-28000", "72000", 28000)));
		assertEquals(NETWORK, error(new SQLException("ORA-12514", null, 12514)));
		assertEquals(NETWORK, error(new SQLException("IO", null, 17002)));
		// State 08006, from the connection exception class, is a network error with vendor code 0.
		assertEquals(NETWORK, error(new SQLException("link", "08006", 0)));
		assertEquals(NETWORK, error(new SQLNonTransientConnectionException("h2", "90067", 90067)));
		// An error of none of these kinds falls to UNAVAILABLE.
		assertEquals(UNAVAILABLE, error(new SQLException("ORA-00942", "42000", 942)));
	}

	@Test
	void poolErrorsClassifyByTheirCauses() {
		// The pool code alone says unavailable, but the credential cause decides the kind.
		assertEquals(INVALID_CREDENTIALS,
				error(fromPool(UniversalConnectionPoolException.CONNECTION_UNAVAILABLE,
						new SQLException("ORA-01017", null, 1017))));
		assertEquals(INVALID_LIFE_CYCLE_STATE,
				error(fromPool(UniversalConnectionPoolException.INVALID_LIFE_CYCLE_STATE, null)));
		// Without a cause, the pool's unavailable code gives UNAVAILABLE.
		assertEquals(UNAVAILABLE, error(fromPool(UniversalConnectionPoolException.CONNECTION_UNAVAILABLE, null)));
	}

	@Test
	void onlyCredentialErrorsMayHaveStaleMetadata() {
		// Credential and lock errors are the ones a changed configuration may cure.
		assertTrue(INVALID_CREDENTIALS.mayHaveStaleMetadata() && ACCOUNT_LOCKED.mayHaveStaleMetadata());
		assertFalse(NETWORK.mayHaveStaleMetadata() || INVALID_LIFE_CYCLE_STATE.mayHaveStaleMetadata()
				|| UNAVAILABLE.mayHaveStaleMetadata());
		assertTrue(NETWORK.isNetException());
	}
}
