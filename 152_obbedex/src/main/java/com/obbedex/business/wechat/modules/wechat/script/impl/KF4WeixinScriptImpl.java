/*
 * Hands a Weixin user who triggered a menu event over to a randomly chosen online customer-service
 * account. It gets the account proxy for the request's weixin id, loads the user, opens a session
 * with one online agent and sends the user a greeting through that agent. eventCmdExcute wraps
 * this work so that any exception becomes a fallback busy text reply instead of propagating to the
 * caller.
 */
package com.obbedex.business.wechat.modules.wechat.script.impl;

import com.foxinmy.weixin4j.message.event.MenuEventMessage;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.message.NotifyMessage;
import com.foxinmy.weixin4j.mp.model.KfOnlineAccount;
import com.foxinmy.weixin4j.mp.model.User;
import com.foxinmy.weixin4j.request.WeixinRequest;
import com.foxinmy.weixin4j.response.BlankResponse;
import com.foxinmy.weixin4j.response.TextResponse;
import com.foxinmy.weixin4j.response.WeixinResponse;
import com.foxinmy.weixin4j.tuple.Text;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.utils.MyMathUtils;
import com.obbedex.walnut.basicservice.module.wechat.logic.IWechatLogic;
import com.obbedex.walnut.basicservice.module.wechat.script.IEventScript;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 用于： 将微信用户转接给在线客服
public class KF4WeixinScriptImpl implements IEventScript {
    public static final String _NAME = "kf";

    private static final Logger logger = LoggerFactory.getLogger(KF4WeixinScriptImpl.class);


    @Inject
    IWechatLogic _wechatLogic;


    /**
     * Lets every proxy failure escape as an exception; eventCmdExcute turns it into a reply.
     */
    private WeixinResponse CmdExcute(WeixinRequest request, MenuEventMessage message) throws Exception {
        WeixinProxy weixinProxy = _wechatLogic.getMp(request.getAesToken().getWeixinId());
        User user = weixinProxy.getUser(message.getFromUserName());

        logger.info("usr:" + user.toString());
        //随机选取一个在线客服, 将此用户和客服创建一个会话, 并给用户发送消息

        List<KfOnlineAccount> kfsessionList = weixinProxy.listOnlineKfAccount();
        // A null or empty agent list skips the session step and falls through to the busy text
        // reply at the end.
        if (kfsessionList != null && kfsessionList.size() > 0) {

            // Bounds 0 and size-1 match the list indexes; for example, three online agents give
            // bounds 0 and 2.
            int index = MyMathUtils.random(0, kfsessionList.size() - 1);
            KfOnlineAccount kfAccount = kfsessionList.get(index);

            weixinProxy.createKfSession(user.getOpenId(), kfAccount.getAccount(), "test");

            NotifyMessage notify = new NotifyMessage(user.getOpenId(), new Text("很高兴能为您服务"));


            weixinProxy.sendNotify(notify, kfAccount.getAccount());

            // Returns a blank reply because the greeting has already gone out as a notify message
            // sent through the agent, not as the passive reply.
            return BlankResponse.global;
        }
        return new TextResponse("目前忙，稍后为您服务!");
    }


    @Override
    public WeixinResponse eventCmdExcute(WeixinRequest request, MenuEventMessage message) {
        try {
            return CmdExcute(request, message);

        }
        catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);

        }
        // Reached only after an exception, since every path of CmdExcute returns.
        return new TextResponse("目前忙，稍后为您服务，谢谢!");
    }

}
