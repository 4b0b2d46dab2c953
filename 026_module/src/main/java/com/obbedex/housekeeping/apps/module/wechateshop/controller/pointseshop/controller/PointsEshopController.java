/*
 * Serves two JSON POST endpoints of an organisation's points shop for WeChat users: one lists the
 * goods offered for points, and the other exchanges points for one good. Both parse the request
 * body as a JSON object and start from a response with code 0 and an empty message. Both turn any
 * thrown exception into the system-error code. The listing joins each points-shop link with its
 * product record through the inherited product service. The exchange checks the token, takes two
 * nested locks, runs its checks in order, and only then grants a coupon and writes the wallet, the
 * link's sale count and a use log.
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
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 微信积分商城
*/
@NettyController
@Path("/wechateshop/org/pointseshop")
@Produces(MediaType.APPLICATION_JSON)
public class PointsEshopController extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(PointsEshopController.class);

	/**
	 * Injected by Guice; the link service is used by both endpoints, while the wallet and coupon
	 * services are used only by the exchange.
	 */
	@Inject
	IPointsGoodsLinkService _pointsGoodsLinkService;
	@Inject
	IUserWalletService _userWalletService;
	@Inject
	IUserCouponService _userCouponService;

	/**
	 * Reads no token, although the Authorization header is received. Both orgId and orgType must
	 * be present or the call fails with a parameter error. A null list from the service yields
	 * success with empty data.
	 */
	@POST
	@Path("/goods/getlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getgoodsList(@Context HttpRequest request, @Context HttpResponse response,
									@HeaderParam("Authorization") String token,String queryString){
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			if (orgId == null || orgType == null) {
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}
			List<PointsGoodsLinkEntity> goodsList = _pointsGoodsLinkService.getGoodsList(orgId,orgType);
			if (goodsList == null) {
				return msg;
			}
			for (PointsGoodsLinkEntity pd : goodsList) {
				PointsGoodsLink4WechatVO vo = new PointsGoodsLink4WechatVO(pd);
				// Links whose product lookup returns null are logged and left out, so data can
				// hold fewer items than the service returned: three links with one missing product
				// yield two items.
				GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pd.getGoodsId(),pd.getGoodsType());
				if (goodsInfo == null) {
					logger.error("积分商城商品 {} {} is null",pd.getGoodsId(),pd.getGoodsType());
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
			return msg;
		}
	}

	/**
	 * Success is code 0 with an empty message and empty data. Each rejection returns a negative
	 * code: -1 for a missing link or a sold-out good, -10 for a missing product or wallet, and -20
	 * for too few points, an unsupported type or a failed coupon grant.
	 */
	@POST
	@Path("/exchange")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse Exchange(@Context HttpRequest request, @Context HttpResponse response,
								@HeaderParam("Authorization") String token, String queryString){
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// When the token check returns null, msg is returned as it then stands, so whatever
			// that helper set on it reaches the client.
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long pointGoodsId = queryObj.getLong("pointGoodsId");
			// Ids below 1 are rejected as well as a missing one.
			if (pointGoodsId == null || pointGoodsId < 1){
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}
			// Per-user lock keyed by the user id as a string. It serialises one user's exchanges
			// so the points check and the deduction below see the same balance. An outer lock keyed
			// by the goods id serialises exchanges of the same good across users, so the sold-out
			// check and the sale count increment stay consistent.
			synchronized(_globalService.getLockObj("pointsGoods_" + pointGoodsId)) {
			synchronized(_globalService.getLockObj(orgUser.getId()+"")) {
				PointsGoodsLinkEntity pointsGoods = _pointsGoodsLinkService.get(pointGoodsId);
				if (pointsGoods == null){
					msg.setCode(-1L);
					msg.setMsg("商品不存在");
					return msg;
				}
				GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pointsGoods.getGoodsId(),pointsGoods.getGoodsType());
				if (goodsInfo == null) {
					msg.setCode(-10L);
					msg.setMsg("商品不存在");
					return msg;
				}
				// A null or non-positive limit means no cap. With a limit of 10, a sale count of
				// 10 rejects the exchange, while 9 lets one more through.
				if (pointsGoods.getLimitCount() != null && pointsGoods.getLimitCount() > 0  && pointsGoods.getSaleCount() >= pointsGoods.getLimitCount()) {
					msg.setCode(-1L);
					msg.setMsg("您来晚了，该商品已经没有了");
					return msg;
				}
				UserWalletInfoEntity walletInfo = _userWalletService.getUserWallet(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
				if (walletInfo == null ){
					msg.setCode(-10L);
					msg.setMsg("您的积分不够");
					return msg;
				}
				// A null balance counts as too few points; a balance equal to the price is
				// accepted.
				if (walletInfo.getPoints() == null || walletInfo.getPoints() < pointsGoods.getPoints()) {
					msg.setCode(-20L);
					msg.setMsg("您的积分不够");
					return msg;
				}
				//todo 待后续开发
				if (pointsGoods.getGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
					msg.setCode(-20L);
					msg.setMsg("该商品还未支持积分兑换,敬请期待!");
					return msg;
				}
				// The coupon is granted before any deduction, so a null result leaves the wallet
				// and the sale count untouched.
				UserCouponEntity userCoupon = _userCouponService.giveUserCoupon(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), pointsGoods.getGoodsId(), pointsGoods.getGoodsType());
				if (userCoupon == null) {
					msg.setCode(-20L);
					msg.setMsg("兑换失败,请稍后再来");
					return msg;
				}
				// A balance of 500 and a price of 200 leaves 300. The sale count then rises by one
				// and a use log with the product name is written, all while both locks are held.
				walletInfo.setPoints(walletInfo.getPoints() - pointsGoods.getPoints());
				_userWalletService.update(walletInfo);
				pointsGoods.setSaleCount(pointsGoods.getSaleCount() + 1);
				_pointsGoodsLinkService.update(pointsGoods);
				_pointsGoodsLinkService.addUseLog(orgUser,pointsGoods,goodsInfo.getName());
			}
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
}
