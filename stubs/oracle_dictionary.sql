-- Stand-in for the Oracle Database dictionary and the ords_metadata tables that the code reads, created on
-- H2 in Oracle mode (jdbc:h2:mem:...;MODE=Oracle). Tests and the example run it with RUNSCRIPT.
CREATE SCHEMA IF NOT EXISTS ords_metadata;

CREATE TABLE IF NOT EXISTS ords_metadata.user_ords_properties (
	"KEY" VARCHAR(255) NOT NULL,
	"VALUE" VARCHAR(4000),
	comments VARCHAR(4000),
	created_by VARCHAR(128),
	created_on DATE,
	scope VARCHAR(30),
	updated_by VARCHAR(128),
	updated_on DATE,
	visibility VARCHAR(30)
);

-- The enabled objects: the id a resource is chosen by, the object, its alias and type (TABLE or
-- VIEW). Filled by the caller.
CREATE TABLE IF NOT EXISTS ords_metadata.user_ords_enabled_objects (
	id NUMBER NOT NULL PRIMARY KEY,
	parsing_object VARCHAR2(128) NOT NULL,
	object_alias VARCHAR2(128),
	type VARCHAR2(30) NOT NULL
);

-- The columns of the current schema's tables and views, from H2's catalog, with Oracle type
-- names; a user-defined type is an H2 domain, owned by its schema. Invisible columns are hidden.
CREATE OR REPLACE VIEW user_tab_cols AS
SELECT c.table_name,
	c.column_name,
	c.ordinal_position column_id,
	CASE WHEN c.is_visible THEN 'NO' ELSE 'YES' END hidden_column,
	CASE WHEN c.is_generated = 'ALWAYS' THEN 'YES' ELSE 'NO' END virtual_column,
	CASE WHEN c.domain_name IS NOT NULL THEN c.domain_name
		WHEN c.data_type IN ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN 'NUMBER'
		WHEN c.data_type = 'CHARACTER VARYING' THEN 'VARCHAR2'
		WHEN c.data_type = 'CHARACTER' THEN 'CHAR'
		WHEN c.data_type = 'CHARACTER LARGE OBJECT' THEN 'CLOB'
		WHEN c.data_type = 'BINARY LARGE OBJECT' THEN 'BLOB'
		WHEN c.data_type = 'BINARY VARYING' THEN 'RAW'
		WHEN c.data_type = 'REAL' THEN 'BINARY_FLOAT'
		WHEN c.data_type = 'DOUBLE PRECISION' THEN 'BINARY_DOUBLE'
		WHEN c.data_type = 'TIMESTAMP' THEN 'TIMESTAMP(' || c.datetime_precision || ')'
		WHEN c.data_type = 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP(' || c.datetime_precision || ') WITH TIME ZONE'
		ELSE c.data_type END data_type,
	c.domain_schema data_type_owner,
	CASE WHEN c.data_type = 'NUMERIC' THEN c.numeric_precision END data_precision,
	CASE WHEN c.data_type = 'NUMERIC' THEN c.numeric_scale END data_scale,
	CASE WHEN c.data_type IN ('CHARACTER VARYING', 'CHARACTER') THEN c.character_maximum_length END char_length,
	CASE WHEN c.data_type IN ('CHARACTER VARYING', 'CHARACTER') THEN 'C' END char_used,
	c.is_identity identity_column,
	CASE WHEN c.default_on_null THEN 'YES' ELSE 'NO' END default_on_null
FROM information_schema.columns c
WHERE c.table_schema = SCHEMA();

-- The current schema's constraints: P primary key, U unique, R foreign key, C check.
CREATE OR REPLACE VIEW user_constraints AS
SELECT constraint_name,
	CASE constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'UNIQUE' THEN 'U' WHEN 'FOREIGN KEY' THEN 'R' ELSE 'C' END constraint_type,
	table_name
FROM information_schema.table_constraints
WHERE constraint_schema = SCHEMA();

CREATE OR REPLACE VIEW user_cons_columns AS
SELECT constraint_name, table_name, column_name, ordinal_position position
FROM information_schema.key_column_usage
WHERE constraint_schema = SCHEMA();

CREATE SCHEMA IF NOT EXISTS sys;

-- The type codes of user-defined types, such as OBJECT or COLLECTION. Filled by the caller.
CREATE TABLE IF NOT EXISTS sys.all_types (
	owner VARCHAR2(128) NOT NULL,
	type_name VARCHAR2(128) NOT NULL,
	typecode VARCHAR2(128)
);

-- The duality views and the key columns of their tables. Filled by the caller.
CREATE TABLE IF NOT EXISTS sys.user_json_duality_views (
	view_name VARCHAR2(128) NOT NULL,
	root_table_name VARCHAR2(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS sys.user_json_duality_view_tab_cols (
	view_name VARCHAR2(128) NOT NULL,
	table_name VARCHAR2(128) NOT NULL,
	column_name VARCHAR2(128) NOT NULL,
	data_type VARCHAR2(128),
	length NUMBER,
	json_key_name VARCHAR2(128),
	primary_key_pos NUMBER
);
