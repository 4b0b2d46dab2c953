/*
 * Exposes management-platform maintenance jobs as POST endpoints that repair or recompute data for
 * the logged-in user's company. Each endpoint builds a ListMsgResponse with code 0, resolves the
 * user from the Authorization header and returns early when checkLogin rejects it. Most endpoints
 * then hand the work to GlobalServiceImpl's I/O operation service as an AbstractBindTaskOper and
 * answer at once, so a success code only means the job was queued. The order and wallet jobs page
 * through rows with findWhere, write each change through an entity made by
 * HomeKeepingUtils.cloneEntityOnlyId, and call _globalService.cleanCache after every update.
 * Exceptions raised before the hand-off are logged and returned as the system error code with the
 * exception message.
 */
package com.obbedex.housekeeping.webapi.module.mgr.tools;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGiftbagProductInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.wallet.logic.IUserWalletInfoDBLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.async.AbstractBindTaskOper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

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

@Path("/homekeepingmgr/mgr/tools")
@Produces("application/json")
@NettyController
@PermissionName("管理平台-运营工具")
public class MgrToolsController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(MgrToolsController.class);

	/**
	 * Computes the additional income of worker orders for a company and time range; here it is
	 * used only by recomputeIncome.
	 */
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

	/**
	 * Loads an address by id, or searches a customer's addresses by region, when an order is
	 * relinked.
	 */
	@Inject
	IUserAddressLogic _userAddressLogic;

	/**
	 * Service-order access for the commission and expiration jobs; the address relink job goes
	 * through _houseWorkerOrderLogic instead.
	 */
	@Inject
	IHouseServiceOrderLogic _serviceOrderLogic;

	@Inject
	IUserWalletInfoDBLogic _userWalletLogic;

	/**
	 * Supplies the commission ratio of service goods and, with the gift-bag logic below, the
	 * caches cleared by delAllCache.
	 */
	@Inject
	IOrgPdServiceLogic _orgPdServiceLogic;

	@Inject
	IGiftbagProductInfoDBLogic _giftbagInfoLogic;
	
	/**
	 * E-shop and contract logic both provide findWhere paging and computeOrderSort for the
	 * order-sequence reset.
	 */
	@Inject
	IOrgElectricalOrderDBLogic _electricalOrderLogic;
	
	@Inject
	IContractInfoDBLogic _contractInfoDBLogic;
	
	/**
	 * 重新计算所有员工订单附加的收入信息
	 */
	@POST
	@Path("recomputeIncome")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.worker.recomputeIncome")
	@PermissionName("重新计算所有员工收入")
	public MsgResponse recomputeIncome(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String cookie, final String queryString,
			@Context HttpResponse response) {

		// Optimistic reply: code 0 and a "started" message go back even though the work runs
		// later; only a failed login or an exception while queuing changes them.
		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		try {
			final PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// queryObj is captured by the task and read on the worker thread; a null result falls
			// back to the month range below.
			final JSONObject queryObj = JSONObject.parseObject(queryString);

			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					// The task id joins the caller's token with a per-job suffix, so each job type
					// gets its own id per session.
					return cookie + "_recomputeIncome";
				}

				@Override
				public int doIo() {
					long timeNow = System.currentTimeMillis();
					Long minTime = queryObj == null ? null : queryObj.getLong("minTime");
					Long maxTime = queryObj == null ? null : queryObj.getLong("maxTime");
					// Both bounds are replaced if either is missing; a body with only minTime
					// still recomputes the whole current month.
					if (minTime == null || maxTime == null) {
						// 默认是本月1日至月末
						minTime = HomeKeepingUtils.getBeginOfMonthDay(timeNow);
						maxTime = HomeKeepingUtils.getEndOfMonthDay(timeNow);
					}
					// loginUser is captured from the request, so the recompute is limited to that
					// user's company.
					_houseWorkerOrderLinkLogic.computeAllOrderAdditionalMoney(loginUser.getCorpId(), minTime, maxTime);
					return 0;
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 重新关联地址
	 */
	@POST
	@Path("relinkAddress")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.worker.relinkAddress")
	@PermissionName("服务订单-重新关联地址")
	public MsgResponse relinkAddress(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String cookie, final String queryString,
			@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		try {
			final PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}

			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					return cookie + "_relinkAddress";
				}

				@Override
				public int doIo() {
					// The call resolves to the Long overload, which pages through orders and hands
					// each one to the per-order overload.
					relinkAddress(loginUser.getCorpId());
					
					return 0;
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * Finds the company's service orders whose customer latitude or longitude is null or below 1
	 * and relinks each to a stored address. Pages by keyset: pageNum stays 0 and each query asks
	 * for ids above the last id seen. Orders that leave the filter once fixed cannot shift later
	 * pages, and orders that stay unfixed are not fetched again. A null company does nothing; an
	 * exception ends the run after logging.
	 */
	void relinkAddress(Long corpId){
		if(corpId==null){
			return;
		}
		try{
			Integer pageSize = 100;
			Integer pageNum = 0;
			Long lastId = 0L;
			
			List<HouseServiceOrderEntity> lists; 
			int ncount = 0;
			do {
				Wheres wheres = Wheres.where().equal("corpId", corpId).gt("id", lastId).orderAsc("id");
				// The coordinate tests are grouped so their OR applies only among themselves,
				// while the company and id conditions still hold for every row.
				wheres = wheres.and(Wheres.where().isNull("customerLat").orIsNull("customerLng").orLt("customerLat", 1).orLt("customerLng", 1));
				lists = _houseWorkerOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum, pageSize);
				if (lists == null || lists.isEmpty()) {
					break;
				}
				// The cursor is advanced before processing, which works because the query is
				// ordered by ascending id.
				lastId = lists.get(lists.size() - 1).getId();
				for(HouseServiceOrderEntity order : lists){
					// Rows the query matched may still pass isValidLatLng; those are left alone
					// and not counted.
					if(HomeKeepingUtils.isValidLatLng(order.getCustomerLat(), order.getCustomerLng())){
						continue;
					}
					relinkAddress(order);
					ncount++;
					if(ncount%10==0){
						logger.info("服务订单-重新关联地址 当前数量:{}",ncount);
					}
				}
			} while (lists.size() >= pageSize);
			
			logger.info("服务订单-重新关联地址 订单总数量:{} 结束",ncount);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * 重新关联地址
	 * @param order
	 */
	void relinkAddress(HouseServiceOrderEntity order){
		// Picks an address for one order: the order's stored address id first, then the first of
		// the customer's addresses matching user type, province, city, district and community.
		// With neither, it logs a warning and leaves the order as it is. Failures are logged and
		// swallowed so the paging loop goes on.
		if(order==null){
			return;
		}
		try{
			UserAddressEntity userAddress = null;
			if(order.getCustomerAddressid()!=null){
				userAddress = (UserAddressEntity)_userAddressLogic.get(order.getCustomerAddressid());
			}
			if(userAddress==null){
				List<UserAddressEntity> alist =  _userAddressLogic.getUserAddress(order.getCustomerUserId(), order.getCustomerUserType(), order.getCustomerProvince(), order.getCustomerCity(), order.getCustomerDistrict(), order.getCustomerCommunity());
				if(alist!=null && alist.size()>0){
					userAddress = alist.get(0);
				}
			}
			if(userAddress == null){
				logger.warn("订单id:{},code:{} 无法找到匹配的地址",order.getId(),order.getCode());
				return;
			}
			// The update entity receives only the address id and its coordinates here, and the
			// order's cache entry is cleared afterwards so later reads see the new values.
			HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity)HomeKeepingUtils.cloneEntityOnlyId(order);
			updateOrder.setCustomerAddressid(userAddress.getId());
			updateOrder.setCustomerLng(userAddress.getLng());
			updateOrder.setCustomerLat(userAddress.getLat());
			_houseWorkerOrderLogic.update(updateOrder);
			_globalService.cleanCache(updateOrder);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	
	/**
	 * 重新服务订单佣金
	 */
	@POST
	@Path("serviceorder/resetCommissionRatio")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.serviceorder.resetCommissionRatio")
	@PermissionName("服务订单-重置佣金比例")
	public MsgResponse resetCommissionRatio(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String cookie, final String queryString,
			@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		
		try {
			final PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			
			logger.info("开始");

			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					return cookie + "_resetCommissionRatio";
				}

				@Override
				public int doIo() {
					Integer pageNo = 0;
					Integer pageSize = 200;
					int count = 0;
					// Only this company's orders whose progress is Order4ProgressEnum.none are
					// touched; writing the commission ratio does not affect the filter, so updated
					// rows stay in the result set and page offsets do not shift.
					Wheres wh = Wheres.where().equal("corpId", loginUser.getCorpId()).equal("orderProgress", Order4ProgressEnum.none.getIndex());
					
					List<HouseServiceOrderEntity> lists;
					do {
						lists = _serviceOrderLogic.findWhere(HouseServiceOrderEntity.class, wh, pageNo++, pageSize);
						if (lists == null || lists.size() < 1) {
							break;
						}
						for (HouseServiceOrderEntity order : lists) {
							HouseServiceOrderEntity orderM = (HouseServiceOrderEntity) HomeKeepingUtils
									.cloneEntityOnlyId(order);
							// Service goods take the ratio from their product record and are
							// skipped when that product is missing. For other goods types the
							// ratio is whatever the clone holds, and a null ratio skips the write
							// at the check below.
							if (order.getGoodsType() == GoodsTypeEnum.service.getIndex()) {
								OrgPdServiceEntity orgPdService = (OrgPdServiceEntity) _orgPdServiceLogic.get(order.getGoodsId());
								if (orgPdService == null) {
									continue;
								}
								orderM.setCommissionRatio(orgPdService.getCommissionRatio());
							}
							if(orderM.getCommissionRatio() ==null){
								continue;
							}
							_serviceOrderLogic.update(orderM);
							_globalService.cleanCache(orderM);
							count ++;
							if(count%10==0){
								logger.info("进度:{}", count);
							}
						}
					}while(lists.size()>=pageSize);
					
					logger.info("结束,数量:{}", count);
					return 0;
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 清除积分
	 */
	@POST
	@Path("user/clearPoints")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.user.clearPoints")
	@PermissionName("用户-清除积分")
	public MsgResponse clearUserPoints(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String cookie, final String queryString,
			@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		
		try {
			final PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			
			logger.info("开始");

			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					return cookie + "clearUserPoints";
				}

				@Override
				public int doIo() {
					Integer pageNo = 0;
					Integer pageSize = 200;
					int count = 0;
					// The query covers wallets of every company that have a positive userId; the
					// company match happens per row below, so the whole table is scanned.
					Wheres wh = Wheres.where().gt("userId", 0);
					
					List<UserWalletInfoEntity> lists;
					do {
						lists = _userWalletLogic.findWhere(UserWalletInfoEntity.class, wh, pageNo++, pageSize);
						if (lists == null || lists.size() < 1) {
							break;
						}
						for (UserWalletInfoEntity order : lists) {
							// 只清除本公司的积分
							CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(order.getOrgType(), order.getOrgId(), true));
							if (orgCorp == null || !Objects.equals(orgCorp.getId(), loginUser.getCorpId())) {
								continue;
							}
							UserWalletInfoEntity orderM = (UserWalletInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
							// Setting the balance to 0, rather than subtracting, makes a second
							// run harmless.
							orderM.setPoints(0L);
							_userWalletLogic.update(orderM);
							_globalService.cleanCache(orderM);
							count ++;
							if(count%10==0){
								logger.info("进度:{}", count);
							}
						}
					}while(lists.size()>=pageSize);
					
					logger.info("结束,数量:{}", count);
					return 0;
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 家政订单 添加延长有效期
	 */
	@POST
	@Path("addServiceExpirationTime")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.serviceorder.addServiceExpirationTime")
	@PermissionName("服务订单-延长有效期")
	public MsgResponse addServiceExpirationTime(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String token, 
			final String queryString,	@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		
		try {
			final PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			final JSONObject queryObj = JSONObject.parseObject(queryString);
			// expirationDay defaults to 61 when the body omits it.
			Integer expirationDay = queryObj.getInteger("expirationDay");
			if(expirationDay==null){
				expirationDay = 61;
			}
			// The int day count times the long millisecond constant is computed in long
			// arithmetic; 61 days gives 61 × 86,400,000 = 5,270,400,000 ms, which is above the int
			// range.
			final long expirationMillis =expirationDay * TimeUnit.DAYS.toMillis(1);
			logger.info("开始,添加延迟时间:{}天", expirationDay);
			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					return token + "addServiceExpirationTime";
				}

				@Override
				public int doIo() {
					Integer pageNo = 0;
					Integer pageSize = 100;
					int count = 0;
					// Orders whose goodsExpirationTime is 10000 or less are left out. Extended
					// rows still satisfy the filter, so page offsets are not disturbed by the
					// updates.
					Wheres wh = Wheres.where().equal("corpId", loginUser.getCorpId()).gt("goodsExpirationTime", 10000);
					
					List<HouseServiceOrderEntity> lists;
					do {
						lists = _serviceOrderLogic.findWhere(HouseServiceOrderEntity.class, wh, pageNo++, pageSize);
						if (lists == null || lists.size() < 1) {
							logger.info("没有订单了");
							break;
						}
						for (HouseServiceOrderEntity order : lists) {
							// This repeats the query's threshold as a per-row guard.
							if(order.getGoodsExpirationTime()<10000){
								continue;
							}
							HouseServiceOrderEntity orderM = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(order);
							// The extension is added to the current value, so each run pushes the
							// expiry further; running the job twice extends it twice.
							orderM.setGoodsExpirationTime(order.getGoodsExpirationTime()+expirationMillis);
							_serviceOrderLogic.update(orderM);
							_globalService.cleanCache(orderM);
							count ++;
							if(count%10==0){
								logger.info("进度:{}", count);
							}
						}
					}while(lists.size()>=pageSize);
					
					logger.info("结束,数量:{}", count);
					return 0;
				}
			});

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	@POST
	@Path("delAllCache")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.delAllCache")
	@PermissionName("运营工具-删除缓存")
	public MsgResponse delAllCache(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String token, 
			final String queryString,	@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		
		try {
			final PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// The parsed body is not used, but malformed JSON throws here and is reported through
			// the catch before any cache is cleared.
			JSONObject.parseObject(queryString);
			
			// Unlike the other tools, this runs synchronously within the request and clears only
			// the service-product and gift-bag product caches.
			_orgPdServiceLogic.delAllCache();
			_giftbagInfoLogic.delAllCache();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * Recomputes the completion order of a company's paid e-shop orders: rows with payTime above
	 * 1000, ordered by code then id, are each passed by corp and code to computeOrderSort with
	 * false. A null or non-positive company id does nothing. Offset paging with pageNum++ ends on
	 * a short or empty page. A code that appears on several rows is recomputed once per row.
	 */
	void resetOrderSort4Eshop(Long corpId) {
		if (corpId == null || corpId < 1) {
			return;
		}
		Integer pageSize = 100;
		Integer pageNum = 0;
		Wheres wheres = Wheres.where()
				.equal("corpId", corpId)
				.gt("payTime", 1000).orderAsc("code").orderAsc("id");
		
		ContractInfoEntity param = new ContractInfoEntity();
		param.setCorpId(corpId);
		
		List<OrgElectricalOrderEntity> lists =null;
		logger.info("重置电商订单的完成顺序 开始");
		do {
			lists = _electricalOrderLogic.findWhere(OrgElectricalOrderEntity.class, wheres, pageNum++, pageSize);
			if (lists == null || lists.isEmpty()) {
				break;
			}
			for(OrgElectricalOrderEntity eshopOrder : lists){
				_electricalOrderLogic.computeOrderSort(eshopOrder.getCorpId(), eshopOrder.getCode(), false);
			}
		} while (lists.size() >= pageSize);
		
		logger.info("重置合同订单的完成顺序 结束 ");
	}
	
	
	/**
	 * Follows the same paging pattern for the company's contracts in the execute state, passing
	 * each contract's corp and code to computeOrderSort.
	 */
	void resetOrderSort4Contract(Long corpId) {
		if (corpId == null || corpId < 1) {
			return;
		}
		Integer pageSize = 100;
		Integer pageNum = 0;
		Wheres wheres = Wheres.where()
				.equal("corpId", corpId)
				.equal("contractState", ContractStateEnum.execute.getIndex())
				.orderAsc("code").orderAsc("id");
		
		List<ContractInfoEntity> lists =null;
		logger.info("重置合同订单的完成顺序 开始");
		do {
			lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum++, pageSize);
			if (lists == null || lists.isEmpty()) {
				break;
			}
			for(ContractInfoEntity contractInfo : lists){
				_contractInfoDBLogic.computeOrderSort(contractInfo.getCorpId(), contractInfo.getCode(), false);
			}
		} while (lists.size() >= pageSize);
		
		logger.info("重置合同订单的完成顺序 结束 ");
	}
	
	/**
	 * 重置电商订单和合同订单的完成顺序
	 */
	@POST
	@Path("resetOrderSort")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("mgr.tools.order.resetOrderSort")
	@PermissionName("服务订单-重置顺序")
	public MsgResponse resetOrderSort(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") final String token, 
			final String queryString,	@Context HttpResponse response) {

		final ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("开始计算，请稍后");
		
		try {
			final PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			logger.info("开始");
			GlobalServiceImpl.getIoOperationService().execute(new AbstractBindTaskOper() {
				@Override
				public String getBindTaskID() {
					// This task id is keyed by user id rather than by token, so it stays the same
					// across the user's sessions.
					return loginUser.getId() + "resetOrderSort";
				}

				@Override
				public int doIo() {
					//重置电商订单的完成顺序
					resetOrderSort4Eshop(loginUser.getCorpId());
					//重置合同订单的完成顺序
					resetOrderSort4Contract(loginUser.getCorpId());
					return 0;
				}
			});
			logger.info("交给线程处理吧");
			// Replaces the start message so the caller sees that the work was handed to a worker
			// thread.
			msg.setMsg("交给线程处理吧");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
}
