/*
 * Takes only a key and hands it to BaseWh as both key and value.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "is not null"
 * 
 */
public class WhNotNull extends BaseWh {

	public WhNotNull(String key) {
		super(key, key);
	}

}
