/*
 * Serves two JSON POST endpoints that report on a shop organization's orders within a time window.
 * Both read a JSON request body, reject bad input with code -1 and the message 非法数据, and turn any
 * thrown exception into the system-error code with the exception's message. One endpoint pages
 * through finished, paid orders placed by WeChat customers and returns them as order views with a
 * total count. The other returns a payment subtotal and goods counts from the order services. It
 * takes its window either from the request or from a stored FetchMoneyDocsEntity record.
 */
package com.obbedex.webapi.module.mgr.fetchmoney.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.PayTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.common.response.ObjMsgResponse;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.eshopservice.common.constants.OrderPayStatusEnum;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.module.mgr.fetchmoney.entity.FetchMoneyDocsEntity;
import com.obbedex.webapi.module.mgr.fetchmoney.logic.IFetchMoneyDocsLogic;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.order.eshop.vo.OrgOrderView;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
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
 * Both endpoints require the permission mgr.fetchmoney.order.view and answer with code 0 and an
 * empty message when they succeed.
 */
@Path("/silasmgr/fetchmoney/order")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "提现单据管理")
public class FetchMoney4OrderController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(FetchMoney4OrderController.class);

	/**
	 * Used only to load the FetchMoneyDocsEntity whose start and end times replace the request's
	 * window in the stats endpoint.
	 */
	@Inject
	IFetchMoneyDocsLogic _fetchMoneyLogic;

	@Inject
	IOrgLogic _orgLogic;

	/**
	 * Supplies both the count and the page of the order query, and the payment subtotal in the
	 * stats endpoint.
	 */
	@Inject
	IShopOrderLogic _shopOrderLogic;

	/**
	 * Supplies the grouped goods statistics, one row per goods item with its count.
	 */
	@Inject
	IOrderProductLogic _orderProductLogic;

	/**
	 * 统计提现期内的订单
	 */
	@POST
	@Path("shopOrder/getlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "mgr.fetchmoney.order.view" })
	@PermissionName(value = "提现订单统计查看")
	public MsgResponse getOrderList(@Context HttpRequest request, //
			@HeaderParam("Authorization") String cookie, //
			String queryString) {
		// The response starts as a success and is overwritten on each failure path before
		// returning.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// getOrDefault returns the stored value itself, so the cast succeeds only when
			// pageSize is absent or an Integer; anything else ends in the catch block.
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			// Only shop organizations are accepted, and all four values are required; a missing
			// one returns -1 before any query runs.
			if (orgId == null || orgType == null || orgType != OrgTypeEnum.shop.getIndex() || startTime == null || endTime == null) {
				msg.setCode(-1L);
				msg.setMsg("非法数据");
				return msg;
			}
			// Both time bounds are strict, so with startTime 1000 and endTime 2000, orders created
			// at exactly 1000 or 2000 are left out. Ordering by id keeps pages stable between
			// requests.
			Wheres wheres = Wheres.where() //
					.equal("orgId", orgId) //
					.equal("progressStatus", OrderProgressEnum.FINISHED.getCode())
					.equal("payStatus", OrderPayStatusEnum.PAY_SUCCESS.getStatus())
					.equal("customerType", UserTypeEnum.weixin.getIndex()) // 只统计微信
					.gt("createTime", startTime) //
					.lt("createTime", endTime) //
					.orderAsc("id");
			// The count uses the same filter as the page query, so it gives the total across all
			// pages, not the size of this page.
			msg.setCount(_shopOrderLogic.getWhereCount(ShopOrderEntity.class, wheres));
			List<ShopOrderEntity> shopOrderList = _shopOrderLogic.findWhere(ShopOrderEntity.class, wheres, pageNum, pageSize);
			// Each entity becomes an OrgOrderView in the same ascending-id order.
			for (ShopOrderEntity shopOrder : shopOrderList) {
				OrgOrderView view = new OrgOrderView(shopOrder);
				msg.getData().add(view);
			}
			return msg;
		} catch (Exception e) {
			// Any failure, including JSON parsing, replaces the earlier success code.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			logger.error(e.getMessage(), e);
			return msg;
		}
	}



	/**
	 * 统计指定时间段内消耗卡券
	 */
	@POST
	@Path("shopOrder/stats")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value = { "mgr.fetchmoney.order.view" })
	@PermissionName(value = "提现单据统计查看")
	public MsgResponse getstatOrderList(@Context HttpRequest request, //
			@HeaderParam("Authorization") String cookie, //
			String queryString) {
		// The result is a single object rather than a list, holding the keys payment, buyTickets,
		// deductibleTickets and deductibleCoupons.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			Long fetchMoneyDocsId = queryObj.getLong("fetchMoneyDocsId");
			// Unlike the list endpoint, the time bounds are not checked here, because they may
			// come from a stored record.
			if (orgId == null || orgType == null || orgType != OrgTypeEnum.shop.getIndex()) {
				msg.setCode(-1L);
				msg.setMsg("非法数据");
				return msg;
			}
			// 基于提现期统计
			if (fetchMoneyDocsId == null) {
				// With no record id, both bounds must come from the request.
				if (startTime == null || endTime == null) {
					msg.setCode(-1L);
					msg.setMsg("非法数据");
					return msg;
				}
			} else {
				// An id that matches no record is rejected rather than falling back to the
				// request's bounds.
				FetchMoneyDocsEntity fetchMoneyDocs = (FetchMoneyDocsEntity) _fetchMoneyLogic.get(fetchMoneyDocsId);
				if (fetchMoneyDocs == null) {
					msg.setCode(-1L);
					msg.setMsg("非法数据");
					return msg;
				} else {
					// The stored period overrides any startTime and endTime sent in the request.
					startTime = fetchMoneyDocs.getStartTime();
					endTime = fetchMoneyDocs.getEndTime();
				}
			}
			JSONObject statObj = new JSONObject();
			// 支付小计
			ShopOrderEntity shopOrderPay = _shopOrderLogic.statOrderPayMoney(orgId, //
					UserTypeEnum.weixin, // 只统计微信
					PayTypeEnum.PAY_WEIXIN, //
					startTime, //
					endTime);
			// The stored payment is divided by 100, so 12345 becomes 123.45. When no row is
			// returned the value is the integer 0.
			if (shopOrderPay != null) {
				statObj.put("payment", (shopOrderPay.getPayment().longValue() * 1.0D) / 100D);
			} else {
				statObj.put("payment", 0);
			}

			// 购票小计
			List<OrderProductEntity> buyTicketList = _orderProductLogic.statTickt(UserWealthDoTypeEnum.buy, orgId, //
					orgType, //
					startTime, //
					endTime);
			// Each row is copied into a plain JSON object with goodsId, goodsType, goodsName and
			// count, which takes the row's stat count.
			List<JSONObject> buyTickets = Lists.newArrayList();
			for (OrderProductEntity ticket : buyTicketList) {
				JSONObject goodsTicket = new JSONObject();
				goodsTicket.put("goodsId", ticket.getGoodsId());
				goodsTicket.put("goodsType", ticket.getGoodsType());
				goodsTicket.put("goodsName", ticket.getGoodsName());
				goodsTicket.put("count", ticket.getStatCount());
				buyTickets.add(goodsTicket);

			}
			// An empty statistics list still produces an empty array under this key.
			statObj.put("buyTickets", buyTickets);

			// 抵扣的卡券小计
			List<OrderProductEntity> deductibleTicketList = _orderProductLogic.statTickt(UserWealthDoTypeEnum.deductible, orgId, //
					orgType, //
					startTime, //
					endTime);
			// Built the same way as the purchase list, from rows fetched with the deductible type.
			List<JSONObject> deductibleTickets = Lists.newArrayList();
			for (OrderProductEntity ticket : deductibleTicketList) {
				JSONObject goodsTicket = new JSONObject();
				goodsTicket.put("goodsType", ticket.getGoodsType());
				goodsTicket.put("goodsId", ticket.getGoodsId());
				goodsTicket.put("goodsName", ticket.getGoodsName());
				goodsTicket.put("count", ticket.getStatCount());
				deductibleTickets.add(goodsTicket);
			}
			statObj.put("deductibleTickets", deductibleTickets);

			// 抵扣的优惠券小计
			List<OrderProductEntity> deductibleCouponList = _orderProductLogic.statTickt(UserWealthDoTypeEnum.deductible, orgId, //
					orgType, //
					startTime, //
					endTime);
			// The rows come from the same deductible-type call with the same arguments as the list
			// above, mapped to the same four keys.
			List<JSONObject> deductibleCoupons = Lists.newArrayList();
			for (OrderProductEntity coupon : deductibleCouponList) {
				JSONObject goodsCoupon = new JSONObject();
				goodsCoupon.put("goodsName", coupon.getGoodsName());
				goodsCoupon.put("goodsId", coupon.getGoodsId());
				goodsCoupon.put("goodsType", coupon.getGoodsType());
				goodsCoupon.put("count", coupon.getStatCount());
				deductibleCoupons.add(goodsCoupon);
			}
			statObj.put("deductibleCoupons", deductibleCoupons);

			// The data is set only after every subtotal succeeds, so a failure part way through
			// returns no partial statistics.
			msg.setData(statObj);
			return msg;
		} catch (Exception e) {
			// The message is the exception's own text, which may be null for some exceptions.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			logger.error(e.getMessage(), e);
			return msg;
		}
	}

}
