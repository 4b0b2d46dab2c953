package com.obbedex.housekeeping.wechat.common.utils.wechat;

/**
 * A WeChat encrypted message that fails its signature check or cannot be decrypted.
 */
public class AesException extends Exception {

	/**
	 * Message only; callers wrapping another failure pass its message text, not the cause.
	 */
	public AesException(String message) {
		super(message);
	}
}
