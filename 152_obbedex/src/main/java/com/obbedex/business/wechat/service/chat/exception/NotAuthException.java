/*
 * Fixed-message exception for a chat request made before authentication.
 */
package com.obbedex.business.wechat.service.chat.exception;

/**
 * 未登录认证异常
 *
 */
public class NotAuthException extends ChatException {
	public NotAuthException() {
		super("未登录认证");
	}
}
