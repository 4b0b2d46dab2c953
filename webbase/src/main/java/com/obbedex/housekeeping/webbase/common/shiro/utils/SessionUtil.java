/*
 * Keeps per-user security data in the current Shiro subject's session. Authorization info and
 * authenticated user info are written and read as session attributes under fixed keys, so a read
 * returns whatever the last setter stored.
 */
package com.obbedex.housekeeping.webbase.common.shiro.utils;

import com.obbedex.housekeeping.webbase.common.shiro.info.AuthenInfo;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.session.Session;

public class SessionUtil {

	/**
	 * Session attribute key shared by getAuthorInfo and setAuthorInfo, so both must use this same
	 * string.
	 */
	private static final String CACHE_AUTH_INFO = "authInfo";
	private static final String CACHE_USER_INFO = "userInfo";

	public static final AuthorizationInfo getAuthorInfo() {

		Session session = SecurityUtils.getSubject().getSession();
		if (session == null) {
			return null;
		}

		Object subobject = session.getAttribute(CACHE_AUTH_INFO);
		if (subobject != null) {
			// Throws ClassCastException if an object of another type was stored under this key.
			AuthorizationInfo info = (AuthorizationInfo) subobject;
			return info;
		}

		return null;
	}

	public static void setAuthorInfo(AuthorizationInfo info) {

		Session session = SecurityUtils.getSubject().getSession();
		if (session == null) {
			return;
		}

		session.setAttribute(CACHE_AUTH_INFO, info);
	}

	public static void setUserInfo(AuthenInfo auth) {

		Session session = SecurityUtils.getSubject().getSession();
		if (session == null) {
			return;
		}

		session.setAttribute(CACHE_USER_INFO, auth);
	}
}
