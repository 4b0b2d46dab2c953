/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "or"+">"
 * 
 */
public class WhOrGt extends BaseWh {

	public WhOrGt(String key, Object value) {
		super(key, value);
	}

}
