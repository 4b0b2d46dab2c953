/*
 * Column value not among the collection; an empty collection matches every row.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

import java.util.Collection;

/**
 * "not in"
 * 
 */
public class WhNotIn extends BaseWh {
	public WhNotIn(String key, Collection<?> values) {
		super(key, values);
	}
}
