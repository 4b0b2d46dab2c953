/*
 * Raised when a connection fails authentication; the user id becomes the exception message.
 */
package com.obbedex.business.wechat.service.chat.exception;

/**
 * 连接认证异常
 */
public class ConnectionAuthException extends Exception {

	public ConnectionAuthException(String userId, Throwable throwable) {
		super(userId, throwable);
	}
}
