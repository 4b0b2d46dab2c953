/*
 * Serves a JSON POST that returns a buy-give activity together with its participating goods and
 * its reward goods. The body is parsed for activityId and activityType, and only the buy-give type
 * is looked up through the injected activity logic. The activity entity and both goods lists are
 * wrapped in a WechatActivityBaseVO that becomes the response data. A code of 0 with no data means
 * there is nothing to show, not that the request failed.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityJoinGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.ActivityRewardGoodsVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.WechatActivityBaseVO;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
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

@Path("/wechateshop/wechat/activity")
@NettyController
@Produces(MediaType.APPLICATION_JSON)
public class WechatActivityController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WechatActivityController.class);

    @Inject
    IActivity4AppLogic _activityLogic;

    /**
     * {"activityId":"1","activityType":1}
     */
    @POST
    @Path("/getInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getActivityInfo(@Context HttpRequest request,
                                       @Context HttpResponse response,
                                       String dataJson,
                                       @HeaderParam("Authorization") String token) {
        // Success defaults are code 0 and an empty message; each later branch either returns this
        // object unchanged or adds data or an error code.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long activityId = queryObj.getLong("activityId");
            Integer activityType = queryObj.getInteger("activityType");
            // Both keys are required: a body such as {"activityId":"1"} with no activityType gets
            // a failure response instead of the default.
            if (activityId == null || activityType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            // Activity types other than buy-give get the success default with no data rather than
            // an error.
            if (activityType != ActivityTypeEnum.buygive.getIndex()) {
                return msg;
            }
            ActivityInfoEntity ainfo = _activityLogic.isGoodsJoinActivity(activityId, activityType);
            // When the logic returns no entity, the caller again gets success with no data, and
            // neither goods list is fetched.
            if (ainfo == null) {
                return msg;
            }
            // Both lists are fetched with the same id and type that produced ainfo, so they match
            // the activity placed in the VO.
            List<ActivityJoinGoodsVO> joinGoodsList = _activityLogic.getJoinGoodsList(activityId, activityType);
            List<ActivityRewardGoodsVO> rewardGoodsList = _activityLogic.getRewardGoodsList(activityId, activityType);
            WechatActivityBaseVO vo = new WechatActivityBaseVO(ainfo);
            vo.setRewardGoodsList(rewardGoodsList);
            vo.setJoinGoodsList(joinGoodsList);
            msg.setData(vo);

        } catch (Exception e) {
            // A parse or lookup failure is logged with its stack trace, and the system error code
            // replaces the default while the data stays unset.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
