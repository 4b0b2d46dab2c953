/*
 * Serves the points shop for WeChat users of an organization: one endpoint lists the goods an
 * organization offers for points, and the other exchanges a user's points for one of those goods.
 * Both read a JSON body and start from a response with code 0 and an empty message. Any exception
 * that escapes sets the system-error code and message. The exchange endpoint checks the token
 * first. Then, under locks on the user and on the goods, it checks stock, wallet points and goods
 * type, gives a coupon, and only after that deducts points, raises the sale count and writes a use
 * log.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.pointseshop.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.pointseshop.vo.PointsGoodsLink4WechatVO;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.PointsGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.points.service.IPointsGoodsLinkService;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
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

/**
 * 积分兑换商城
 */
@NettyController
@Path("/wechateshop/org/pointseshop")
@Produces("application/json")
public class PointsEshopController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(PointsEshopController.class);

    /**
     * Resolves points-goods links by organization and by id, and persists sale counts and exchange
     * logs.
     */
    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;

    @Inject
    IUserWalletService _userWalletService;

    @Inject
    IUserCouponService _userCouponService;

    /**
     * 获得商圈兑换商品列表
     */
    @POST
    @Path("/goods/getlist")
    @Produces("application/json")
    public MsgResponse getgoodsList(@Context HttpRequest request,
                                    @Context HttpResponse response,
                                    @HeaderParam("Authorization") String token,
                                    String queryString) {
        // Code 0 with an empty message marks success, and the list stays empty unless goods are
        // added below.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // A body that is not valid JSON throws here and ends in the system-error response.
            JSONObject queryObj = JSONObject.parseObject(queryString);

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both orgId and orgType are required; if either is missing, the parameter error is
            // returned before any service is called.
            if (orgId == null || orgType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            List<PointsGoodsLinkEntity> goodsList = _pointsGoodsLinkService.getGoodsList(orgId, orgType);

            // A null list from the service is answered as success with an empty list.
            if (goodsList == null) {
                return msg;
            }

            for (PointsGoodsLinkEntity pd : goodsList) {
                PointsGoodsLink4WechatVO vo = new PointsGoodsLink4WechatVO(pd);
                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pd.getGoodsId(), pd.getGoodsType());
                // A link whose goods details no longer resolve is logged and skipped, so the
                // returned list can be shorter than the link list.
                if (goodsInfo == null) {
                    logger.error("积分商城商品 {} {} is null", pd.getGoodsId(), pd.getGoodsType());
                    continue;
                }
                vo.copyGoodsInfo(goodsInfo);
                msg.getData().add(vo);
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /**
     * 兑换
     */
    @POST
    @Path("/exchange")
    @Produces("application/json")
    public MsgResponse Exchange(@Context HttpRequest request,
                                @Context HttpResponse response,
                                @HeaderParam("Authorization") String token,
                                String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // When the token does not identify a user, msg, which the check was given, is returned
            // as it stands.
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long pointGoodsId = queryObj.getLong("pointGoodsId");
            // Ids below 1 are rejected along with a missing id.
            if (pointGoodsId == null || pointGoodsId < 1) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            // The lock is keyed on the user id as a string, so one user's exchanges run one at a
            // time, and a second lock on the goods id makes different users' exchanges of the same
            // goods run one at a time through the limit check.
            synchronized (_globalService.getLockObj(orgUser.getId() + "")) {
            synchronized (_globalService.getLockObj("pointsGoods_" + pointGoodsId)) {

                // The goods row is read inside both locks, so the sale count checked below is the
                // same one this thread increments.
                PointsGoodsLinkEntity pointsGoods = (PointsGoodsLinkEntity) _pointsGoodsLinkService.get(pointGoodsId);
                if (pointsGoods == null) {
                    msg.setCode(-1L);
                    msg.setMsg("商品不存在");
                    return msg;
                }

                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pointsGoods.getGoodsId(), pointsGoods.getGoodsType());
                if (goodsInfo == null) {
                    // Code -10 separates a link whose underlying goods are missing from a link
                    // that does not exist at all (-1).
                    msg.setCode(-10L);
                    msg.setMsg("商品不存在");
                    return msg;
                }

                // A null or non-positive limit means unlimited. For example, limit 10 with
                // saleCount 10 is rejected, and saleCount 9 lets the exchange go on.
                if (pointsGoods.getLimitCount() != null && pointsGoods.getLimitCount() > 0 && pointsGoods.getSaleCount() >= pointsGoods.getLimitCount()) {
                    msg.setCode(-1L);
                    msg.setMsg("您来晚了，该商品已经没有了");
                    return msg;
                }

                // The wallet is looked up under the WeChat-user-of-org user type, and a missing
                // wallet is answered as not enough points.
                UserWalletInfoEntity walletInfo = _userWalletService.getUserWallet(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
                if (walletInfo == null) {
                    msg.setCode(-10L);
                    msg.setMsg("您的积分不够");
                    return msg;
                }

                // The check is strictly less than. For example, 80 points against goods priced 100
                // fails with -20, and exactly 100 passes.
                if (walletInfo.getPoints() == null || walletInfo.getPoints() < pointsGoods.getPoints()) {
                    msg.setCode(-20L);
                    msg.setMsg("您的积分不够");
                    return msg;
                }

                // Only coupon goods can be exchanged. This check comes after the points checks, so
                // a user short of points who asks for non-coupon goods is told about the points.
                if (pointsGoods.getGoodsType().intValue() != GoodsTypeEnum.coupon.getIndex()) {
                    msg.setCode(-20L);
                    msg.setMsg("该商品还未支持积分兑换,敬请期待!");
                    return msg;
                }

                // One coupon for the linked goods id is given, with msg passed along. A null
                // result ends the exchange before any points are deducted.
                UserCouponEntity userCoupon = _userCouponService.giveUserCoupon(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(),
                        pointsGoods.getGoodsId(), null, 1, msg);
                if (userCoupon == null) {
                    msg.setCode(-20L);
                    msg.setMsg("兑换失败,请稍后再来");
                    return msg;
                }

                // Points are deducted by passing the negated price, e.g. 100 becomes -100. These
                // writes happen after the coupon exists and inside the locks, so concurrent
                // exchanges of the same goods cannot lose a sale count increment.
                _userWalletService.updatePoints(walletInfo, pointsGoods.getPoints()*-1);
                pointsGoods.setSaleCount(pointsGoods.getSaleCount()+1);
                _pointsGoodsLinkService.update(pointsGoods);
                _pointsGoodsLinkService.addUseLog(orgUser, pointsGoods, goodsInfo.getName());
            }
            }

            // On success, code 0, an empty message and no data are returned.
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

}
