package oracle.dbtools.conf.wallets;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The wallets that hold the credentials of the configured pools. The local pools only hand it on
 * to their locators.
 */
@Provides
public class Wallets {
}
