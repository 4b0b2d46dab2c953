/*
 * Condition class that hands its key and value unchanged to BaseWh.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "like"
 * 
 */
public class WhLikeLeft extends BaseWh {

	public WhLikeLeft(String key, Object value) {
		super(key, value);
	}

}
