/*
 * Handles a POST that reports a WeChat share by a user. The caller is resolved from the
 * Authorization header through checkWechatUserToten. For a resolved user, a share points-reward
 * event is sent asynchronously over the center RPC client. The request body is only logged, and
 * the JSON reply is the msg object in every path.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.callback;

import com.foxinmy.weixin4j.http.weixin.XmlResult;
import com.foxinmy.weixin4j.xml.XmlStream;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信 公众号回调
 * @ClassName WeixinShareCallBackController
 */
@NettyController
@Path("/wechateshop/wechatShare/calllback")
@Produces(MediaType.APPLICATION_JSON)
public class WeixinShareCallBackController extends AppBaseController{
    protected static final Logger logger = LoggerFactory.getLogger(WeixinShareCallBackController.class);

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    IOrgUser4WeixinService _orgWeixinUserService;

    /**
     * RPC client to the center service. Its proxy carries the points event.
     */
    @Inject
    ZerocCenterRPCClient _centerClient;

    @Path("/wechatShare")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse wechatShare(@Context HttpRequest request,@HeaderParam("Authorization") String token, String content){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        String result =   XmlStream.toXML(new XmlResult("SUCCESS",""));
        try {
            logger.info("分享回调:{}",content);
            //1. 检测 用户
            // 检测token
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token,msg);
            if (orgUser == null) {
                logger.error("分享回调:{} 用户不存在",content);
                return msg;
            }


            int points = PointsRewardConst.PONTS_REWARD_SHARE_WECHAT;
            // The event is named "ShareWechat" and carries the user's id, the user type derived
            // from the entity, and the fixed share reward from PointsRewardConst. Async means a
            // failure after dispatch does not reach this catch block.
            _centerClient.getRPC().userPointsEventAsync(orgUser.getId(),UserTypeEnum.getUserType(orgUser),"ShareWechat",points);
            logger.info("{}分享送积分:{}",orgUser.getUserName(),points);
        } catch (Exception e) {
            // An exception is only logged. msg is left unchanged, so the caller still receives
            // code 0.
            logger.error(e.getMessage(), e);
            result =   XmlStream.toXML(new XmlResult("FAIL",e.getMessage()));
        }
        return msg;
    }

}
