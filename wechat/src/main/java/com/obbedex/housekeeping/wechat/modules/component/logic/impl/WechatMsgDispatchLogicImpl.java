/*
 * Runs messages that reach the application through the open-platform callback through weixin4j's
 * own dispatching. dispatch builds the message key, reads the XML into the matched message class,
 * looks up an executor, and returns its handler's response. The static encode then turns such a
 * response into reply XML, wrapped in a signed AES envelope when the incoming message was
 * AES-encrypted. Handler classes come from the package named in the constructor, with the Guice
 * bean factory as the factory set on the dispatcher.
 */
package com.obbedex.housekeeping.wechat.modules.component.logic.impl;

import com.foxinmy.weixin4j.dispatcher.MessageHandlerExecutor;
import com.foxinmy.weixin4j.dispatcher.WeixinMessageDispatcher;
import com.foxinmy.weixin4j.dispatcher.WeixinMessageKey;
import com.foxinmy.weixin4j.handler.WeixinMessageHandler;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.socket.WeixinMessageTransfer;
import com.foxinmy.weixin4j.type.EncryptType;
import com.foxinmy.weixin4j.util.AesToken;
import com.foxinmy.weixin4j.util.MessageUtil;
import com.foxinmy.weixin4j.util.ServerToolkits;
import com.google.inject.Inject;
import com.obbedex.housekeeping.wechat.modules.component.logic.IWechatMsgDispatchLogic;
import com.obbedex.housekeeping.wechat.modules.wechat.guice.GuiceBeanFactory;

import java.util.ArrayList;

/**
 * Hands messages forwarded by the open platform to the same handlers the weixin4j server uses
 * (highest weight that can handle it) and encodes their answers as the server would.
 */
public class WechatMsgDispatchLogicImpl extends WeixinMessageDispatcher implements IWechatMsgDispatchLogic {

	@Inject
	public WechatMsgDispatchLogicImpl(GuiceBeanFactory beanFactory) {
		// Set before the handler list and package, so the factory is already in place when
		// handlers are configured.
		setBeanFactory(beanFactory);
		// The explicit handler list is left empty; the package set on the next line names where
		// handlers are taken from.
		setMessageHandlerList(new ArrayList<WeixinMessageHandler>());
		setMessageHandlerPackages("com.obbedex.housekeeping.wechat.modules.wechat.handler");
	}

	/** Answer of the matching handler, null if none can handle the message. */
	@Override
	public WeixinResponse dispatch(WeixinRequest input, WeixinMessageTransfer retValue) {
		// The key comes from the transfer's types, the matcher maps it to a message class, and
		// messageRead parses the original XML into that class.
		WeixinMessageKey key = defineMessageKey(retValue, input);
		WeixinMessage message = messageRead(input.getOriginalContent(), getMessageMatcher().match(key));
		MessageHandlerExecutor executor = getHandlerExecutor(null, input, key, message, retValue.getNodeNames());
		// A null executor means no handler matched; the caller then gets null rather than an empty
		// reply.
		return executor == null ? null : executor.getMessageHandler().doHandle(input, message);
	}

	/** Reply XML to the sender of msgTransfer, AES-encrypted with aesToken when the message came encrypted. */
	public static String encode(WeixinResponse resp, WeixinMessageTransfer msgTransfer, AesToken aesToken) {
		// ToUserName and FromUserName are swapped relative to the incoming transfer, so the reply
		// goes back to the sender; CreateTime is in seconds.
		String xml = "<xml>" + String.format("<ToUserName><![CDATA[%s]]></ToUserName>", msgTransfer.getFromUserName())
				+ String.format("<FromUserName><![CDATA[%s]]></FromUserName>", msgTransfer.getToUserName())
				+ String.format("<CreateTime><![CDATA[%d]]></CreateTime>", System.currentTimeMillis() / 1000L)
				+ String.format("<MsgType><![CDATA[%s]]></MsgType>", resp.getMsgType()) + resp.toContent() + "</xml>";
		// Any type other than AES returns the plain XML unchanged.
		if (msgTransfer.getEncryptType() != EncryptType.AES) {
			return xml;
		}
		// A fresh 32-character nonce and seconds timestamp are made for each reply; both are
		// signed and sent in the envelope so the receiver can recompute the signature.
		String nonce = ServerToolkits.generateRandomString(32);
		String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
		// Encrypted with the AES token's weixin id and key; the signature then covers the token,
		// nonce, timestamp and cipher text.
		String encrypt = MessageUtil.aesEncrypt(aesToken.getWeixinId(), aesToken.getAesKey(), xml);
		String signature = MessageUtil.signature(aesToken.getToken(), nonce, timestamp, encrypt);
		// The envelope holds only the cipher text and the three values needed to check it.
		return "<xml>" + String.format("<Nonce><![CDATA[%s]]></Nonce>", nonce)
				+ String.format("<TimeStamp><![CDATA[%s]]></TimeStamp>", timestamp)
				+ String.format("<MsgSignature><![CDATA[%s]]></MsgSignature>", signature)
				+ String.format("<Encrypt><![CDATA[%s]]></Encrypt>", encrypt) + "</xml>";
	}
}
