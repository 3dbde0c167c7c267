package oracle.dbtools.plugin.api.conf;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Describes a configuration setting: the type of its value, its default, its description and its
 * flags. Its key is the name it is qualified with.
 */
public final class ConfigurationSetting {
	private final Class<?> type;
	private final Object defaultValue;
	private final Translatable description;
	private final boolean global;
	private final boolean secure;
	private final boolean override;
	private final ConfigurationStatus status;

	private ConfigurationSetting(Builder b) {
		this.type = b.type;
		this.defaultValue = b.defaultValue;
		this.description = b.description;
		this.global = b.global;
		this.secure = b.secure;
		this.override = b.override;
		this.status = b.status;
	}

	/**
	 * @return a builder of a setting of type String, with no default.
	 */
	public static Builder setting() {
		return new Builder();
	}

	/**
	 * @return a setting whose type is that of its default value.
	 */
	public static <T> ConfigurationSetting setting(T defaultValue, Translatable description) {
		return setting().type(defaultValue.getClass()).defaultValue(defaultValue)
				.description(description).build();
	}

	public static <T> ConfigurationSetting setting(Class<T> type, T defaultValue,
			Translatable description) {
		return setting().type(type).defaultValue(defaultValue).description(description).build();
	}

	/**
	 * @return a builder holding this setting's values, to build a changed copy.
	 */
	public Builder modify() {
		return setting().type(type).defaultValue(defaultValue).description(description)
				.global(global).secure(secure).override(override).status(status);
	}

	/**
	 * @return whether a schema may override the setting's value.
	 */
	public boolean canOverride() {
		return override;
	}

	public Object defaultValue() {
		return defaultValue;
	}

	public Translatable description() {
		return description;
	}

	/**
	 * @return whether the setting applies to all pools rather than to one.
	 */
	public boolean isGlobal() {
		return global;
	}

	/**
	 * @return whether the value is a secret, such as a password.
	 */
	public boolean isSecure() {
		return secure;
	}

	public ConfigurationStatus status() {
		return status;
	}

	public Class<?> type() {
		return type;
	}

	public static final class Builder {
		private Class<?> type = String.class;
		private Object defaultValue;
		private Translatable description;
		private boolean global;
		private boolean secure;
		private boolean override;
		private ConfigurationStatus status = ConfigurationStatus.DOCUMENTED;

		private Builder() {
		}

		public ConfigurationSetting build() {
			return new ConfigurationSetting(this);
		}

		public Builder defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Builder description(Translatable description) {
			this.description = description;
			return this;
		}

		public Builder global(boolean global) {
			this.global = global;
			return this;
		}

		public Builder override(boolean override) {
			this.override = override;
			return this;
		}

		public Builder secure(boolean secure) {
			this.secure = secure;
			return this;
		}

		public Builder status(ConfigurationStatus status) {
			this.status = status;
			return this;
		}

		public Builder type(Class<?> type) {
			this.type = type;
			return this;
		}
	}
}
