package oracle.dbtools.common.config.db;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * A pool data source over a delegate, which its subclass hands calls on to.
 */
public abstract class PoolDataSourceThunk implements ConfiguredPoolDataSource {
	private final Log log;
	private final ConfiguredPoolDataSource delegate;

	protected PoolDataSourceThunk(Log log, ConfiguredPoolDataSource delegate) {
		this.log = log;
		this.delegate = delegate;
	}

	@Override
	public void close() {
		delegate().close();
	}

	@Override
	public DataSourceIdentifier id() {
		return delegate().id();
	}

	protected ConfiguredPoolDataSource delegate() {
		return delegate;
	}

	/**
	 * Closes the resource, logging rather than throwing a failure to close.
	 */
	protected void close(AutoCloseable resource) {
		try {
			resource.close();
		} catch (Exception e) {
			log.warning(e);
		}
	}
}
