/*
 * Serves a POST endpoint that totals, per courier, the shop products bought in orders tied to a
 * courier order within an audit-time range. It checks that both times are present and that the
 * organisation resolves as a shop. It then builds a filter and has the order-product mapper return
 * rows already grouped by courier, goods and pay type. Each row is joined with the courier's user
 * record and turned into a CourierGoodsStatsVO that is appended to the list response.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.user.entity.CourierUserEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.mgr.statistics.vo.CourierGoodsStatsVO;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.courierorder.logic.ICourierOrderLogic;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.webbase.module.user.courier.logic.ICourierUserLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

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
 * The method path below is appended to this class path, giving
 * .../order3/shop/orderproduct4CourierUser.
 */
@Path("/silasmgr/courier/statistics/order3")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "快递员统计")
public class CourierStatisticsController3 extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(CourierStatisticsController3.class);
	@Inject
	ICourierOrderLogic _courierOrderLogic;
	@Inject
	IOrderProductLogic _orderProductLogic;

	@Inject
	IOrgLogic _orgLogic;

	@Inject
	IGoodsLogic _goodsLogic;

	@Inject
	ICourierUserLogic _courierUserLogic;

	/**
	 * 快递员的商品统计
	 */
	@POST
	@Path("shop/orderproduct4CourierUser")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mwsp.supplyGoodsDocs.driver.view")
	@PermissionName("快递员统计")
	public MsgResponse orderproduct4CourierUser(@Context HttpRequest req,
                                                         @HeaderParam("Authorization") String cookie, String jsonString) {
		// The response starts as a success (code 0, empty message); only the validation branches
		// and the catch block change the code.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			logger.info("jsonString:{}", jsonString);
			JSONObject queryObj = JSONObject.parseObject(jsonString);

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			Long startAuditTime = queryObj.getLong("startAuditTime");
			Long endAuditTime = queryObj.getLong("endAuditTime");
			// Both bounds of the audit-time range are required. They are passed straight to the
			// mapper rather than added to the Wheres filter.
			if(startAuditTime==null || endAuditTime == null){
				msg.setCode(-1L);
				msg.setMsg("请选择开始时间");
				return msg;
			}
			// The org must resolve to an entity and its type must be the shop type; any other org
			// type gets the parameter error even if it exists.
			OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType,orgId, true);
			if(orgInfo==null || orgType!= OrgTypeEnum.shop.getIndex()){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
			Integer userDoType = UserWealthDoTypeEnum.buy.getIndex();
			// Only product-type goods bought by users count, and the two gt(...,0) terms keep just
			// the lines already assigned to a courier order and a courier.
			Wheres where = Wheres.where()
					.equal("orgId",orgId)
					.equal("orgType",orgType)
					.equal("goodsType",goodsType)
					.equal("userDoType",userDoType)
					.gt("courierOrderId",0)
					.gt("courierId",0)
					.orderDesc("orderCode");

			// Rows come back grouped by courier, goods id, goods type and pay type with count
			// summed. A courier who sold one item under two pay types yields two rows, e.g. counts
			// 3 and 2 rather than one row of 5.
			List<OrderProductEntity>  orderProductList = _orderProductLogic.getDaoMapper().
					orderProductStats4Courier2(where,
							"tt.courier_id as courierId,sum(tt.count) as count," +
									"tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName,tt.pay_type as payType","group by tt.courier_id,tt.goods_id,tt.goods_type,tt.pay_type",startAuditTime, endAuditTime);
			for(OrderProductEntity orderPd : orderProductList){

				// There is one courier lookup per row with no caching, so a courier is fetched
				// again for each of its goods rows.
				CourierUserEntity courierUser = (CourierUserEntity)_courierUserLogic.get(orderPd.getCourierId());
				// A row whose courier does not resolve is logged and left out, and the rest of the
				// response is still built.
				if(courierUser==null) {
					logger.error("快递员{}不存在",orderPd.getCourierId());
					continue;
				}

				CourierGoodsStatsVO vo = new CourierGoodsStatsVO();
				vo.setCourierId(courierUser.getId());

				vo.setCourierName(courierUser.getUserName());
				vo.setCourierTelephone(courierUser.getMobile());
				vo.setGoodsId(orderPd.getGoodsId());
				vo.setGoodsType(orderPd.getGoodsType());
				vo.setGoodsName(orderPd.getGoodsName());
				vo.setGoodsCount(orderPd.getCount());
				vo.setPayType(orderPd.getPayType());
				msg.getData().add(vo);
			}

		} catch (Exception e) {
			// Any exception becomes the system-error code with the exception message; rows already
			// added stay in the data list.
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}




}
