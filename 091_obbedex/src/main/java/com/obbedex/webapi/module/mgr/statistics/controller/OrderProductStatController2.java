/*
 * Serves five POST endpoints that report statistics on finished-order products for one shop
 * organization over a time window. Each handler follows the same path: parse the JSON body, reject
 * a missing start time or a non-shop organization, build a Wheres filter, store that filter's
 * record count, then run a grouped query through the order-product DAO with its own select list
 * and group-by clause. Each aggregated row is then resolved to its organization. In four of the
 * handlers, the row's goods entity is also checked by concrete class before the row becomes a JSON
 * object in the list response. Rows that fail a lookup or check are logged and dropped; they do
 * not fail the request.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.product.entity.GoodsInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.wealth.ticket.entity.OrgTicketEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IOrderProductLogic;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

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
 * Base route: the handler paths below are appended to it, e.g.
 * /silasmgr/statistic/orderproduct2/shop/orderproduct. All handlers share one permission key, so a
 * single grant opens every report here.
 */
@Path("/silasmgr/statistic/orderproduct2")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class OrderProductStatController2 extends ApiBaseController {

	

	protected static final Logger logger = LoggerFactory.getLogger(OrderProductStatController2.class);


	@Inject
    private	IShopOrderLogic _shopOrderLogic;
	/**
	 * Supplies both the record count for a filter and the DAO mapper that runs the grouped
	 * statistics query.
	 */
	@Inject
	private IOrderProductLogic _orderProductLogic;	
	/**
	 * Resolves an aggregated row's org type and id into the org record whose type, name and id go
	 * into the output; a null result drops the row.
	 */
	@Inject
    IOrgLogic _orgLogic;
	
	/**
	 * Loads the goods entity behind a row so the handlers can check its concrete class (product or
	 * ticket) and its flags.
	 */
	@Inject
    IGoodsLogic _goodsLogic;
	
	
	/**
	 * Reports bought items per goods, goods type, pay type and day, giving quantity, summed unit
	 * price and line count. goodsType and isRecycled from the request narrow the filter further.
	 * This handler does no goods lookup, so rows of any goods class are returned.
	 */
	@POST
 	@Path("/shop/orderproduct")
 	@Produces(MediaType.APPLICATION_JSON)
 	@RequiresPermissions("statistics.order.product.view")
 	@PermissionName("订单产品的统计")
 	public MsgResponse shopOrderProductOnCorp(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		
		// Starts as success (code 0, empty message). Validation branches overwrite the code with
		// -1 and the catch block with the system error code; the same object is returned in every
		// case.
		ListMsgResponse msg = new ListMsgResponse();
 		msg.setCode(0L);
 		msg.setMsg("");
 		
 		try{
 			JSONObject queryObj = JSONObject.parseObject(queryString);
 			PlatformUserEntity loginUser = getUserByToken(cookie);
 			// checkLogin receives the response object, and on failure that object is returned as
 			// it stands, before any query.
 			if(!checkLogin(loginUser, msg)){
 				return msg;
 			}
 			
 			// The cast needs the JSON value to already be an Integer; fastjson yields a Long for
 			// numbers beyond int range, which makes the cast throw and turns the reply into the
 			// system-error response.
 			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			// Of the two time bounds only the start is required; endTime may be absent.
			if(startTime == null) {
 				msg.setCode(-1L);
 				msg.setMsg("请选择开始时间");
 				return msg;
 			}
			// Only shop organizations are accepted; any other orgType, or a missing org id or
			// type, returns -1 before any query runs.
			if(orgId == null || orgType == null 
					|| orgType != OrgTypeEnum.shop.getIndex()) {
				msg.setCode(-1L);
 				msg.setMsg("参数错误");
 				return msg;
			}
			// When absent from the body, goodsType and isRecycled are null and go into the
			// filter's equal conditions as null.
			Integer goodsType = queryObj.getInteger("goodsType");
			// Fixed to the buy action, so only purchases are counted here.
			Integer userDoType=UserWealthDoTypeEnum.buy.getIndex();
			Integer isRecycled = queryObj.getInteger("isRecycled");
			// Both time bounds are strict: a record created exactly at startTime or endTime falls
			// outside the window.
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("userDoType", userDoType)
					.equal("goodsType", goodsType)
					.equal("isRecycled", isRecycled)
					.lt("createTime", endTime)
					.gt("createTime", startTime).orderDesc("orgId");
			
			// Counts matching order-product records, not grouped rows, so it can exceed the number
			// of entries in data; e.g. ten records of one goods on one day give count 10 but one
			// data entry.
			msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));
			// statistics per goods, pay type and day
			List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where, 
					"tt.org_id as orgId"
					+ ",tt.org_type as orgType"
					+ ",sum(tt.count) as count"
					+ ",tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName"
							+ ",tt.pay_type as payType"
							+ ",sum(tt.price) as price"
							+ ",count(tt.order_code) as statCount"
							+ ",tt.create_time as createTime",
							"group by tt.goods_id,tt.goods_type,tt.pay_type,DATE(FROM_UNIXTIME(tt.create_time/1000))",
							OrderProgressEnum.FINISHED.getCode());
			
			// create_time is divided by 1000 before FROM_UNIXTIME, so it is treated as
			// milliseconds and all records of one calendar day share a group. Here price is a sum
			// of unit prices, not price × count: lines (5, count 3) and (5, count 1) give price 10
			// and goodsCount 4.
			for(OrderProductEntity orderPd:orderProductList){
				
				// Rows without an org id or type cannot be resolved to an organization and are
				// skipped without a log entry.
				if(orderPd.getOrgId()==null||orderPd.getOrgType()==null){
					continue;
				}
				OrgInfoEntity orgInfo=_orgLogic.getOrgInfo(orderPd.getOrgType(), orderPd.getOrgId(), true);
				if(orgInfo == null) {
					// Dropped rows shrink data but not the count stored earlier.
					logger.error("have not org: {} {}",orderPd.getOrgType(),orderPd.getOrgId());
					continue;
				}
				JSONObject obj = new  JSONObject();
				obj.put("goodsId", orderPd.getGoodsId());
				obj.put("goodsType", orderPd.getGoodsType());
				obj.put("goodsName", orderPd.getGoodsName());
				obj.put("payType", orderPd.getPayType());
				obj.put("price", orderPd.getPrice());
				obj.put("goodsCount", orderPd.getCount());
				obj.put("orderCount", orderPd.getStatCount());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());
				obj.put("orgId", orgInfo.getId());
				// createTime is not aggregated, so it is a millisecond timestamp from within that
				// day's group, not the start of the day.
				obj.put("createTime", orderPd.getCreateTime());
				msg.getData().add(obj);
			}
	 		
 		}catch(Exception e){
 			// Any exception, including a body that fails to parse, is reported with the system
 			// error code and the exception's message; rows already added to data stay in the
 			// response.
 			logger.error(e.getMessage(),e);
 			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
 			msg.setMsg(e.getMessage());
 		}
 		return msg;
 	}
	
	
	/**
	 * Reports bought products with recyclable packaging per goods, goods type, pay type and action
	 * over the whole window, with no per-day split.
	 */
	@POST
 	@Path("/shop/orderproduct4Barrel")
 	@Produces(MediaType.APPLICATION_JSON)
 	@RequiresPermissions("statistics.order.product.view")
 	@PermissionName("订单产品的统计")
 	public MsgResponse shopOrderProductOnCorp4Barrel(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		
		ListMsgResponse msg = new ListMsgResponse();
 		msg.setCode(0L);
 		msg.setMsg("");
 		
 		try{
 			JSONObject queryObj = JSONObject.parseObject(queryString);
 			
 			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if(startTime == null) {
 				msg.setCode(-1L);
 				msg.setMsg("请选择开始时间");
 				return msg;
 			}
			if(orgId == null || orgType == null 
					|| orgType != OrgTypeEnum.shop.getIndex()) {
				msg.setCode(-1L);
 				msg.setMsg("参数错误");
 				return msg;
			}
			// Goods type and the recycle flag are fixed here, so the request's goodsType and
			// isRecycled fields play no part.
			Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
			Integer userDoType=UserWealthDoTypeEnum.buy.getIndex();
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("userDoType", userDoType)
					.equal("goodsType", goodsType)
					.equal("isRecycled", 1)
					.lt("createTime", endTime)
					.gt("createTime", startTime).orderDesc("orgId");
			
			msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));
			// money weights unit price by quantity: lines (price 5, count 3) and (price 5, count
			// 1) give money 20. statCount counts lines without DISTINCT, so one order with two
			// lines of the same goods in a group counts twice.
			List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where, 
					"tt.org_id as orgId"
					+ ",tt.org_type as orgType"
					+ ",sum(tt.count) as count"
					+ ",tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName"
							+ ",tt.pay_type as payType,"
									+ "tt.user_do_type as userDoType,sum(tt.price*tt.count) as money"
							+ ",count(tt.order_code) as statCount",
							"group by tt.goods_id,tt.goods_type,tt.pay_type,tt.user_do_type",
							OrderProgressEnum.FINISHED.getCode());
			
			for(OrderProductEntity orderPd:orderProductList){
				
				if(orderPd.getOrgId()==null||orderPd.getOrgType()==null){
					continue;
				}
				OrgInfoEntity orgInfo=_orgLogic.getOrgInfo(orderPd.getOrgType(), orderPd.getOrgId(), true);
				if(orgInfo == null) {
					logger.error("have not org: {} {}",orderPd.getOrgType(),orderPd.getOrgId());
					continue;
				}
				// Cross-checks against the current goods record: the row survives only if the
				// goods is an OrgProductEntity whose own isRecycled flag is non-zero, whatever the
				// flag stored on the order line.
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(orderPd.getGoodsType(), orderPd.getGoodsId(),true);
				if(goodsInfo==null){
					logger.error("产品信息错误:{} {} is null",orderPd.getGoodsType(),orderPd.getGoodsId());
					continue;
				}
				if(goodsInfo instanceof OrgProductEntity){
					OrgProductEntity productInfo=(OrgProductEntity)goodsInfo;
					if(productInfo.getIsRecycled()==0){
						logger.error("产品信息错误:{} {} {} 不需要回收包装",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
						continue;
					}
					
					// The filter already limits userDoType to buy, so this drops only rows whose
					// grouped action differs from the buy index.
					if(orderPd.getUserDoType()!=UserWealthDoTypeEnum.buy.getIndex()){
						logger.error("产品:{} {} {} 不是被购买的",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
						continue;
					}
					
				}else{
					logger.error("产品信息错误:{} {} {} 不是桶装水",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
					continue;
				}
				JSONObject obj = new  JSONObject();
				obj.put("goodsId", orderPd.getGoodsId());
				obj.put("goodsType", orderPd.getGoodsType());
				obj.put("goodsName", orderPd.getGoodsName());
				obj.put("payType", orderPd.getPayType());
				obj.put("money", orderPd.getMoney());
				obj.put("goodsCount", orderPd.getCount());
				obj.put("orderCount", orderPd.getStatCount());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());
				obj.put("orgId", orgInfo.getId());
				msg.getData().add(obj);
			}
	 		
 		}catch(Exception e){
 			logger.error(e.getMessage(),e);
 			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
 			msg.setMsg(e.getMessage());
 		}
 		return msg;
 	}
	
	
	
	/**
	 * Mirror of the recyclable report for non-recyclable products: the filter fixes isRecycled at
	 * 0, and the goods record must also have isRecycled 0. statCount uses DISTINCT order codes, so
	 * an order counts once per group however many lines it has.
	 */
	@POST
 	@Path("/shop/orderproduct4isRecycled")
 	@Produces(MediaType.APPLICATION_JSON)
 	@RequiresPermissions("statistics.order.product.view")
 	@PermissionName("订单产品的统计")
 	public MsgResponse shopOrderProductOnCorp4isRecycled(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		
		ListMsgResponse msg = new ListMsgResponse();
 		msg.setCode(0L);
 		msg.setMsg("");
 		
 		try{
 			JSONObject queryObj = JSONObject.parseObject(queryString);
 			
 			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if(startTime == null) {
 				msg.setCode(-1L);
 				msg.setMsg("请选择开始时间");
 				return msg;
 			}
			if(orgId == null || orgType == null 
					|| orgType != OrgTypeEnum.shop.getIndex()) {
				msg.setCode(-1L);
 				msg.setMsg("参数错误");
 				return msg;
			}
			Integer goodsType = GoodsTypeEnum.orgProduct.getIndex();
			Integer userDoType=UserWealthDoTypeEnum.buy.getIndex();
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("userDoType", userDoType)
					.equal("goodsType", goodsType)
					.equal("isRecycled", 0)
					.lt("createTime", endTime)
					.gt("createTime", startTime).orderDesc("orgId");
			
			msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));
			List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where, 
					"tt.org_id as orgId"
					+ ",tt.org_type as orgType"
					+ ",sum(tt.count) as count"
					+ ",tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName"
							+ ",tt.pay_type as payType,"
									+ "tt.user_do_type as userDoType,sum(tt.price*tt.count) as money"
							+ ",count(DISTINCT tt.order_code) as statCount",
							"group by tt.goods_id,tt.goods_type,tt.pay_type,tt.user_do_type",
							OrderProgressEnum.FINISHED.getCode());
			
			for(OrderProductEntity orderPd:orderProductList){
				
				if(orderPd.getOrgId()==null||orderPd.getOrgType()==null){
					continue;
				}
				OrgInfoEntity orgInfo=_orgLogic.getOrgInfo(orderPd.getOrgType(), orderPd.getOrgId(), true);
				if(orgInfo == null) {
					logger.error("have not org: {} {}",orderPd.getOrgType(),orderPd.getOrgId());
					continue;
				}
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(orderPd.getGoodsType(), orderPd.getGoodsId(),true);
				if(goodsInfo==null){
					logger.error("产品信息错误:{} {} is null",orderPd.getGoodsType(),orderPd.getGoodsId());
					continue;
				}
				if(goodsInfo instanceof OrgProductEntity){
					OrgProductEntity productInfo=(OrgProductEntity)goodsInfo;
					// Any non-zero flag on the current goods record drops the row, even though the
					// filter selected order lines stored with 0.
					if(productInfo.getIsRecycled()!=0){
						logger.error("产品信息错误:{} {} {} 是需要回收包装",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
						continue;
					}
					
					if(orderPd.getUserDoType()!=UserWealthDoTypeEnum.buy.getIndex()){
						logger.error("产品:{} {} {} 不是被购买的",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
						continue;
					}
					
				}else{
					logger.error("产品信息错误:{} {} {} 不是普通商品",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
					continue;
				}
				JSONObject obj = new  JSONObject();
				obj.put("goodsId", orderPd.getGoodsId());
				obj.put("goodsType", orderPd.getGoodsType());
				obj.put("goodsName", orderPd.getGoodsName());
				obj.put("payType", orderPd.getPayType());
				obj.put("money", orderPd.getMoney());
				obj.put("goodsCount", orderPd.getCount());
				obj.put("orderCount", orderPd.getStatCount());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());
				obj.put("orgId", orgInfo.getId());
				msg.getData().add(obj);
			}
	 		
 		}catch(Exception e){
 			logger.error(e.getMessage(),e);
 			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
 			msg.setMsg(e.getMessage());
 		}
 		return msg;
 	}
	

	
	/**
	 * Reports bought tickets grouped by goods, goods type, pay type and action over the whole
	 * window; no isRecycled condition is applied.
	 */
	@POST
 	@Path("/shop/orderproduct4Ticket")
 	@Produces(MediaType.APPLICATION_JSON)
 	@RequiresPermissions("statistics.order.product.view")
 	@PermissionName("订单产品的统计")
 	public MsgResponse shopOrderProductOnCorp4Ticket(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		
		ListMsgResponse msg = new ListMsgResponse();
 		msg.setCode(0L);
 		msg.setMsg("");
 		
 		try{
 			JSONObject queryObj = JSONObject.parseObject(queryString);
 			
 			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if(startTime == null) {
 				msg.setCode(-1L);
 				msg.setMsg("请选择开始时间");
 				return msg;
 			}
			if(orgId == null || orgType == null 
					|| orgType != OrgTypeEnum.shop.getIndex()) {
				msg.setCode(-1L);
 				msg.setMsg("参数错误");
 				return msg;
			}
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("userDoType", UserWealthDoTypeEnum.buy.getIndex())
					.equal("goodsType", GoodsTypeEnum.ticket.getIndex())
					.lt("createTime", endTime)
					.gt("createTime", startTime).orderDesc("orgId");
			
			msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));
			List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where, 
					"tt.org_id as orgId"
					+ ",tt.org_type as orgType"
					+ ",sum(tt.count) as count"
					+ ",tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName"
							+ ",tt.pay_type as payType"
									+ ",tt.user_do_type as userDoType,sum(tt.price*tt.count) as money"
							+ ",count(DISTINCT tt.order_code) as statCount",
							"group by tt.goods_id,tt.goods_type,tt.pay_type,tt.user_do_type",
							OrderProgressEnum.FINISHED.getCode());
			
			for(OrderProductEntity orderPd:orderProductList){
				
				if(orderPd.getOrgId()==null||orderPd.getOrgType()==null){
					continue;
				}
				// Screens on the action before the org and goods lookups, so rows with another
				// action skip both calls; a null action passes this check.
				if(orderPd.getUserDoType()!=null && orderPd.getUserDoType()!=UserWealthDoTypeEnum.buy.getIndex()){
					logger.info("物品{} 使用方式:{}",orderPd.getGoodsName(),orderPd.getUserDoType());
					continue;
				}
				OrgInfoEntity orgInfo=_orgLogic.getOrgInfo(orderPd.getOrgType(), orderPd.getOrgId(), true);
				if(orgInfo == null) {
					logger.error("have not org: {} {}",orderPd.getOrgType(),orderPd.getOrgId());
					continue;
				}
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(orderPd.getGoodsType(), orderPd.getGoodsId(),true);
				if(goodsInfo==null){
					logger.error("产品信息错误:{} {} is null",orderPd.getGoodsType(),orderPd.getGoodsId());
					continue;
				}
				// Only OrgTicketEntity goods are reported; any other goods class for the id is
				// logged and dropped.
				if(goodsInfo instanceof OrgTicketEntity){
					if(orderPd.getUserDoType()!=UserWealthDoTypeEnum.buy.getIndex()){
						logger.error("产品:{} {} {} 不是被购买的",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
						continue;
					}					
				}else{
					logger.error("产品信息错误:{} {} {} 不是电子票",orderPd.getGoodsType(),orderPd.getGoodsId(),goodsInfo.getName());
					continue;
				}
				JSONObject obj = new  JSONObject();
				obj.put("goodsId", orderPd.getGoodsId());
				obj.put("goodsType", orderPd.getGoodsType());
				obj.put("goodsName", orderPd.getGoodsName());
				obj.put("payType", orderPd.getPayType());
				obj.put("money", orderPd.getMoney());
				obj.put("goodsCount", orderPd.getCount());
				obj.put("orderCount", orderPd.getStatCount());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());
				obj.put("orgId", orgInfo.getId());
				msg.getData().add(obj);
			}
	 		
 		}catch(Exception e){
 			logger.error(e.getMessage(),e);
 			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
 			msg.setMsg(e.getMessage());
 		}
 		return msg;
 	}
	
	
	/**
	 * Reports tickets redeemed as deductions rather than bought, per goods, goods type, pay type
	 * and day, and adds the ticket's consumer type to each row. It requires login and takes
	 * isRecycled from the request as the first handler does.
	 */
	@POST
 	@Path("/shop/useTicketStats")
 	@Produces(MediaType.APPLICATION_JSON)
 	@RequiresPermissions("statistics.order.product.view")
 	@PermissionName("订单产品的统计")
 	public MsgResponse shopTicktStats(@Context HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString){
		
		ListMsgResponse msg = new ListMsgResponse();
 		msg.setCode(0L);
 		msg.setMsg("");
 		
 		try{
 			JSONObject queryObj = JSONObject.parseObject(queryString);
 			PlatformUserEntity loginUser = getUserByToken(cookie);
 			if(!checkLogin(loginUser, msg)){
 				return msg;
 			}
 			
 			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Integer userType = queryObj.getInteger("userType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if(startTime == null) {
 				msg.setCode(-1L);
 				msg.setMsg("请选择开始时间");
 				return msg;
 			}
			// userType must be present here, in addition to the checks the other handlers make.
			if(orgId == null || orgType == null 
					|| orgType != OrgTypeEnum.shop.getIndex() || userType==null) {
				msg.setCode(-1L);
 				msg.setMsg("参数错误");
 				return msg;
			}
			Integer goodsType = GoodsTypeEnum.ticket.getIndex();
			Integer userDoType=UserWealthDoTypeEnum.deductible.getIndex();
			Wheres where = Wheres.where().equal("orgId", orgId)
					.equal("orgType", orgType)
					.equal("userDoType", userDoType)
					.equal("goodsType", goodsType)
					.equal("isRecycled", queryObj.getInteger("isRecycled"))
					.lt("createTime", endTime)
					.gt("createTime", startTime).orderDesc("orgId");
			
			msg.setCount(_orderProductLogic.getWhereCount(OrderProductEntity.class, where));
			// Per-day grouping as in the first handler, but statCount counts distinct order codes;
			// price is still a plain sum of unit prices, not price × count.
			List<OrderProductEntity> orderProductList = _orderProductLogic.getDaoMapper().shopOrderProductOnStats(where, 
					"tt.org_id as orgId"
					+ ",tt.org_type as orgType"
					+ ",sum(tt.count) as count"
					+ ",tt.goods_id as goodsId, tt.goods_type as goodsType, tt.goods_name as goodsName"
							+ ",tt.pay_type as payType"
							+ ",sum(tt.price) as price"
							+ ",count(DISTINCT tt.order_code) as statCount"
							+ ",tt.create_time as createTime",
							"group by tt.goods_id,tt.goods_type,tt.pay_type,"
									+ "DATE(FROM_UNIXTIME(tt.create_time/1000))",
							OrderProgressEnum.FINISHED.getCode());
			
			for(OrderProductEntity orderPd:orderProductList){
				
				if(orderPd.getOrgId()==null||orderPd.getOrgType()==null){
					continue;
				}
				
				OrgInfoEntity orgInfo=_orgLogic.getOrgInfo(orderPd.getOrgType(), orderPd.getOrgId(), true);
				if(orgInfo == null) {
					logger.error("have not org: {} {}",orderPd.getOrgType(),orderPd.getOrgId());
					continue;
				}
				GoodsInfoEntity goodsInfo=_goodsLogic.getGoods(orderPd.getGoodsType(), orderPd.getGoodsId(),true);
				if(goodsInfo==null){
					logger.error("产品信息错误:{} {} is null",orderPd.getGoodsType(),orderPd.getGoodsId());
					continue;
				}
				if(!(goodsInfo instanceof OrgTicketEntity)){
					// The whole goods entity is serialized into the log so the unexpected class
					// and fields can be inspected.
					logger.error("产品信息错误:{}",JSONUtil.obj2Json(goodsInfo));
					continue;
				}
				JSONObject obj = new  JSONObject();
				obj.put("goodsId", orderPd.getGoodsId());
				obj.put("goodsType", orderPd.getGoodsType());
				obj.put("goodsName", orderPd.getGoodsName());
				// The cast cannot fail here, because goods that are not OrgTicketEntity were
				// dropped just above.
				obj.put("consumerType", ((OrgTicketEntity)goodsInfo).getConsumerType());
				obj.put("payType", orderPd.getPayType());
				obj.put("price", orderPd.getPrice());
				obj.put("goodsCount", orderPd.getCount());
				obj.put("orderCount", orderPd.getStatCount());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());
				obj.put("orgId", orgInfo.getId());
				// Same non-aggregated timestamp from the day's group as in the first handler.
				obj.put("createTime", orderPd.getCreateTime());
				msg.getData().add(obj);
			}
	 		
 		}catch(Exception e){
 			logger.error(e.getMessage(),e);
 			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
 			msg.setMsg(e.getMessage());
 		}
 		return msg;
 	}
	
}
