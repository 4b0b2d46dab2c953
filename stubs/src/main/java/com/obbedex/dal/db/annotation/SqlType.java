// Stand-in for the maker's framework: the kinds of SQL a @Sql method runs.
package com.obbedex.dal.db.annotation;

public enum SqlType {
	/** select columns (all mapped when empty) from table condition -> List of entities */
	QUERY_ENTITY,
	/** select columns from table condition -> a number */
	QUERY_COUNT,
	/** the String argument is the full SQL -> List of entities */
	QUERY4SQL_ENTITY,
	/** the String argument is the full SQL -> a number */
	QUERY4SQL_COUNT,
	/** delete from table condition */
	DELETE,
	/** update table set columns condition */
	UPDATE_COLUMNS
}
