/*
 * Column value among the collection; an empty collection matches no row.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

import java.util.Collection;

/**
 * "in"
 * 
 */
public class WhIn extends BaseWh {
	public WhIn(String key, Collection<?> values) {
		super(key, values);
	}
}
