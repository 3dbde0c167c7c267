package oracle.dbtools.common.aliasing;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Derives the aliases of named items from their names.
 */
public final class AliasingGenerator {
	/**
	 * The shared generator; it has no state.
	 */
	public static final AliasingGenerator ALIASINGGENERATOR = new AliasingGenerator();

	private static final Pattern UPPER_BASIC = Pattern.compile("\\p{Upper}[\\p{Upper}\\p{Digit}_$#]*");

	/**
	 * An upper-case basic identifier such as EMP_NO becomes emp_no; any other name, for example
	 * "Ename" or "$.id.empno", is its own alias.
	 */
	public static final Function<String, String> NAME2ALIASING = name -> name != null
			&& UPPER_BASIC.matcher(name).matches() ? name.toLowerCase() : name;

	private AliasingGenerator() {
	}

	/**
	 * @return the alias of each item by its name, in the items' order
	 */
	public Map<String, String> generateAliasings(final Function<String, String> aliasing,
			final Iterable<? extends Aliasable> items) {
		final Map<String, String> aliasings = new LinkedHashMap<>();
		for (final Aliasable item : items) {
			aliasings.put(item.name(), aliasing.apply(item.name()));
		}
		return aliasings;
	}

	/**
	 * @return the alias generated for the name, or null when the name has none
	 */
	public static String getAlias(final Map<String, String> aliasings, final String name) {
		return aliasings.get(name);
	}
}
