/*
 * Handles text messages, but only those sent to "gh_3c884a361561". Content containing
 * "QUERY_AUTH_CODE" triggers two steps: an auth code is exchanged through the component API for an
 * authoriser token, and that token is used to send a customer-service text back to the sender.
 * Content equal to "TESTCOMPONENT_MSG_TYPE_TEXT", ignoring case, gets a fixed text reply.
 * Everything else, and any exception, ends in the blank response.
 */
package com.obbedex.housekeeping.wechat.modules.wechat.handler;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.handler.MessageHandlerAdapter;
import com.foxinmy.weixin4j.http.weixin.WeixinRequestExecutor;
import com.foxinmy.weixin4j.message.TextMessage;
import com.foxinmy.weixin4j.mp.message.NotifyMessage;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.tuple.NotifyTuple;
import com.foxinmy.weixin4j.tuple.Text;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextMessageHandler extends MessageHandlerAdapter<TextMessage> {
    private final Logger logger = LoggerFactory.getLogger(TextMessageHandler.class);

    @Inject
    IWechatService _wechatLogic;

    @Override
    public WeixinResponse doHandle0(TextMessage message) {
        try {
            // A null recipient makes equals throw. That is caught below and ends in the blank
            // response.
            String touser = message.getToUserName();
            if (touser.equals("gh_3c884a361561")) {
                String msgContent = message.getContent();
                logger.warn("测试:{}", msgContent);
                // indexOf matches the marker anywhere in the content, not only as a prefix. Null
                // content throws here and is caught below.
                if (msgContent.indexOf("QUERY_AUTH_CODE") >= 0) {
                    // Splits on every colon. For example, "QUERY_AUTH_CODE:abc123" gives
                    // ["QUERY_AUTH_CODE", "abc123"], and element 1 becomes the code.
                    // "QUERY_AUTH_CODE:a:b" yields code "a". Content with no colon makes get(1)
                    // throw, which is caught and gives the blank response.
                    List<String> authList = Splitter.on(":").splitToList(msgContent);
                    logger.info("{}", JSONUtil.obj2Json(authList));
                    WeixinAccountEntity weixinAccountEntity = _wechatLogic.getComponentAccount(null);
                    WeixinRequestExecutor weixinExecutor = new WeixinRequestExecutor();
                    // 使用授权码获取授权信息
                    String query_auth_code = authList.get(1);
                    // The component access token comes from the token manager of the component for
                    // the component account's id. It is substituted into the query string of the
                    // auth URL.
                    String component_access_token = _wechatLogic.getComponentProxy()
                            .component(weixinAccountEntity.getWeixinId()).getTokenManager().getAccessToken();
                    String url1 = "https://api.weixin.qq.com/cgi-bin/component/api_query_auth?component_access_token=%s";
                    JSONObject authBody = new JSONObject();
                    authBody.put("component_appid", weixinAccountEntity.getWeixinId());
                    // The request sends the auth code parsed from the message text.
                    authBody.put("authorization_code", query_auth_code);
                    com.foxinmy.weixin4j.http.weixin.WeixinResponse authResponse = weixinExecutor.post(
                            String.format(url1, component_access_token), authBody.toJSONString());
                    // The authoriser's access token is read from the authorization_info object of
                    // the auth response. That token, not the component token, is used for the
                    // customer-service call.
                    JSONObject authObj = authResponse.getAsJson().getJSONObject("authorization_info");

                    String accesstoken = authObj.getString("authorizer_access_token");
                    // 使用授权API完成客服消息测试
                    String openid = message.getFromUserName();
                    // The outgoing text is the auth code with "_from_api" appended, for example
                    // "abc123_from_api". It is addressed to the openid of the message sender.
                    NotifyMessage notify = new NotifyMessage(openid, new Text(authList.get(1) + "_from_api"));
                    NotifyTuple tuple = notify.getTuple();
                    String msgtype = tuple.getMessageType();
                    // The body holds touser, msgtype, and the tuple itself stored under a key
                    // equal to its message type, so the key names the content block it carries.
                    JSONObject notifyBody = new JSONObject();
                    notifyBody.put("touser", notify.getTouser());
                    notifyBody.put("msgtype", msgtype);
                    notifyBody.put(msgtype, tuple);
                    // 客服接口
                    String custom_notify_uri = "https://api.weixin.qq.com/cgi-bin/message/custom/send?access_token=%s";
                    com.foxinmy.weixin4j.http.weixin.WeixinResponse notifyResponse = weixinExecutor.post(
                            String.format(custom_notify_uri, accesstoken), notifyBody.toJSONString());
                    logger.warn("{}", JSONUtil.obj2Json(notifyResponse.getAsResult()));
                    // Replies with the blank response because the answer has already been sent
                    // through the customer-service API.
                    return BlankResponse.global;
                } else if (msgContent.equalsIgnoreCase("TESTCOMPONENT_MSG_TYPE_TEXT")) {
                    return new TextResponse("TESTCOMPONENT_MSG_TYPE_TEXT_callback");
                }
            }
        } catch (Exception e) {
            // Failures in either HTTP call, in JSON parsing or in the split all end here and fall
            // through to the blank response.
            logger.error(e.getMessage(), e);
        }
        return BlankResponse.global;
    }
}
