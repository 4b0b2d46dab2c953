package com.obbedex.housekeeping.wechat.common.utils.wechat;

import com.foxinmy.weixin4j.util.MessageUtil;
import com.foxinmy.weixin4j.xml.EncryptMessageHandler;

/**
 * Checks and decrypts a WeChat safe-mode (AES) message for one account: token, EncodingAESKey, appid.
 */
public class WXBizMsgCrypt {

	private final String token;
	private final String encodingAesKey;
	private final String appId;

	public WXBizMsgCrypt(String token, String encodingAesKey, String appId) {
		this.token = token;
		this.encodingAesKey = encodingAesKey;
		this.appId = appId;
	}

	/** Plain XML of postData's Encrypt element, once msgSignature matches token, timestamp, nonce and Encrypt. */
	public String decryptMsg(String msgSignature, String timeStamp, String nonce, String postData) throws AesException {
		String encrypt;
		try {
			encrypt = EncryptMessageHandler.parser(postData).getEncryptContent();
		} catch (RuntimeException e) {
			// Parse failures become AesException too, so callers handle one checked type for every
			// failure.
			throw new AesException("parse xml error: " + e.getMessage());
		}
		// A missing Encrypt element is reported as a signature failure, not as a parse error.
		if (encrypt == null || !MessageUtil.signature(token, timeStamp, nonce, encrypt).equals(msgSignature)) {
			throw new AesException("validate signature error");
		}
		try {
			return MessageUtil.aesDecrypt(appId, encodingAesKey, encrypt);
		} catch (RuntimeException e) {
			throw new AesException("decrypt error: " + e.getMessage());
		}
	}
}
