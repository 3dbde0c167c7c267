package oracle.dbtools.url.mapping.tenant;

import java.util.Optional;
import java.util.function.Function;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the caches in which mappings keep the child mappings they load.
 */
@Provides
public class TenantMappingCacheFactory {

    /**
     * @param loader loads the mapping of a key, empty when the key has none
     */
    public <K, V> TenantMappingCache<K, V> getTenantMappingCache(Function<K, Optional<V>> loader) {
        return new TenantMappingCache<>(loader);
    }
}
