/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "like"
 * 
 */
public class WhLike extends BaseWh {

	public WhLike(String key, Object value) {
		super(key, value);
	}

}
