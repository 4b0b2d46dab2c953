/*
 * Serves a POST endpoint that lists a corporation's shops near a point for a WeChat user. The
 * Authorization header is checked first. The JSON body's optional lat, lng and radius are then
 * read, the corp's shops are loaded and filtered by distance through IShopService, and each
 * remaining shop is wrapped in a Shop4WechatVO on a ListMsgResponse. Any exception gives a
 * system-error code instead of a partial list.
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

    @Inject
    IShopService _shopService;

    /**
     * 搜索附近店铺
     * @param request
     * @param response
     * @param dataJson
     * @param token
     * @return
     */
    @POST
    @Path("/getShopList")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getShopList(
            final @Context HttpRequest request, final @Context HttpResponse response,
            String dataJson,
            @HeaderParam("Authorization") String token) {
        // Code 0 and an empty message are preset, so a request that reaches the end without
        // throwing returns them; the catch overwrites both.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            final OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            // A null user ends the request with msg as the token check left it, before the body is
            // logged or parsed.
            if (orgUser == null) {
                return msg;
            }

            logger.info(dataJson);
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Double lat = queryObj.getDouble("lat");
            Double lng = queryObj.getDouble("lng");
            Double radius = queryObj.getDouble("radius");
            // A missing radius defaults to 500000.0, in whatever unit getNearShops2 compares
            // against; lat and lng get no default.
            if (radius == null) {
                radius = 500000.0;
            }
            List<ShopInfoEntity> shopList = _shopService.getCorpShops(orgUser.getCorpId(), 0);
            // Degrees are scaled by GeoUtils.SCALE and rounded to a long, e.g. lat 31.2 becomes
            // Math.round(31.2 * GeoUtils.SCALE); a missing coordinate is passed on as null rather
            // than zero.
            List<ShopInfoEntity> shopList2 = _shopService.getNearShops2(shopList,
                    lat == null ? null : Math.round(lat * GeoUtils.SCALE),
                    lng == null ? null : Math.round(lng * GeoUtils.SCALE),
                    radius);
            for (ShopInfoEntity shop : shopList2) {
                final Shop4WechatVO vo = new Shop4WechatVO(shop);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
