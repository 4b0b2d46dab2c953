/*
 * Immutable pair of user id and user name; being Serializable lets it be written with Java
 * serialization, and the fixed serialVersionUID keeps earlier bytes readable while fields stay
 * compatible.
 */
package com.obbedex.housekeeping.webbase.common.shiro.info;

import java.io.Serializable;

/**
 * The signed-in platform user, kept as the Shiro principal.
 */
public class AuthenInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String userName;

	public AuthenInfo(Long id, String userName) {
		this.id = id;
		this.userName = userName;
	}

	public Long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}
}
