package com.obbedex.housekeeping.basicservice.common.sql.order;

/**
 * One sort key of a Wheres; the subclass gives the direction.
 */
public abstract class Orderby {

	/**
	 * Final and set only by the constructor; a null key is not checked here.
	 */
	private final String key;

	public Orderby(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
