/*
 * Serves the points shop for WeChat users of an organisation: one endpoint lists the goods that
 * can be bought with points, the other exchanges points for one of them. Both parse a JSON body,
 * call the points-goods link service and merge in product details from the inherited product
 * service, with coupons the only kind of goods that can be exchanged. An exchange holds two locks,
 * one per user and one per points item, so the stock check, the points check, the coupon grant,
 * the points deduction and the sale-count update run without overlap from another exchange on
 * either. Any exception becomes a system-error code in the returned message.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.pointseshop.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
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
import com.obbedex.mycommon.utils.TimeUtils;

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

/**
 * 积分商城商品管理
 */
@NettyController
@Path("/wechateshop/org/pointseshop")
@Produces(MediaType.APPLICATION_JSON)
public class PointsEshopController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(PointsEshopController.class);

    /**
     * Injected by Guice; the product, global-lock and operation-log services used below come from
     * the base controller.
     */
    @Inject
    IPointsGoodsLinkService _pointsGoodsLinkService;

    @Inject
    IUserWalletService _userWalletService;

    @Inject
    IUserCouponService _userCouponService;

    /**
     * 获取机构的积分兑换商品列表
     */
    @POST
    @Path("/goods/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getgoodsList(@Context HttpRequest request,
                                  @Context HttpResponse response,
                                  @HeaderParam("Authorization") String token,
                                  String queryString) {
        // Starts as success (code 0, empty message); the early returns and the catch block replace
        // it.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both orgId and orgType are required; a missing one returns a failure response built
            // fresh, not msg.
            if (orgId == null || orgType == null) {
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            List<PointsGoodsLinkEntity> goodsList = _pointsGoodsLinkService.getGoodsList(orgId, orgType);

            // A null list from the service is answered as success with an empty data list.
            if (goodsList == null) {
                return msg;
            }

            // Each link entity becomes a VO filled with its product details; an entry whose
            // product is not found is logged and skipped, so the returned list can be shorter than
            // goodsList.
            for (PointsGoodsLinkEntity pd : goodsList) {
                PointsGoodsLink4WechatVO vo = new PointsGoodsLink4WechatVO(pd);
                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pd.getGoodsId(), pd.getGoodsType());
                if (goodsInfo == null) {
                    logger.error("积分商城商品 {} {} is null", pd.getGoodsId(), pd.getGoodsType());
                    continue;
                }
                vo.copyGoodsInfo(goodsInfo);
                msg.getData().add(vo);
            }

        } catch (Exception e) {
            // VOs added before the exception stay in the data list, but the code marks the whole
            // response as a system error.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }

    /**
     * 积分兑换
     */
    @POST
    @Path("/exchange")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse Exchange(@Context HttpRequest request,
                                  @Context HttpResponse response,
                                  @HeaderParam("Authorization") String token,
                                  String queryString) {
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

            // The client IP is used only in the operation log written after a successful exchange.
            String userIp =  IpAddressUtil.getIpAddr(request);

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long pointGoodsId=queryObj.getLong("pointGoodsId");
            // Ids below 1 are rejected the same way as a missing id.
            if(pointGoodsId==null||pointGoodsId<1){
                return ListMsgResponse.FAIL(null, "请求参数错误");
            }

            // Locks are always taken user first, then goods, so every exchange acquires them in
            // the same order; the per-user lock keeps two exchanges from spending the same points,
            // the per-goods lock keeps two buyers from both passing the stock check.
            synchronized (_globalService.getLockObj(orgUser.getId() + "")) {
            synchronized (_globalService.getLockObj("pointsGoods_" + pointGoodsId)) {
                //同一时间只允许一个对积分的操作，同一商品同一时间只允许一个兑换操作

                PointsGoodsLinkEntity pointsGoods = _pointsGoodsLinkService.get(pointGoodsId);

                // Code -1 marks a missing points item, while -10 below marks a points item whose
                // product no longer exists; both show the same text.
                if (pointsGoods == null) {
                    msg.setCode(-1L);
                    msg.setMsg("商品不存在");
                    return msg;
                }

                GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pointsGoods.getGoodsId(), pointsGoods.getGoodsType());
                if (goodsInfo == null) {
                    msg.setCode(-10L);
                    msg.setMsg("商品不存在");
                    return msg;
                }

                // A null or non-positive limit means unlimited stock; with limit 10 and saleCount
                // 10 the request is refused, with saleCount 9 it goes on.
                if(pointsGoods.getLimitCount()!=null && pointsGoods.getLimitCount()>0)
                {
                    if( pointsGoods.getSaleCount()>=pointsGoods.getLimitCount()){
                        msg.setCode(-1L);
                        msg.setMsg("您来晚了，该商品已经没有了");
                        return msg;
                    }
                }

                UserWalletInfoEntity walletInfo=_userWalletService.getUserWallet(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());

                if(walletInfo==null){
                    msg.setCode(-10L);
                    msg.setMsg("您的积分不够");
                    return msg;
                }

                // A wallet with null points counts as empty; with 50 points and goods costing 80
                // the exchange is refused with -20.
                if(walletInfo.getPoints()==null||walletInfo.getPoints()<pointsGoods.getPoints()){
                    msg.setCode(-20L);
                    msg.setMsg("您的积分不够");
                    return msg;
                }

                // Only coupon goods are handled; any other goods type is refused with -20 after
                // all earlier checks have passed.
                if(pointsGoods.getGoodsType()== GoodsTypeEnum.coupon.getIndex()){

                    //如果是优惠券
                    UserCouponEntity userCoupon=_userCouponService.giveUserCoupon(orgUser.getId(),
                            UserTypeEnum.wechatUser4Org.getIndex(),
                            pointsGoods.getGoodsId(),
                            1,
                            msg);

                    // giveUserCoupon also receives msg and may set a code in it; on a null result
                    // the code and text are replaced here.
                    if(userCoupon==null){
                        msg.setCode(-20L);
                        msg.setMsg("兑换失败,请稍后再来");
                        return msg;
                    }

                    _doLogService.addDoLog(orgUser, userIp, AppLogReasons.PointsEshopLog.exchange,
                            new Object[]{orgUser.getId(),orgUser.getNickName(),orgUser.getMemberTel(),
                                    goodsInfo.getName(),
                                    TimeUtils.formatYMDHMSTime(System.currentTimeMillis())});

                    // Points are deducted by passing the negated price, e.g. 80 becomes -80.
                    _userWalletService.updatePoints(walletInfo,
                            pointsGoods.getPoints()*-1);

                    // The sale count is raised in memory and then saved, so the next exchange
                    // under the same lock sees the new value in its stock check.
                    pointsGoods.setSaleCount(pointsGoods.getSaleCount()+1);

                    _pointsGoodsLinkService.update(pointsGoods);

                    _pointsGoodsLinkService.addUseLog(orgUser,
                            pointsGoods,
                            goodsInfo.getName());
                }else{
                    msg.setCode(-20L);
                    msg.setMsg("该商品还未支持积分兑换,敬请期待!");
                    return msg;
                }
            }
            }
        } catch (Exception e) {
            // Steps done before the exception are not undone here; only the response is changed to
            // a system error.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }
}
