/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "or"+"like"
 * 
 */
public class WhOrLike extends BaseWh {

	public WhOrLike(String key, Object value) {
		super(key, value);
	}

}
