/*
 * Wraps a configured pool data source and swaps it for a newly loaded pool when the configuration
 * supplier yields a different configuration, or when a connection failure suggests stale metadata
 * or a stopped pool. The current pool lives in an AtomicReference of RefreshState, and each state
 * pairs a configuration with a FutureTask that yields its pool. Every delegated accessor reads
 * that reference, so all callers see whichever state is currently published. getConnection tries
 * the current pool and, on a qualifying SQLException, calls refresh. refresh builds the next
 * state, publishes it with compareAndSet, runs its load, closes the old state and counts the swap.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Clock;
import java.time.Instant;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.UniversalConnectionPoolLifeCycleState;

/**
 * An implementation of a connection pool data source that supports refreshing configuration as it
 * changes.
 */
public class RefreshablePoolDataSource extends PoolDataSourceThunk implements
		ConfiguredPoolDataSource {

	/**
	 * Called on every refresh; its result is compared with the current state's configuration to
	 * decide whether a new pool is needed.
	 */
	private final Supplier<Configuration> confLoader;
	/**
	 * Counts completed swaps only; it is incremented solely by the thread whose compareAndSet won
	 * and whose new pool loaded without error.
	 */
	private final AtomicLong refreshCount;
	/**
	 * Swapped only by compareAndSet, so concurrent refreshes race on the same expected state and
	 * at most one of them replaces it.
	 */
	private final AtomicReference<RefreshState> refreshState;

	/**
	 * @param delegate the initially loaded pool data source.
	 * @param latestConfiguration the supplier of the latest configuration.
	 */
	RefreshablePoolDataSource(Log log, ConfiguredPoolDataSource delegate,
			Supplier<Configuration> latestConfiguration, RefreshState initialState) {
		super(log, delegate);
		this.confLoader = latestConfiguration;
		this.refreshState = new AtomicReference<>(initialState);
		this.refreshCount = new AtomicLong();
	}

	public RefreshablePoolDataSource(Log log, Clock clock, ConfiguredPoolDataSource delegate,
			Supplier<Configuration> latestConfiguration, ConfiguredPoolDataSourceImplLoader loader)
					{
		// The impl loader is wrapped in a PoolLoader with no configurations, whose load by
		// identifier reloads using the delegate's own configuration.
		this(log, delegate, latestConfiguration, initialState(log, clock, delegate,
				new PoolLoader(null, loader, delegate)));
	}

	
	RefreshablePoolDataSource(
			Log log,
			Clock clock,
			ConfiguredPoolDataSource delegate,
			Supplier<Configuration> latestConfiguration,
			ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader) {
		this(log, delegate, latestConfiguration, initialState(log, clock, delegate, loader));
	}

	@Override
	public DatabasePoolConfiguration conf() {
		return delegate().conf();
	}

	@Override
	public ServiceCredentials credentials() {
		return delegate().credentials();
	}

	@Override
	public ConnectionDescriptor descriptor() {
		return delegate().descriptor();
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getConnection(null, null, null);
	}

	@Override
	public Connection getConnection(Properties labels) throws SQLException {
		return getConnection(null, null, labels);
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return getConnection(username, password, null);
	}

	@Override
	public Connection getConnection(String username, String password, Properties labels)
			throws SQLException {
		// The state is read once so that refresh compares against the exact state whose pool
		// failed; if another thread has already swapped it, the compareAndSet in refresh fails and
		// the newer pool is used.
		RefreshState current = refreshState.get();
		try {
			return current.pool().getConnection(username, password, labels);
		} catch (SQLException e) {
			// If the exception contains an underlying error that suggests our service is out of
			// date, try with the latest one.
			if (isInvalid(password != null, e)) {
				// Unforced refresh: if the configuration is unchanged, refresh rethrows e instead
				// of retrying on the same pool.
				return refresh(current, e).getConnection(username, password, labels);
			}
			// A stopped pool is reloaded even when the configuration is unchanged, because force
			// always builds a new state.
			if (isInvalidLifeCycleState(e) && isStopped()) {
				// The forced state's task reloads only if the configuration differs or the
				// existing pool reports itself invalid; otherwise it hands back the existing pool.
				return refresh(current, e, true).getConnection(username, password, labels);
			}
			throw e;
		}
	}

	/**
	 * Checks the lifecycle of the currently published pool, which may already differ from the one
	 * that failed.
	 */
	private boolean isStopped() {
		UniversalConnectionPoolLifeCycleState lifeCycleState =
				delegate().universalConnectionPool().getLifeCycleState();
		return UniversalConnectionPoolLifeCycleState.LIFE_CYCLE_STOPPED.equals(lifeCycleState);
	}
	private boolean isInvalidLifeCycleState(SQLException e) {
		Throwable cause = e.getCause();
		if (cause instanceof UniversalConnectionPoolException) {
			// Only errors whose direct cause is a pool exception are classified; anything else is
			// never treated as a lifecycle problem.
			return ConnectionPoolExceptions.from(id(), null, e).error().isInvalidLifeCycleState();
		}
		return false;
	}
	
	/**
	 * Retries only for a pool error whose root SQLException maps to a stale-metadata error that is
	 * not a network error. If the caller supplied a password, invalid credentials are blamed on
	 * that password and never trigger a refresh. For example, with no password, a stale-metadata
	 * credentials error returns true.
	 */
	private boolean isInvalid(boolean hasPassword, SQLException e) {
		Throwable cause = e.getCause();
		if (cause instanceof UniversalConnectionPoolException) {
			Throwable rootCause = SQLExceptions.getSQLExceptionRootCause(cause);
			if (rootCause instanceof SQLException) {
				ServiceUnavailableError error = ConnectionPoolExceptions.from(id(), null, rootCause).error();
				if (hasPassword && error.isInvalidCredentials()) {
					return false;
				}
				return error.mayHaveStaleMetadata() && !error.isNetException();
			}
		}
		return false;
	}

	@Override
	public boolean isValid() {
		return delegate().isValid();
	}

	public void refresh() throws SQLException {
		// A null cause makes an unchanged configuration return the current pool quietly instead of
		// throwing.
		refresh(refreshState.get(), null);
	}

	public long refreshCount() {
		return refreshCount.longValue();
	}

	@Override
	public UniversalConnectionPool universalConnectionPool() {
		return delegate().universalConnectionPool();
	}

	@Override
	protected ConfiguredPoolDataSource delegate() {
		return refreshState.get().pool();
	}

	/**
	 * Refresh the connection pool if the configuration has changed.
	 * 
	 * @return the pool data source of the current state.
	 * @throws SQLException
	 */
	private ConfiguredPoolDataSource refresh(RefreshState current, SQLException refreshCause)
			throws SQLException {
		return refresh(current, refreshCause, false);
	}

	private ConfiguredPoolDataSource refresh(RefreshState current, SQLException refreshCause,
			boolean force) throws SQLException {
		// latest returns this same state when the configuration is unchanged; get always builds a
		// new one.
		RefreshState latest = force ? current.get(confLoader) : current.latest(confLoader);
		// RefreshState equality compares configurations only, so a forced state built from an
		// identical configuration still goes on to load.
		if (latest.equals(current) && !force) {
			// if this is called and our configuration is the same, throw the refresh cause
			// N.B. the cause would be the original exception, or an indicator
			// that the pool is unavailable
			if (refreshCause != null) {
				throw refreshCause;
			}
			return current.pool();
		}
		// The new state is published before its pool is loaded. Concurrent readers calling pool()
		// block in FutureTask.get until load completes. Only the winning thread loads, closes the
		// old state and counts; if the load fails, the old state is put back.
		if (refreshState.compareAndSet(current, latest)) {
			// Runs the pending RefreshPoolDataSourceTask on this thread.
			latest.load();
			try {
				// pool() turns a load failure into IllegalStateException, which is caught below.
				latest.pool();
			} catch (IllegalStateException loadFailure) {
				// keep the working pool; the next refresh tries the new configuration again
				refreshState.compareAndSet(latest, current);
				throw loadFailure;
			}
			// clean up the old one
			close(current);
			refreshCount.incrementAndGet();
		}
		// May return a pool published by another thread rather than the one loaded here.
		return refreshState.get().pool();
	}

	private static RefreshState initialState(Log log, Clock clock,
			ConfiguredPoolDataSource delegate,
			ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader) {
		// The task simply returns the existing delegate and is run at once, so the first pool()
		// call never blocks.
		FutureTask<ConfiguredPoolDataSource> task =
				new FutureTask<>(new InitialPoolDataSourceTask(delegate));
		task.run();
		return new RefreshState(log, clock, loader, delegate.conf(), task);
	}

	private static class InitialPoolDataSourceTask
			implements Callable<ConfiguredPoolDataSource> {
		private final ConfiguredPoolDataSource initial;
		InitialPoolDataSourceTask(ConfiguredPoolDataSource initial) {
			this.initial = initial;
		}

		@Override
		public ConfiguredPoolDataSource call() {
			return initial;
		}
	}
	
	/**
	 * Adapts an impl loader to the generic loader; loading by identifier ignores the identifier
	 * and reloads from the delegate's configuration.
	 */
	private static final class PoolLoader extends
	ConfiguredPoolDataSourceLoader<ConfiguredPoolDataSource> {

		private final ConfiguredPoolDataSource delegate;
		private final ConfiguredPoolDataSourceImplLoader loader;

		private PoolLoader(DatabasePoolConfigurations confs, ConfiguredPoolDataSourceImplLoader loader,
				ConfiguredPoolDataSource delegate) {
			super(confs);
			this.loader = loader;
			this.delegate = delegate;
		}

		@Override
		public ConfiguredPoolDataSource load(DatabasePoolConfiguration conf) throws ConnectionPoolException {
			return loader.load(conf);
		}

		@Override
		public ConfiguredPoolDataSource load(DataSourceIdentifier id) throws ConnectionPoolException {
			return load(delegate.conf());
		}
	
	}

	/**
	 * Refresh the connection pool configuration if needed.
	 *
	 */
	private static class RefreshPoolDataSourceTask
			implements Callable<ConfiguredPoolDataSource> {

		private final transient Clock clock;
		private final transient ConfiguredPoolDataSource existing;
		private final Configuration latest;
		private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;

		RefreshPoolDataSourceTask(
				Clock clock,
				ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader,
				ConfiguredPoolDataSource existing, Configuration latest) {
			this.clock = clock;
			this.loader = loader;
			this.existing = existing;
			this.latest = latest;
		}

		@Override
		public ConfiguredPoolDataSource call() throws Exception {
			// A new pool is built when the configuration differs or the existing pool is invalid.
			// It copies the existing pool configuration, stamps it with the clock's current
			// instant and applies the latest configuration. Otherwise the existing pool object is
			// returned unchanged.
			boolean changed = !existing.conf().equals(latest) || !existing.isValid();
			if (changed) {
				Instant now = clock.instant();
				DatabasePoolConfiguration newConf =
						existing.conf().modify().created(now).conf(latest).build();
				return loader.load(newConf);
			}
			return existing;
		}
	}

	
	
	/**
	 * Equality and hash code use only the configuration, so two states with equal configurations
	 * compare equal even when their pools differ. The loader task does not run until load is
	 * called.
	 */
	private static class RefreshState implements AutoCloseable {

		private final transient Clock clock;
		private final Configuration conf;
		private final transient ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader;
		private final transient FutureTask<ConfiguredPoolDataSource> loaderTask;
		private final transient Log log;

		RefreshState(Log log, Clock clock,
				ConfiguredPoolDataSourceLoader<? extends ConfiguredPoolDataSource> loader,
				Configuration conf, FutureTask<ConfiguredPoolDataSource> loaderTask) {
			this.log = log;
			this.clock = clock;
			this.loader = loader;
			this.conf = conf;
			this.loaderTask = loaderTask;
		}

		@Override
		public void close() throws Exception {
			// Blocks until this state's pool is loaded, then closes it.
			Closeables.close(pool());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof RefreshState)) {
				return false;
			}
			RefreshState other = (RefreshState) obj;
			if (conf == null) {
				if (other.conf != null) {
					return false;
				}
			} else if (!conf.equals(other.conf)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((conf == null) ? 0 : conf.hashCode());
			return result;
		}

		/**
		 * Return the latest state regardless of changes to the configuration.
		 */
		public RefreshState get(Supplier<Configuration> confLoader) {
			Configuration latest = confLoader.get();
			// Captures this state's pool(), so this call blocks until the current state has
			// finished loading.
			return new RefreshState(log, clock, loader, latest, new FutureTask<>(
					new RefreshPoolDataSourceTask(clock, loader, pool(), latest)));
		}

		/**
		 * Return the latest state should the configuration have changed.
		 */
		public RefreshState latest(Supplier<Configuration> confLoader) {
			Configuration latest = confLoader.get();
			// Returning this makes the caller's equals check succeed, which signals that nothing
			// changed.
			if (conf.equals(latest)) {
				log.info(
						"The latest configuration has been requested but the configuration didn't change. Returning existing configuration.");
				return this;
			}
			return new RefreshState(log, clock, loader, latest, new FutureTask<>(
					new RefreshPoolDataSourceTask(clock, loader, pool(), latest)));
		}

		public void load() {
			// FutureTask runs at most once; later calls do nothing, and the result or failure
			// stays cached.
			loaderTask.run();
		}

		ConfiguredPoolDataSource pool() {
			try {
				// Blocks until load has run; interruption or a load exception is logged and
				// rethrown as IllegalStateException.
				return loaderTask.get();
			} catch (InterruptedException | ExecutionException e) {
				log.warning(e);
				throw new IllegalStateException(e);
			}
		}
	}


}
