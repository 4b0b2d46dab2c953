/*
 * Serves one JSON POST endpoint that returns a buy-give activity together with the name of the
 * goods to buy and the names of the goods given away. The body must carry activityId and
 * activityType, or a failure response is returned. A type other than buygive, an unknown activity,
 * unknown buy goods or an empty give list each end with code 0 and no data. Any exception becomes
 * a system-error response.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.activity.BuyGiveActivity4WechatVO;
import com.obbedex.housekeeping.basicservice.common.enums.ActivityTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IActiveGiveGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBuyGiveActivityService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/wechat/activity")
@Produces("application/json")
public class WechatActivityController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(WechatActivityController.class);
    @Inject
    IBuyGiveActivityService _buyGiveActivityService;
    @Inject
    IActiveGiveGoodsLinkService _activityGoodsLinkService;
    @Inject
    IProductService _goodsService;
    @POST
    @Path("/getInfo")
    @Produces("application/json")
    public MsgResponse getActivityInfo(@Context HttpRequest request, @Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token){
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            // A body that cannot be parsed throws, so it ends in the catch as a system error
            // rather than a parameter error.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long activityId = queryObj.getLong("activityId");
            Integer activityType = queryObj.getInteger("activityType");
            if (activityId==null||activityType==null){
                // Returns a fresh failure response instead of msg, so the empty message set above
                // is not used here.
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            // Other activity types are not handled and return code 0 with no data.
            if (activityType!= ActivityTypeEnum.buygive.getIndex()){
                return msg;
            }
            BuyGiveActivityEntity ainfo = _buyGiveActivityService.get(activityId);
            if (ainfo==null){
                return msg;
            }
            GoodsInfoEntity buyGoodsInfo = _goodsService.getGoodsInfo(ainfo.getBuyGoodsId(),ainfo.getBuyGoodsType());
            if (buyGoodsInfo==null){
                return msg;
            }
            List<ActivityRewardGoodsLinkEntity> goodsList = _activityGoodsLinkService.getGiveGoodsList(ainfo.getId(),ActivityTypeEnum.buygive.getIndex());
            // An activity with no give goods is reported the same way as a missing one: success
            // with no data.
            if (goodsList==null||goodsList.size()<1){
                return msg;
            }
            // Names are filled into the fetched link entities in place; links whose goods cannot
            // be found are kept but left with whatever name they already had.
            for (ActivityRewardGoodsLinkEntity link:goodsList){
                GoodsInfoEntity giveGoods = _goodsService.getGoodsInfo(link.getGiveGoodsId(),link.getGiveGoodsType());
                if (giveGoods==null){
                    continue;
                }
                link.setGiveGoodsName(giveGoods.getName());
            }
            BuyGiveActivity4WechatVO vo = new BuyGiveActivity4WechatVO(ainfo);
            vo.setBuyGoodsName(buyGoodsInfo.getName());
            // The whole list is passed on, including the links whose name was not filled.
            vo.copyGoodsInfo(goodsList);
            msg.setData(vo);
        } catch (Exception e) {
            // The stack trace is logged while the client only receives the generic system-error
            // code.
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
        return msg;
    }
}
