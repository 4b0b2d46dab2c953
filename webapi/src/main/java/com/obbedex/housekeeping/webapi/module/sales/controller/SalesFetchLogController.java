/*
 * Serves two paginated JSON POST endpoints for sales-user withdrawal records. One lists withdrawal
 * logs in the caller's corp with optional filters; the other lists eshop orders linked to one
 * withdrawal log. Both resolve the logged-in user from the Authorization header, build a Wheres
 * condition, and set the total count before fetching the requested page. Each row is then wrapped
 * in a VO and enriched through the injected user, order and product logic. Exceptions are caught
 * and turned into a system-error code carrying the exception message, so each call returns a
 * response instead of throwing.
 */
package com.obbedex.housekeeping.webapi.module.sales.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.sales.vo.SalesmanFetchLogVO;
import com.obbedex.housekeeping.webapi.module.sales.vo.SalesmanFetchOrderLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesUserInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchLogDBLogic;
import com.obbedex.housekeeping.webbase.module.sales.dbs.ISalesmanFetchOrderLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4WechatLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path(value = "/homekeepingmgr/sales/fetchLog")
@Produces("application/json")
@PermissionName(value = "销售员管理")
public class SalesFetchLogController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(SalesFetchLogController.class);

	@Inject
	protected IOrgUser4WechatLogic _orgUser4WechatLogic;
	@Inject
	ISalesUserInfoDBLogic _salesUserLogic;
	@Inject
	ISalesmanFetchLogDBLogic _salesmanFetchLogLogic;
	@Inject
	ISalesmanFetchOrderLinkDBLogic _fetchLogOrderLinkLogic;
	@Inject
	IUserLogic _userLogic;

	@Inject
	IOrgElectricalOrderDBLogic _electricalOrderLogic;
	@Inject
	IOrderProductLinkDBLogic _orderProductLogic;

	/**
	 * 查询销售员提现申请列表
	 */
	@POST
	@Path("/findlist")
	@Produces("application/json")
	@RequiresPermissions("sales.user.fetchLog")
	@PermissionName(value = "销售员-提现记录")
	public MsgResponse getFetchLog(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			String queryString) {
		// The response starts as success, code 0 with an empty message, and stays so unless login,
		// validation or an exception overwrites it.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(cookie);
			// When checkLogin rejects the user, the response is returned as checkLogin left it,
			// before the body is parsed.
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			// pageNum is cast directly, so it must arrive as a JSON integer, while pageSize goes
			// through castToInt, which also converts strings and other numeric types. Other
			// pageNum types throw and are reported by the catch block.
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", Integer.valueOf(0));
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long userId = queryObj.getLong("userId");
			Integer userType = queryObj.getInteger("userType");
			Integer payType = queryObj.getInteger("payType");
			String tel = queryObj.getString("tel");
			// The corpId from the logged-in user scopes every query to the caller's corp. Ordering
			// by fetchTime and then id gives rows with equal fetch times a fixed order across
			// pages.
			Wheres where = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("tel", tel)
					.equal("userId", userId).equal("userType", userType).equal("payType", payType)
					.orderDesc("fetchTime").orderDesc("id");

			// The count uses the same where, so it is the total number of matching logs, not the
			// size of the returned page.
			msg.setCount(this._salesmanFetchLogLogic.getWhereCount(SalesmanFetchLogEntity.class, where));
			List<SalesmanFetchLogEntity> lists = this._salesmanFetchLogLogic.findWhere(SalesmanFetchLogEntity.class,
					where, pageNum, pageSize);
			for (SalesmanFetchLogEntity log : lists) {
				SalesmanFetchLogVO vo = new SalesmanFetchLogVO(log);
				// Each row costs one user lookup, keyed by the log's userId together with its
				// userType.
				OrgUserEntity salseman = this._userLogic.getOrgUser(log.getUserId(), log.getUserType(), true);
				vo.copySalesman(salseman);
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			// The raw exception message is sent back to the client as the response message.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	/**
	 * 根据提现记录，查询产品订单列表
	 */
	@POST
	@Path("/eshopOrder/findlist")
	@Produces("application/json")
	@RequiresPermissions("sales.user.fetchLog")
	@PermissionName(value = "销售员-提现记录")
	public MsgResponse getorderLogByFetch(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = this.getUserByToken(cookie);
			if (!this.checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", Integer.valueOf(0));
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
			Long fetchLogId = queryObj.getLong("fetchLogId");
			// A missing fetchLogId is rejected with code -1 before any query runs.
			if(fetchLogId==null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// This check confirms the log exists within the caller's corp. The link query below
			// filters only by fetchLogId, so this check is what keeps logs from other corps out of
			// reach.
			Wheres logWhere = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("id", fetchLogId);
			if (this._salesmanFetchLogLogic.getWhereCount(SalesmanFetchLogEntity.class, logWhere) <= 0) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Only links whose orderType is the eshop index are listed. Links of other order types
			// on the same log are excluded from both the count and the page.
			Wheres where = Wheres.where().equal("fetchLogId", fetchLogId)
					.equal("orderType", OrderTypeEnum.eshop.getIndex()).orderDesc("id");
			
			msg.setCount(this._fetchLogOrderLinkLogic.getWhereCount(SalesmanFetchOrderLinkEntity.class, where));
			List<SalesmanFetchOrderLinkEntity> lists = this._fetchLogOrderLinkLogic.findWhere(SalesmanFetchOrderLinkEntity.class,
					where, pageNum, pageSize);
			for (SalesmanFetchOrderLinkEntity log : lists) {
				SalesmanFetchOrderLinkVO vo = new SalesmanFetchOrderLinkVO(log);
				// The order is fetched by the link's orderId and cast to OrgElectricalOrderEntity,
				// so the link must point at an electrical order record.
				OrgElectricalOrderEntity eshopOrder=(OrgElectricalOrderEntity)this._electricalOrderLogic.get(log.getOrderId());
				// The product lines come from the same orderId together with the eshop type index,
				// matching the filter used on the links.
				List<OrderProductLinkEntity> houseWorkerOrderList=this._orderProductLogic.getPdListByCode(log.getOrderId(),OrderTypeEnum.eshop.getIndex());
				vo.copyEshopOrder(eshopOrder,houseWorkerOrderList);
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
}
