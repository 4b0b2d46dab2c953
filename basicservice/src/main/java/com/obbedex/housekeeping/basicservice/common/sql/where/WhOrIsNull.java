/*
 * Takes only a key and hands it to BaseWh as both key and value.
 */
package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * "or"+"is null"
 * 
 */
public class WhOrIsNull extends BaseWh {

	public WhOrIsNull(String key) {
		super(key, key);
	}

}
