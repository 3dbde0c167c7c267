package oracle.dbtools.plugin.api.types;

import jakarta.inject.Named;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflects over the classes the program provides, to find what they declare.
 */
public final class TypeReflections {
	private final List<Class<?>> types;

	public TypeReflections(Class<?>... types) {
		this.types = List.of(types);
	}

	/**
	 * @return the static instances the classes declare.
	 */
	public Singletons singletons() {
		return new Singletons();
	}

	/**
	 * The static fields of the classes, read as instances.
	 */
	public final class Singletons {
		private Singletons() {
		}

		/**
		 * @return the value of each static field of the type that is annotated with {@link Named},
		 *         qualified by the annotation's name, in the order the classes declare them.
		 */
		public <T> List<QualifiedInstance<T>> qualifiedInstances(Class<T> type) {
			List<QualifiedInstance<T>> instances = new ArrayList<>();
			for (Class<?> c : types) {
				for (Field field : c.getDeclaredFields()) {
					Named qualifier = field.getAnnotation(Named.class);
					if (qualifier != null && Modifier.isStatic(field.getModifiers())
							&& type.isAssignableFrom(field.getType())) {
						instances.add(new QualifiedInstance<>(new Qualifier(qualifier.value()),
								type.cast(value(field))));
					}
				}
			}
			return instances;
		}

		private Object value(Field field) {
			try {
				field.setAccessible(true);
				return field.get(null);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot read " + field, e);
			}
		}
	}

	/**
	 * An instance with the qualifier it is known under.
	 */
	public static final class QualifiedInstance<T> {
		private final Qualifier qualifier;
		private final T instance;

		QualifiedInstance(Qualifier qualifier, T instance) {
			this.qualifier = qualifier;
			this.instance = instance;
		}

		public T get() {
			return instance;
		}

		public Qualifier qualifier() {
			return qualifier;
		}
	}

	/**
	 * The name an instance is qualified with.
	 */
	public static final class Qualifier {
		private final String name;

		Qualifier(String name) {
			this.name = name;
		}

		public String name() {
			return name;
		}
	}
}
