/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "="
 * 
 */
public class WhEqual extends BaseWh {

	public WhEqual(String key, Object value) {
		super(key, value);
	}

}
