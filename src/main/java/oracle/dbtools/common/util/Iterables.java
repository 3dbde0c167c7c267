package oracle.dbtools.common.util;

import java.util.List;

/**
 * Helpers for {@link Iterable}s.
 */
public final class Iterables {
	private Iterables() {
	}

	/**
	 * @return the items, in order
	 */
	@SafeVarargs
	public static <T> Iterable<T> iterable(final T... items) {
		return List.of(items);
	}
}
