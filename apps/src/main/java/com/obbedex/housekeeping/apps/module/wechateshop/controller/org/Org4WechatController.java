/*
 * Gives WeChat users of an organisation two endpoints: a list of their corporation's shops
 * filtered by distance from a given point, and a way to drop one corporation's record from the
 * corporation service's cache. Each checks the Authorization token first, then parses the JSON
 * body and answers with a ListMsgResponse whose code starts at 0. Any exception is logged and
 * turned into the system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.org;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.org.Shop4WechatVO;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.service.IShopService;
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
@Path("/wechateshop/org")
@Produces(MediaType.APPLICATION_JSON)
public class Org4WechatController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(Org4WechatController.class);

    /**
     * Injected by Guice; the token check and base response handling come from the base controller.
     */
    @Inject
    IShopService _shopService;

    @Inject
    ICorpInfoService _corpInfoService;

    @POST
    @Path("/getShopList")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getShopList(@Context HttpRequest request,
                           @Context HttpResponse response,
                           String dataJson,
                           @HeaderParam("Authorization") String token) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The token check writes its own code and message into msg; a null user means msg is
            // returned exactly as the check left it.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }


            logger.info(dataJson);
            JSONObject queryObj = JSONObject.parseObject(dataJson);

            Double lat = queryObj.getDouble("lat");
            Double lng = queryObj.getDouble("lng");
            Double radius = queryObj.getDouble("radius");

            // Without a radius in the body, 500000 is used, in whatever unit getNearShops2 takes.
            if (radius == null) {
                radius=500000d;
            }

            // Shops are always taken from the calling user's own corporation, not from any id in
            // the body.
            List<ShopInfoEntity> shopList =
                    _shopService.getCorpShops(orgUser.getCorpId(), 0);

            // Coordinates are scaled by GeoUtils.SCALE and rounded to long before filtering; a
            // missing lat or lng is passed on as null rather than rejected.
            List<ShopInfoEntity> shopList2 = _shopService.getNearShops2(shopList,
                    lat == null ? null : Math.round(lat * GeoUtils.SCALE),
                    lng == null ? null : Math.round(lng * GeoUtils.SCALE),
                    radius);

            // Each shop left after the distance filter is wrapped in a VO in the order
            // getNearShops2 returns it.
            for (ShopInfoEntity shop : shopList2) {
                Shop4WechatVO vo = new Shop4WechatVO(shop);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }


    @POST
    @Path("/cleanCorpCache")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse cleanCorpCache(@Context HttpRequest request,
                                 @Context HttpResponse response,
                                 String dataJson,
                                 @HeaderParam("Authorization") String token) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            logger.info(dataJson);
            JSONObject queryObj = JSONObject.parseObject(dataJson);

            // The corporation id comes from the request body, not from the caller's own
            // corporation.
            Long corpId = queryObj.getLong("corpId");

            CorpInfoEntity corpInfo=_corpInfoService.get(corpId);

            // An unknown id is answered with -1 and nothing is removed from the cache.
            if(corpInfo==null){
                msg.setCode(-1L);
                msg.setMsg("公司不存在");
                return msg;
            }

            // Only the cached copy is dropped; the next lookup of this corporation will have to
            // load it again.
            _corpInfoService.delFromCache(corpInfo);
        } catch (Exception e) {
            // Any failure, including a bad body, is logged and answered with the system-error
            // code.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
