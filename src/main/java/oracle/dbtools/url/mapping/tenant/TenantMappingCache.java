package oracle.dbtools.url.mapping.tenant;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Mappings loaded lazily by key and kept until refreshed.
 */
public class TenantMappingCache<K, V> {
    private final Function<K, Optional<V>> loader;
    private final Map<K, Optional<V>> mappings = new ConcurrentHashMap<>();

    TenantMappingCache(Function<K, Optional<V>> loader) {
        this.loader = loader;
    }

    /**
     * Returns the cached mapping of the key, loading it when the key is not cached.
     *
     * @param keepEmpty whether an empty load result is cached too; keys that come from requests
     *                  are not, so that they cannot fill the cache
     */
    public Optional<V> mapping(K key, boolean keepEmpty) {
        Optional<V> cached = mappings.get(key);
        if (cached != null) {
            return cached;
        }
        Optional<V> loaded = loader.apply(key);
        if (loaded.isPresent() || keepEmpty) {
            Optional<V> earlier = mappings.putIfAbsent(key, loaded);
            return earlier == null ? loaded : earlier;
        }
        return loaded;
    }

    /**
     * Loads the key's mapping again in place of the existing one (null for none). When another
     * caller has already replaced the existing one, its replacement is kept and returned.
     */
    public Optional<V> refresh(K key, V existing) {
        return mappings.compute(key, (k, current) ->
                current != null && current.orElse(null) != existing ? current : loader.apply(k));
    }
}
