/*
 * Handles a WeChat follow (subscribe) event unless the message is addressed to one fixed recipient
 * name. Otherwise it resolves the component account, fetches the follower's profile through a
 * proxy for the receiving account, runs the shared subscribe logic and then updates the local
 * follower record through WeixinUserUpdateOpreation. Services arrive by Guice field injection, and
 * the injector itself is passed on so the update operation can look up its own services. Every
 * path ends in a blank response except the fixed-recipient branch, which replies with text.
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
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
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

public class SubscribeMessageHandler extends MessageHandlerAdapter<ScribeEventMessage> {
    //关注事件
    protected static final Logger logger = LoggerFactory.getLogger(SubscribeMessageHandler.class);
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
    @Inject
    ZerocCenterRPCClient _centerClient;
	public WeixinResponse doHandle(WeixinRequest request, WeixinMessage message) {
		try{
			// Messages to this exact recipient name skip all lookups and get a text reply made of
			// the message type plus the suffix from_callback; any other recipient takes the full
			// subscribe path.
			if(message.getToUserName().equals("gh_3c884a361561")) {//公众号
				return new TextResponse("" + message.getMsgType() + "from_callback");
			}else{
				// The cast assumes only follow events reach this method; any other message type
				// throws ClassCastException, which the catch below turns into a blank response.
				ScribeEventMessage scribeMessage = (ScribeEventMessage)message;
				String eventKey = scribeMessage.getEventKey();
				WeixinAccountEntity weixinAccountEntity = _wechatLogic.getComponentAccount(null);
				// The proxy is built from the component account's id together with the receiving
				// account's id taken from the request's AES token, and is then used to fetch the
				// follower's profile by open id.
				WeixinProxy weixinProxy = _wechatLogic.getMp(weixinAccountEntity.getWeixinId(), request.getAesToken().getWeixinId());
				User user = weixinProxy.getUser(scribeMessage.getFromUserName());
				String ticket = scribeMessage.getTicket();
				// The shared subscribe logic runs before the local record update and receives the
				// event's scene key; the ticket goes only to the update operation.
				_wechatLogic.OnSubscribe(request.getAesToken().getWeixinId(),user, eventKey);
				WeixinUserUpdateOpreation weixinUserOper = new WeixinUserUpdateOpreation(_injector,
						request.getAesToken().getWeixinId(), user, ticket,weixinAccountEntity.getOrgId(),
						weixinAccountEntity.getOrgType(),ScribeEventMessage.class);
				// doIo is called directly, so the record update finishes on this thread before the
				// blank reply is returned; doIo catches its own errors.
				weixinUserOper.doIo();
				return BlankResponse.global;
			}

		}catch (Exception e){
			// Any failure in the lookups or logic is logged together with the serialized request,
			// and the event is still answered with a blank response.
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			logger.error("{} -- {}",e.getMessage(), JSONUtil.obj2Json(request));
		}
		return BlankResponse.global;
	}

	@Override
	public WeixinResponse doHandle0(ScribeEventMessage message) {
		return BlankResponse.global;
	}

}
