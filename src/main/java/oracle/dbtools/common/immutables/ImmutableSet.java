package oracle.dbtools.common.immutables;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set that cannot be changed and keeps the order in which its items were added.
 */
public final class ImmutableSet<E> extends AbstractSet<E> {
	private final Set<E> items;

	private ImmutableSet(final Set<E> items) {
		this.items = Collections.unmodifiableSet(items);
	}

	@Override
	public Iterator<E> iterator() {
		return items.iterator();
	}

	@Override
	public int size() {
		return items.size();
	}

	/**
	 * Collects the items of an {@link ImmutableSet}; an item already present keeps its place.
	 */
	public static final class Builder<E> {
		private final Set<E> items = new LinkedHashSet<>();

		Builder() {
		}

		public Builder<E> add(final E item) {
			items.add(item);
			return this;
		}

		public Builder<E> add(final Iterable<? extends E> more) {
			more.forEach(items::add);
			return this;
		}

		public Builder<E> remove(final Iterable<?> less) {
			less.forEach(items::remove);
			return this;
		}

		public ImmutableSet<E> build() {
			return new ImmutableSet<>(new LinkedHashSet<>(items));
		}
	}
}
