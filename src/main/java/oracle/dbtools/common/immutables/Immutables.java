package oracle.dbtools.common.immutables;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point for builders of unchangeable sets and maps.
 */
public final class Immutables {
	private static final Sets SETS = new Sets();
	private static final Maps MAPS = new Maps();

	private Immutables() {
	}

	public static Sets sets() {
		return SETS;
	}

	public static Maps maps() {
		return MAPS;
	}

	/**
	 * Makes builders of {@link ImmutableSet}s.
	 */
	public static final class Sets {
		private Sets() {
		}

		public <E> ImmutableSet.Builder<E> builder() {
			return new ImmutableSet.Builder<>();
		}

		public <E> ImmutableSet.Builder<E> builder(final Iterable<? extends E> items) {
			return new ImmutableSet.Builder<E>().add(items);
		}
	}

	/**
	 * Makes builders of unchangeable maps from names to values, such as bind values.
	 */
	public static final class Maps {
		private Maps() {
		}

		public MapBuilder builder() {
			return new MapBuilder();
		}
	}

	/**
	 * Collects the entries of an unchangeable map in the order they are added.
	 */
	public static final class MapBuilder {
		private final Map<String, Object> entries = new LinkedHashMap<>();

		private MapBuilder() {
		}

		public MapBuilder add(final String key, final Object value) {
			entries.put(key, value);
			return this;
		}

		public Map<String, Object> build() {
			return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		}
	}
}
