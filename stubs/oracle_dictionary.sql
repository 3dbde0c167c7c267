-- Stand-in for the Oracle Database dictionary and ORDS metadata that the code reads, created on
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
