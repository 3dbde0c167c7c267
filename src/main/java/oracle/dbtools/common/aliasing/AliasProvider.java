package oracle.dbtools.common.aliasing;

/**
 * Resolves the alias the client sees for an {@link Aliasable}.
 */
public interface AliasProvider {
	String getAlias(Aliasable aliasable);
}
