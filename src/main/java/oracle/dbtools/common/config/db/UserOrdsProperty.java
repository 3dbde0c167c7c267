/*
 * Holds one property row as an immutable value made through its Builder. Each Builder setter
 * stores one column and returns the builder for chaining, and build copies all nine fields into a
 * new object, leaving unset columns null. Only key, value and visibility have getters here.
 */
package oracle.dbtools.common.config.db;

import java.util.Date;

/**
 * A row of ords_metadata.user_ords_properties: a setting a schema gives for its pool.
 */
public final class UserOrdsProperty {
	private final String key;
	private final String value;
	private final String comments;
	private final String createdBy;
	private final Date createdOn;
	private final String scope;
	private final String updatedBy;
	private final Date updatedOn;
	private final String visibility;

	/**
	 * Because the fields are copied, changing the builder afterwards does not change an object
	 * already built, so one builder can build several.
	 */
	private UserOrdsProperty(Builder b) {
		this.key = b.key;
		this.value = b.value;
		this.comments = b.comments;
		this.createdBy = b.createdBy;
		this.createdOn = b.createdOn;
		this.scope = b.scope;
		this.updatedBy = b.updatedBy;
		this.updatedOn = b.updatedOn;
		this.visibility = b.visibility;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String key() {
		return key;
	}

	public String value() {
		return value;
	}

	/**
	 * @return who may see the property, e.g. PUBLIC.
	 */
	public String visibility() {
		return visibility;
	}

	/**
	 * Its constructor is private, so a builder comes only from UserOrdsProperty.builder().
	 */
	public static final class Builder {
		private String key;
		private String value;
		private String comments;
		private String createdBy;
		private Date createdOn;
		private String scope;
		private String updatedBy;
		private Date updatedOn;
		private String visibility;

		private Builder() {
		}

		public UserOrdsProperty build() {
			return new UserOrdsProperty(this);
		}

		public Builder comments(String comments) {
			this.comments = comments;
			return this;
		}

		public Builder createdBy(String createdBy) {
			this.createdBy = createdBy;
			return this;
		}

		public Builder createdOn(Date createdOn) {
			this.createdOn = createdOn;
			return this;
		}

		public Builder key(String key) {
			this.key = key;
			return this;
		}

		public Builder scope(String scope) {
			this.scope = scope;
			return this;
		}

		public Builder updatedBy(String updatedBy) {
			this.updatedBy = updatedBy;
			return this;
		}

		public Builder updatedOn(Date updatedOn) {
			this.updatedOn = updatedOn;
			return this;
		}

		public Builder value(String value) {
			this.value = value;
			return this;
		}

		public Builder visibility(String visibility) {
			this.visibility = visibility;
			return this;
		}
	}
}
