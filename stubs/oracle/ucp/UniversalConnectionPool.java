// Stand-in for Oracle's Universal Connection Pool (oracle.ucp), which is not available here:
// only the members this project calls, written for it.
package oracle.ucp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A pool of JDBC connections to one URL, opened through {@link DriverManager}. At most maxLimit
 * connections are lent at once; a borrower waits up to the wait timeout for one. Connections of
 * the pool's own user go back to the pool when closed, those of other users are closed.
 */
public class UniversalConnectionPool {
	private final String url;
	private final String user;
	private final String password;
	private final Semaphore lendable;
	private final int waitSeconds;
	private final Deque<Connection> idle = new ConcurrentLinkedDeque<>();
	private volatile UniversalConnectionPoolLifeCycleState state =
			UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING;

	public UniversalConnectionPool(String url, String user, String password, int maxLimit,
			int waitSeconds) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.lendable = new Semaphore(maxLimit);
		this.waitSeconds = waitSeconds;
	}

	/**
	 * @param user the user to connect as, or null for the pool's own user.
	 */
	public Connection borrowConnection(String user, String password)
			throws UniversalConnectionPoolException {
		if (state != UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING) {
			throw new UniversalConnectionPoolException(
					UniversalConnectionPoolException.INVALID_LIFE_CYCLE_STATE,
					"Invalid life cycle state: " + state, null);
		}
		try {
			if (!lendable.tryAcquire(waitSeconds, TimeUnit.SECONDS)) {
				throw new UniversalConnectionPoolException(
						UniversalConnectionPoolException.CONNECTION_UNAVAILABLE,
						"No connection available within " + waitSeconds + " seconds", null);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new UniversalConnectionPoolException(
					UniversalConnectionPoolException.CONNECTION_UNAVAILABLE, e.getMessage(), e);
		}
		boolean own = user == null;
		try {
			Connection physical = own ? idle.poll() : null;
			if (physical == null) {
				physical = own ? DriverManager.getConnection(url, this.user, this.password)
						: DriverManager.getConnection(url, user, password);
			}
			return lent(physical, own);
		} catch (SQLException e) {
			lendable.release();
			throw new UniversalConnectionPoolException(
					UniversalConnectionPoolException.CONNECTION_UNAVAILABLE, e.getMessage(), e);
		}
	}

	public UniversalConnectionPoolLifeCycleState getLifeCycleState() {
		return state;
	}

	/**
	 * Stops lending and closes the idle connections; lent ones are closed when given back.
	 */
	public void stop() {
		state = UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED;
		for (Connection conn = idle.poll(); conn != null; conn = idle.poll()) {
			try {
				conn.close();
			} catch (SQLException e) {
				// already unusable
			}
		}
	}

	/**
	 * @return the connection as lent: closing it gives it back once.
	 */
	private Connection lent(Connection physical, boolean reuse) {
		AtomicBoolean closed = new AtomicBoolean();
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().equals("close") && method.getParameterCount() == 0) {
						if (closed.compareAndSet(false, true)) {
							giveBack(physical, reuse);
						}
						return null;
					}
					if (method.getName().equals("isClosed") && closed.get()) {
						return true;
					}
					try {
						return method.invoke(physical, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private void giveBack(Connection physical, boolean reuse) throws SQLException {
		lendable.release();
		if (!reuse || physical.isClosed()) {
			physical.close();
			return;
		}
		idle.push(physical);
		if (state != UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_RUNNING) {
			// stopped meanwhile: close it with the other idle ones
			stop();
		}
	}
}
