/*
 * Returns, through one POST endpoint, the banner activities of the organization linked to the
 * WeChat user named by the Authorization token. The response starts as a success with code 0 and
 * an empty message. It returns early when the inherited token check yields no user. Any exception
 * becomes the system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBannerActivityService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/activity/banner/wechat")
@Produces(MediaType.APPLICATION_JSON)
public class WechatBannerActivityController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WechatBannerActivityController.class);

    /**
     * Guice injects this service. It is queried with the org id and org type of the user resolved
     * from the token.
     */
    @Inject
    IBannerActivityService _bannerActivityService;

    /**
     * 获取bannerl列表
     * @param request
     * @param response
     * @param dataJson
     * @param token
     * @return
     */
    @Path("/getlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getBannerList(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
                                        @HeaderParam("Authorization") String token){
        // Code 0 and an empty message mean success. Later steps only overwrite them on a failure
        // path.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {


            // The check is handed msg, so a null user means msg goes back exactly as the check
            // left it, and no listing is done.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token,msg);
            if(orgUser==null){
                return msg;
            }

            // Each entity is copied into the response data as is. An empty list still gives a
            // success response with no items.
            List<BannerActivityEntity> alist = _bannerActivityService.getBannerList(orgUser.getOrgId(),orgUser.getOrgType());
            for(BannerActivityEntity activity:alist){
                msg.getData().add(activity);
            }

            return msg;
        }catch (Exception e){
            // An exception from the token check or the service is logged with its stack trace and
            // reported only as a generic system error.
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
