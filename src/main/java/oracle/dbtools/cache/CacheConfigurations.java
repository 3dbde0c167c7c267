package oracle.dbtools.cache;

import com.google.common.cache.CacheBuilder;

import java.time.Duration;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The configurations of the program's caches.
 */
@Provides
public class CacheConfigurations {
	/**
	 * Schema property overrides are kept for ten minutes, so a change in the database applies
	 * within that time.
	 */
	public CacheConfiguration schemaPropertyOverrides() {
		return new CacheConfiguration(Duration.ofMinutes(10));
	}

	/**
	 * How long entries of one cache are kept.
	 */
	public static final class CacheConfiguration {
		private final Duration expireAfterWrite;

		CacheConfiguration(Duration expireAfterWrite) {
			this.expireAfterWrite = expireAfterWrite;
		}

		public CacheBuilder<Object, Object> cacheBuilder() {
			return CacheBuilder.newBuilder().expireAfterWrite(expireAfterWrite);
		}
	}
}
