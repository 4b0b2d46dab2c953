package com.obbedex.housekeeping.basicservice.common.sql.where;

/**
 * One condition of a Wheres: an entity attribute and its value; the subclass gives the operator.
 */
public abstract class BaseWh {

	private final String key;
	private final Object value;

	/**
	 * value may be null; Wheres then leaves the condition out, except for the null tests, which
	 * carry none.
	 */
	public BaseWh(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
