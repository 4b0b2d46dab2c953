/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "or"+"="
 * 
 */
public class WhOrEqual extends BaseWh {

	public WhOrEqual(String key, Object value) {
		super(key, value);
	}

}
