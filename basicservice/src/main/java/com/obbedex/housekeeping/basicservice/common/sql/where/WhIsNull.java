/*
 * Takes only a key and hands it to BaseWh as both key and value.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "is null"
 * 
 */
public class WhIsNull extends BaseWh {

	public WhIsNull(String key) {
		super(key, key);
	}

}
