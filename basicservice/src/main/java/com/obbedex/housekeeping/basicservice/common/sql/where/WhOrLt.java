/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "or"+"<"
 * 
 */
public class WhOrLt extends BaseWh {

	public WhOrLt(String key, Object value) {
		super(key, value);
	}

}
