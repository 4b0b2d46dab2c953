/*
 * Serves one POST endpoint that returns a buy-give activity for the WeChat shop, given an activity
 * id and type in the JSON body. The activity is loaded first, then the goods it requires buying,
 * then its linked give goods. The give goods get their names from the product service before
 * everything is copied into a BuyGiveActivity4WechatVO. Any lookup that finds nothing returns the
 * empty success response, so a missing data field means no activity rather than an error.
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
import com.obbedex.housekeeping.basicservice.module.activity.entity.ActiveGiveGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/wechat/activity")
@Produces(MediaType.APPLICATION_JSON)
public class WechatActivityController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(WechatActivityController.class);
    /**
     * Guice injects the three services; the controller keeps no other state between requests.
     */
    @Inject
    IBuyGiveActivityService _buyGiveActivityService;
    @Inject
    IActiveGiveGoodsLinkService _activityGoodsLinkService;
    @Inject
    IProductService _goodsService;
    @POST
    @Path("/getInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getActivityInfo(@Context HttpRequest request, @Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Long activityId = queryObj.getLong("activityId");
            Integer activityType = queryObj.getInteger("activityType");
            // Both fields are required; e.g. a body of {"activityId":5} lacks activityType and
            // fails here before any service call.
            if (activityId == null || activityType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }
            //买赠活动
            if (activityType != ActivityTypeEnum.buygive.getIndex()) {
                return msg;
            }
            BuyGiveActivityEntity ainfo = _buyGiveActivityService.get(activityId);
            if (ainfo == null) {
                return msg;
            }
            GoodsInfoEntity buyGoodsInfo = _goodsService.getGoodsInfo(ainfo.getBuyGoodsId(), ainfo.getBuyGoodsType());
            if (buyGoodsInfo == null) {
                return msg;
            }
            // Give goods are read by the activity's own id together with the buy-give type index.
            List<ActiveGiveGoodsLinkEntity> goodsList = _activityGoodsLinkService.getGiveGoodsList(ainfo.getId(), ActivityTypeEnum.buygive.getIndex());
            if (goodsList == null || goodsList.size() < 1) {
                return msg;
            }
            // Names are written onto the link entities in place before they are copied into the
            // VO; a link whose goods can't be found stays in the list without a name.
            for (ActiveGiveGoodsLinkEntity link : goodsList) {
                GoodsInfoEntity giveGoods = _goodsService.getGoodsInfo(link.getGiveGoodsId(), link.getGiveGoodsType());
                if (giveGoods == null) {
                    continue;
                }
                link.setGiveGoodsName(giveGoods.getName());
            }
            BuyGiveActivity4WechatVO vo = new BuyGiveActivity4WechatVO(ainfo);
            vo.setBuyGoodsName(buyGoodsInfo.getName());
            vo.copyGoodsInfo(goodsList);
            msg.setData(vo);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
}
