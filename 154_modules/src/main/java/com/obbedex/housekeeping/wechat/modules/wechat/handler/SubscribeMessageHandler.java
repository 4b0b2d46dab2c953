/*
 * Handles a WeChat subscribe event. It loads the follower's profile through the platform proxy for
 * the receiving account, passes the profile and event key to the wechat service, then runs a user
 * update operation in the same thread with the event ticket. Services arrive by field injection,
 * and the injector itself is passed on so the operation can resolve its own services.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.event.ScribeEventMessage;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinMessage;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.wechat.modules.wechatuser.async.WeixinUserUpdateOpreation;
import com.obbedex.mycommon.utils.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeMessageHandler extends
		MessageHandlerAdapter<ScribeEventMessage> {
	protected final static Logger logger = LoggerFactory
			.getLogger(SubscribeMessageHandler.class);

	@Inject
	IWechatService _wechatLogic;

	@Inject
	IOrgUser4WeixinService _shopUser4WeixinService;

	@Inject
	IShopService _shopService;

	@Inject
	IWeixinAccountService _wechatAccountService;

	@Inject
	ICorpInfoService _corpService;

	@Inject
	Injector _injector;


	/**
	 * Every exception is caught and logged. Apart from the fixed-account branch, the reply is
	 * always the blank response.
	 */
	public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
		try {
			// Messages sent to this one fixed account name get a text echo of the message type
			// plus a suffix, and no subscribe processing.
			if(message.getToUserName().equals("gh_3c884a361561")) {
				return new TextResponse(message.getMsgType()+"from_callback");
			}

			ScribeEventMessage eventMessage = (ScribeEventMessage) message;
			String eventKey = eventMessage.getEventKey();

			// The component account's weixin id and the receiving account's id from the AES token
			// together select the proxy used to query the follower.
			WeixinAccountEntity weixinAccountEntity = _wechatLogic.getComponentAccount(null);

			WeixinProxy weixinProxy = _wechatLogic.getMp(weixinAccountEntity.getWeixinId(), request.getAesToken().getWeixinId());

			// Fetches the follower's profile by openid. The subscribe flag and unionid in this
			// profile drive the update operation.
			User user = weixinProxy.getUser(eventMessage.getFromUserName());
			String ticket = eventMessage.getTicket();
			_wechatLogic.OnSubscribe(request.getAesToken().getWeixinId(), user, eventKey);

			// Org id and type are passed as null, so the record is looked up and saved without an
			// org. doIo runs in this thread before the reply is returned.
			WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_injector, request.getAesToken().getWeixinId(), user, ticket, null, null);
			weixinUserOper.doIo();

		} catch (Exception e) {
			e.printStackTrace();
			logger.error( e.getMessage(), e);
			// Logs a second time with the whole request serialized, for tracing the failing
			// payload.
			logger.error("{} -- {}" ,e.getMessage(), JSONUtil.obj2Json(request));
		}
		return BlankResponse.global;
	}

	@Override
	public WeixinResponse doHandle0(ScribeEventMessage arg0) {
		return BlankResponse.global;
	}
}
