package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The resource modules served by the local pools. The local pools only hand it on to their
 * locators.
 */
@Provides
public class LocalResourceModules {
}
